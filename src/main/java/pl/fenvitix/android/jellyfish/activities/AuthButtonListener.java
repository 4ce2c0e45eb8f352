package pl.fenvitix.android.jellyfish.activities;

import android.os.Bundle;
import android.view.View;

import pl.fenvitix.android.jellyfish.request.DeviceIdRequest;
import pl.fenvitix.android.mobistat.R;

/**
 * Sends the encoded credentials as a DeviceIdRequest, with the activity as both context and
 * callback. A blank result shows the wrong-code alert and sends nothing.
 */
class AuthButtonListener implements View.OnClickListener {
    final AuthActivity activity;

    AuthButtonListener(AuthActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onClick(View view) {
        String credentials = this.activity.encodeCredentials();
        if (this.activity.isNotBlank(credentials)) {
            new DeviceIdRequest(this.activity, this.activity, 1).execute(credentials);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("message", this.activity.getString(R.string.error_wrong_request_code));
        bundle.putString("btn_ok", this.activity.getString(R.string.ok_button));
        this.activity.showAlertDialog(999929288, bundle);
    }
}
