package pl.fenvitix.android.jellyfish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONObject;

import pl.fenvitix.android.jellyfish.request.RequestCallback;
import pl.fenvitix.android.jellyfish.request.TokenVerificationRequest;
import pl.fenvitix.android.jellyfish.services.JellyfishProxyService;
import pl.fenvitix.android.mobistat.R;

/**
 * The proxy check on the phone: settings and help buttons, the proxy test, and on return the
 * verification of its token, which leads to ContactActivity.
 */
public class CheckProxyActivity extends BaseActivity implements RequestCallback {
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.token = savedInstanceState.getString("token");
        }
        setContentView(R.layout.activity_check_proxy);
        findViewById(R.id.wifi_settings_button).setOnClickListener(new WifiSettingsClickListener(this));
        findViewById(R.id.apn_settings_button).setOnClickListener(new ApnSettingsClickListener(this));
        findViewById(R.id.wifi_help_button).setOnClickListener(new WifiHelpClickListener(this));
        findViewById(R.id.gsm_help_button).setOnClickListener(new GsmHelpClickListener(this));
        findViewById(R.id.proxy_test_button).setOnClickListener(new ProxyTestClickListener(this));
        // The proxy test goes through the local proxy, so it must be running.
        startService(new Intent(this, JellyfishProxyService.class));
        showProxyNoticeIfNeeded();
    }

    /** The device id and the time in base 12, as GsmSettingsFragment.createToken makes it. */
    String generateDeviceToken() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + Long.toString(System.currentTimeMillis(), 12);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("token", this.token);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.token != null) {
            new TokenVerificationRequest(this, this, 233, this.token).execute(this.authPrefs.getString("CODE", null));
        }
    }

    @Override
    public void onResult(JSONObject data, int id) {
        if (data == null || data.optBoolean("result")) {
            this.authPrefs.edit().putBoolean("VERIFIED", true).commit();
            startActivity(new Intent(this, ContactActivity.class));
            finish();
        } else {
            this.authPrefs.edit().putBoolean("VERIFIED", false).commit();
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.proxy_verification_failed));
            bundle.putString("btn_ok", getString(R.string.ok_button));
            showAlertDialog(999929288, bundle);
        }
    }
}
