package pl.fenvitix.android.jellyfish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

import pl.fenvitix.android.jellyfish.data.VpnSettings;
import pl.fenvitix.android.jellyfish.fragments.LoginFragment;
import pl.fenvitix.android.jellyfish.request.RequestCallback;
import pl.fenvitix.android.mobistat.R;

/**
 * Activation on the phone, the twin of the tablet's LoginFragment. A good code stores CODE and
 * goes on to CheckProxyActivity; a refusal shows the server's message.
 */
public class AuthActivity extends BaseActivity implements RequestCallback {
    private TextView codeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        this.codeField = (TextView) findViewById(R.id.input_passwd);
        findViewById(R.id.auth_button).setOnClickListener(new AuthButtonListener(this));
    }

    /** Base64 of "CODE:CODE" for the upper-cased entered code; "" for a blank field. */
    final String encodeCredentials() {
        String code = this.codeField.getText().toString().toUpperCase();
        return isNotBlank(code) ? LoginFragment.encodeCode(code) : "";
    }

    final boolean isNotBlank(String s) {
        return LoginFragment.isValidCode(s);
    }

    @Override
    public void onResult(JSONObject data, int id) {
        if (data != null) {
            JSONObject vpn = data.optJSONObject("vpn");
            if (vpn == null) {
                Bundle bundle = new Bundle();
                bundle.putString("message", data.has("result_error") ? data.optString("result_error") : getString(R.string.error_processing_error));
                bundle.putString("btn_ok", getString(R.string.ok_button));
                showAlertDialog(999929288, bundle);
                return;
            }
            new VpnSettings(vpn).saveToPrefs(this);
        }
        this.authPrefs.edit().putString("CODE", encodeCredentials()).remove("vpn").commit();
        startActivity(new Intent(this, CheckProxyActivity.class));
        finish();
    }
}
