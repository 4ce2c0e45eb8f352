package pl.fenvitix.android.jellyfish.activities;

import android.content.Intent;
import android.view.View;

import pl.fenvitix.android.mobistat.R;

/**
 * Opens SettingsHelp showing the GSM image, without animation; the request code is 0.
 */
class GsmHelpClickListener implements View.OnClickListener {
    final CheckProxyActivity activity;

    GsmHelpClickListener(CheckProxyActivity checkProxyActivity) {
        this.activity = checkProxyActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, SettingsHelp.class);
        intent.putExtra("image_id", R.drawable.gsm_set);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.activity.startActivityForResult(intent, 0);
    }
}
