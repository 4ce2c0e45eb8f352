package pl.fenvitix.android.jellyfish.fragments;

import android.os.Bundle;
import android.provider.Settings;

import pl.fenvitix.android.mobistat.R;

/**
 * The Wi-Fi twin of GsmSettingsFragment: its check runs only on Wi-Fi, its settings button opens
 * the Wi-Fi settings and a verified result is reported as R.string.menu_WiFi_SETTINGS.
 */
public class WiFiGsmSettingsFragment extends GsmSettingsFragment {

    public static WiFiGsmSettingsFragment newInstance() {
        WiFiGsmSettingsFragment fragment = new WiFiGsmSettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.menu_WiFi_SETTINGS;
    }

    @Override
    public void navigateToSettings() {
        if (listener != null)
            listener.onFragmentAction(R.string.menu_WiFi_SETTINGS, null);
    }

    @Override
    boolean checksOnWifi() {
        return true;
    }

    @Override
    String getSettingsAction() {
        return Settings.ACTION_WIFI_SETTINGS;
    }

    @Override
    int text(int gsmText) {
        switch (gsmText) {
            case R.string.settings_gsm_text_desc:
                return R.string.settings_wifi_text_desc;
            case R.string.settings_gsm_value_host_monit:
                return R.string.settings_wifi_value_host_monit;
            case R.string.settings_gsm_value_port_monit:
                return R.string.settings_wifi_value_port_monit;
            case R.string.settings_gsm_correct_configuration:
                return R.string.settings_wifi_correct_configuration;
            case R.string.enable_gsm:
                return R.string.enable_wifi;
            default:
                return gsmText;
        }
    }
}
