/*
 * Guides the user through routing mobile data through the local proxy, then checks that the
 * routing works. onCreateView starts JellyfishProxyService and fills the instruction lines with
 * the proxy port. The check button opens a test URL carrying a fresh token in a browser. When the
 * fragment resumes, onResume sends that token with the stored login code through
 * TokenVerificationRequest, and onResult stores VERIFIED in the AUTH preferences and switches
 * between the instructions and a success text. The settings button clears the token and opens the
 * system settings instead.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import pl.fenvitix.android.jellyfish.DeviceInfo;
import pl.fenvitix.android.jellyfish.request.RequestCallback;
import pl.fenvitix.android.jellyfish.request.TokenVerificationRequest;
import pl.fenvitix.android.jellyfish.services.JellyfishProxyService;
import pl.fenvitix.android.mobistat.R;

public class GsmSettingsFragment extends BaseFragment implements View.OnClickListener, RequestCallback {

    private TextView statusText;
    private TextView hostText;
    private TextView portText;
    private View statusImage;
    /**
     * Set only by the check button and restored across recreation. While it is non-null, every
     * onResume sends a verification request.
     */
    private String token;

    public static GsmSettingsFragment newInstance() {
        GsmSettingsFragment fragment = new GsmSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public GsmSettingsFragment() {
    }

    @Override
    public int getTitleRes() {
        return R.string.menu_item_GSM_SETTINGS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wi_fi_gsm_settings, container, false);
        view.findViewById(R.id.check_button).setOnClickListener(this);
        view.findViewById(R.id.settings_button).setOnClickListener(this);
        statusText = (TextView) view.findViewById(R.id.text1);
        statusText.setText(getString(text(R.string.settings_gsm_text_desc)));
        hostText = (TextView) view.findViewById(R.id.text2);
        // The host and port lines use the same pattern: a text resource passed through text(),
        // plus the port returned by getProxyPort.
        hostText.setText(getString(R.string.settings_gsm_text_instruction_pattern, getString(text(R.string.settings_gsm_value_host_monit)),getProxyPort()));
        portText = (TextView) view.findViewById(R.id.text3);
        portText.setText(getString(R.string.settings_gsm_text_instruction_pattern, getString(text(R.string.settings_gsm_value_port_monit)),getProxyPort()));
        statusImage = view.findViewById(R.id.image);
        // Runs only when the activity field is set. The service is started and the "started" flag
        // is committed to the AUTH preferences.
        if (activity != null) {
            Intent intent = new Intent(activity, JellyfishProxyService.class);
            activity.startService(intent);
            activity.getSharedPreferences("AUTH", Activity.MODE_PRIVATE).edit().putBoolean("started", true).commit();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // Restoring the token lets verification still run after the fragment is recreated, for
        // example while the browser was in front.
        if (savedInstanceState != null) {
            token = savedInstanceState.getString("token");
        }
    }


    /**
     * true shows the setup instructions; false replaces the status with the correct-configuration
     * text and hides the host, port and image. INVISIBLE keeps their space in the layout.
     */
    private void setInstructionsVisible(boolean visible) {
        if (visible) {
            statusText.setText(text(R.string.settings_gsm_text_desc));
            hostText.setVisibility(View.VISIBLE);
            portText.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.VISIBLE);
        } else {
            statusText.setText(text(R.string.settings_gsm_correct_configuration));
            hostText.setVisibility(View.INVISIBLE);
            portText.setVisibility(View.INVISIBLE);
            statusImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (token != null) {
            outState.putString("token", token);
        }
    }

    @Override
    public void onResult(JSONObject data, int id) {
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            // A null response counts as success, the same as result true. Any other response,
            // including one with no result field (optBoolean gives false), stores VERIFIED false.
            if (data == null || data.optBoolean("result")) {
                activity.getSharedPreferences("AUTH", Activity.MODE_PRIVATE).edit().putBoolean("VERIFIED", true).commit();
                setInstructionsVisible(false);
                navigateToSettings();
            } else {
                activity.getSharedPreferences("AUTH", Activity.MODE_PRIVATE).edit().putBoolean("VERIFIED", false).commit();
                setInstructionsVisible(true);
            }
        }
    }

    public void navigateToSettings() {
        // Reports the GSM settings action with a null payload; nothing happens without a listener.
        if (listener != null)
            listener.onFragmentAction(R.string.menu_item_GSM_SETTINGS, null);
    }

    @Override
    public void onFailure(int id) {
        // onError shows dialog 999929291 with an empty bundle; onFailure and onCancelled dismiss
        // it again.
        dismissDialog(999929291);
    }

    @Override
    public void onError(int id) {
        showDialog(999929291, new Bundle());
    }

    @Override
    public void onCancelled() {
        dismissDialog(999929291);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_button:
                // The check only proceeds when the Wi-Fi state equals checksOnWifi(). Here that is
                // false, so with Wi-Fi connected the user gets dialog 999929289 asking to enable
                // GSM.
                if (new DeviceInfo(v.getContext().getApplicationContext()).isWifiConnected() != checksOnWifi()) {
                    Bundle b = new Bundle();
                    b.putString("message", getString(text(R.string.enable_gsm)));
                    b.putString("btn_ok", getString(R.string.ok_button));
                    showDialog(999929289, b);
                } else {

                    // The token is kept in the field so that onResume verifies it when the user
                    // comes back from the browser.
                    token = createToken();
                    String s = getString(R.string.test_proxy_url) + token;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    startActivity(intent);
                }
                break;
            case R.id.settings_button: {
                // Clearing the token stops onResume from sending a verification after the user
                // returns from the system settings.
                token = null;
                Intent intent = new Intent(getSettingsAction());
                startActivityForResult(intent, 33);
                break;
            }
        }
    }

    // Hooks for the Wi-Fi twin: the GSM check runs off Wi-Fi, with these texts and settings.
    boolean checksOnWifi() {
        return false;
    }

    String getSettingsAction() {
        return Settings.ACTION_APN_SETTINGS;
    }

    int text(int gsmText) {
        return gsmText;
    }

    /**
     * Returns the stored "proxyport", or the resource default if none is stored. When a port is
     * stored but VERIFIED is false, it also shows dialog 999929289 about a non-default port. The
     * 8080 fallback in that message is never used, because the key is known to exist there.
     */
    private int getProxyPort() {
        int proxyPort = activity.getSharedPreferences("AUTH", Activity.MODE_PRIVATE).getInt("proxyport", getResources()
                .getInteger(R.integer.settings_default_local_proxy_port));
        if(activity.getSharedPreferences("AUTH", Activity.MODE_PRIVATE).contains("proxyport")) {
            boolean verified = activity.getSharedPreferences("AUTH", Activity.MODE_PRIVATE).getBoolean("VERIFIED", false);
            if (!verified) {
                Bundle b = new Bundle();
                b.putString("message", getString(R.string.proxy_noti_notdefault_port, activity.getSharedPreferences("AUTH", Activity.MODE_PRIVATE).getInt("proxyport",8080)));
                b.putString("btn_ok", getString(R.string.ok_button));
                showDialog(999929289, b);
            }
        }
        return proxyPort;
    }

    public String createToken() {
        String id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Base 12 keeps the timestamp part short; for example, 144 ms would give "100". Appending
        // it to ANDROID_ID makes each press produce a new token.
        String ts = Long.toString(System.currentTimeMillis(), 12);
        String token = id + ts;
        return token;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null token means a check was started, so the stored CODE and the token are sent
        // with request id 233, and the answer arrives in onResult.
        if (token != null) {
            String code = getActivity().getSharedPreferences("AUTH", Activity.MODE_PRIVATE).getString("CODE", null);
            new TokenVerificationRequest(getActivity(), this, 233, token).execute(code);
        }
    }

}
