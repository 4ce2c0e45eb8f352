/*
 * Handles the login button. A non-blank code is encoded and sent with DeviceIdRequest (id 2),
 * whose callbacks go to LoginFragment; a blank code shows the wrong-code dialog instead.
 */
package pl.fenvitix.android.jellyfish.fragments;

import android.os.Bundle;
import android.view.View;

import pl.fenvitix.android.jellyfish.request.DeviceIdRequest;
import pl.fenvitix.android.mobistat.R;

class LoginClickListener implements View.OnClickListener {
    final LoginFragment loginFragment;

    LoginClickListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(View v) {
        String code = loginFragment.getPassword();
        if (loginFragment.isValidCode(code)) {
            // The request receives the encoded form of the code, not the raw text from the field.
            String token = loginFragment.encodeCode(code);
            new DeviceIdRequest(loginFragment.activity, loginFragment, 2).execute(token);
        } else {
            Bundle b = new Bundle();
            b.putString("message", loginFragment.getString(R.string.error_wrong_request_code));
            b.putString("btn_ok", loginFragment.getString(R.string.ok_button));
            loginFragment.showDialog(999929289, b);
        }
    }
}
