package pl.fenvitix.android.jellyfish.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import pl.fenvitix.android.mobistat.R;

/**
 * Makes a fresh token on every tap, stores it on the activity, and opens the test URL string with
 * the token appended.
 */
class ProxyTestClickListener implements View.OnClickListener {
    final CheckProxyActivity activity;

    ProxyTestClickListener(CheckProxyActivity checkProxyActivity) {
        this.activity = checkProxyActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.token = this.activity.generateDeviceToken();
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.test_proxy_url) + this.activity.token)));
    }
}
