package pl.fenvitix.android.jellyfish.activities;

import android.content.SharedPreferences;

/**
 * Watches the AUTH preferences and shows the proxy-port notice when "proxyport" changes.
 */
class MainTabletPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MainTabletActivity activity;

    MainTabletPreferenceListener(MainTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("proxyport".equals(key)) {
            this.activity.showProxyPortNotice();
        }
    }
}
