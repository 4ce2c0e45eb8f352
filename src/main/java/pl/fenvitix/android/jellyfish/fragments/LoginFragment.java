/*
 * Collects an access code, sends it for device registration and stores it once it is accepted.
 * LoginClickListener validates the field and starts the request with this fragment as the
 * callback. onResult either saves the returned VPN settings and completes the login, or shows the
 * server's result_error or a generic error. completeLogin writes the encoded code under CODE in
 * the AUTH preferences, which GsmSettingsFragment later reads for token verification, and then
 * reports the login action to the listener.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import pl.fenvitix.android.jellyfish.data.VpnSettings;
import pl.fenvitix.android.jellyfish.log.AppLog;
import pl.fenvitix.android.jellyfish.request.RequestCallback;
import pl.fenvitix.android.mobistat.R;

public class LoginFragment extends BaseFragment implements RequestCallback {

    private TextView passwordField;

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {
    }

    @Override
    public int getTitleRes() {
        return 0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        view.findViewById(R.id.auth_button).setOnClickListener(new LoginClickListener(this));
        passwordField = (TextView) view.findViewById(R.id.input_passwd);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is cached here and cleared in onDetach, so responses that arrive after
        // detaching are ignored by onResult.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    final String getPassword() {
        // Upper-casing makes the code case-insensitive. The same value is encoded both when the
        // request is sent and when the login completes.
        return passwordField.getText().toString().toUpperCase();
    }

    @Override
    public void onResult(JSONObject data, int id) {
        if (activity != null) {
            AppLog.error(this, "" + data);
            // A null response skips VPN parsing and completes the login directly.
            if (data != null) {
                VpnSettings vpn = null;
                try {
                    // A missing or malformed vpn object leaves vpn null, which leads to the error
                    // dialog below.
                    vpn = new VpnSettings(data.getJSONObject("vpn"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (vpn != null) {
                    vpn.saveToPrefs(activity);
                    completeLogin();
                } else {
                    String message;
                    if(data.has("result_error")) {
                        message = data.optString("result_error");
                    } else {
                        message = getString(R.string.error_processing_error);
                    }
                    Bundle b = new Bundle();
                    b.putString("message", message);
                    b.putString("btn_ok", getString(R.string.ok_button));
                    showDialog(999929289, b);
                }
            } else {
                completeLogin();
            }
        }
    }

    private void completeLogin() {
        // Reads the field again, so the stored code is whatever text is in the field when the
        // response arrives.
        String code = encodeCode(getPassword());
        activity.getSharedPreferences("AUTH", Activity.MODE_PRIVATE).edit().putString("CODE", code).commit();
        // The "vpn" key is removed in a separate commit after CODE is written.
        activity.getSharedPreferences("AUTH", Activity.MODE_PRIVATE).edit().remove("vpn").commit();
        listener.onFragmentAction(R.string.menu_item_LOGIN, null);
    }

    @Override
    public void onFailure(int id) {
        dismissDialog(999929291);
    }

    @Override
    public void onError(int id) {
        // onError shows dialog 999929291; onFailure and onCancelled dismiss it.
        showDialog(999929291, new Bundle());
    }

    @Override
    public void onCancelled() {
        dismissDialog(999929291);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    public static boolean isValidCode(String code) {
        // Whitespace-only input such as "  " is rejected. Valid input is encoded without trimming.
        return code != null && code.trim().length() > 0;
    }

    // Base64 of "code:code" without line wrapping
    public static String encodeCode(String user) {
        String code = user + ":" + user;
        byte[] data = Base64.encode(code.getBytes(), Base64.NO_WRAP);
        return new String(data);
    }

}
