package pl.fenvitix.android.jellyfish.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import pl.fenvitix.android.jellyfish.JellyfishApplication;
import pl.fenvitix.android.jellyfish.activities.MainTabletActivity;

/**
 * While running, asks again who uses the tablet on each unlock once the remember interval has
 * passed since a user was chosen (with no interval, on every unlock).
 */
public class AppStateService extends Service {
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JellyfishApplication app = (JellyfishApplication) getApplication();
            int interval = app.getRememberInterval();
            if (interval == 0 || System.currentTimeMillis() - app.getRememberIntervalSetAt() >= interval) {
                Intent dialogIntent = new Intent(context, MainTabletActivity.class);
                dialogIntent.putExtra("rundialog", true);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(dialogIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(this.unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(this.unlockReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
