package pl.fenvitix.android.jellyfish.activities;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system Wi-Fi settings; request code 23435 lets the activity tell this return apart.
 */
class WifiSettingsClickListener implements View.OnClickListener {
    final CheckProxyActivity activity;

    WifiSettingsClickListener(CheckProxyActivity checkProxyActivity) {
        this.activity = checkProxyActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 23435);
    }
}
