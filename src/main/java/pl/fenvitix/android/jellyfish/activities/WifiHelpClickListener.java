package pl.fenvitix.android.jellyfish.activities;

import android.content.Intent;
import android.view.View;

import pl.fenvitix.android.mobistat.R;

/**
 * Opens SettingsHelp showing the Wi-Fi image, without animation; the request code is 0.
 */
class WifiHelpClickListener implements View.OnClickListener {
    final CheckProxyActivity activity;

    WifiHelpClickListener(CheckProxyActivity checkProxyActivity) {
        this.activity = checkProxyActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, SettingsHelp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("image_id", R.drawable.wifi_set);
        this.activity.startActivityForResult(intent, 0);
    }
}
