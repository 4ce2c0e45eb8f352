package pl.fenvitix.android.jellyfish.activities;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system APN settings with request code 23436.
 */
class ApnSettingsClickListener implements View.OnClickListener {
    final CheckProxyActivity activity;

    ApnSettingsClickListener(CheckProxyActivity checkProxyActivity) {
        this.activity = checkProxyActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startActivityForResult(new Intent(Settings.ACTION_APN_SETTINGS), 23436);
    }
}
