package pl.fenvitix.android.jellyfish.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import pl.fenvitix.android.jellyfish.DeviceInfo;
import pl.fenvitix.android.jellyfish.JellyfishApplication;
import pl.fenvitix.android.jellyfish.log.AppLog;
import pl.fenvitix.android.jellyfish.permission.PermissionHelper;
import pl.fenvitix.android.jellyfish.receivers.SenderAlarmReceiver;
import pl.fenvitix.android.jellyfish.ui.FontManager;
import pl.fenvitix.android.jellyfish.ui.OnViewActionListener;
import pl.fenvitix.android.mobistat.R;

/**
 * Entry screen. On resume it checks usage access, then runtime permissions, then sends tablets to
 * MainTabletActivity. Phones move to the next screen after 1500 ms or on a tap.
 */
public class Splash extends BaseActivity implements View.OnClickListener, OnViewActionListener {
    private static final String TAG = Splash.class.getSimpleName();
    // The same list is checked in onResume and requested when the permissions dialog is accepted.
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    JellyfishApplication app;
    private Handler handler;
    private Runnable runnable = new SplashStarter(this);

    /**
     * Without "CODE" this goes to AuthActivity. With it, VERIFIED picks ContactActivity and any
     * other state CheckProxyActivity. All start with request code 932, whose result finishes the
     * splash. The isFinishing() guard stops a late timer or tap from opening a second screen.
     */
    final void openNextScreen() {
        if (!isFinishing()) {
            SharedPreferences sharedPreferences = getSharedPreferences("AUTH", MODE_PRIVATE);
            if (sharedPreferences.contains("CODE")) {
                Intent intent;
                if (sharedPreferences.getBoolean("VERIFIED", false)) {
                    intent = new Intent(this, ContactActivity.class);
                } else if (sharedPreferences.getBoolean("VERIFIED", false) || !sharedPreferences.contains("proxyport")) {
                    intent = new Intent(this, CheckProxyActivity.class);
                } else {
                    intent = new Intent(this, CheckProxyActivity.class);
                }
                startActivityForResult(intent, 932);
                return;
            }
            startActivityForResult(new Intent(this, AuthActivity.class), 932);
        }
    }

    private void openUsageAccessSettings() {
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for 932 finishes the splash, so back from the next screen does not return
        // here.
        if (requestCode == 932) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Cancels the pending timer so a tap and the timer cannot both open the next screen.
        this.handler.removeCallbacks(this.runnable);
        openNextScreen();
    }

    @Override
    public void onDialogAccept(int dialogId, int invokeId) {
        // 231 and 232 are the invoke ids set in onResume: 231 for the usage-access dialog, 232 for
        // the permissions dialog.
        switch (invokeId) {
            case 231:
                openUsageAccessSettings();
                return;
            case 232:
                PermissionHelper.requestPermissionsIfMissing(this, PERMISSIONS, true);
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemMoved(int dialogId, int invokeId) {
        switch (invokeId) {
            case 231:
            case 232:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDialogDismiss(int dialogId, int invokeId) {
        // Declining either required dialog finishes the splash.
        switch (invokeId) {
            case 231:
            case 232:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        this.app = (JellyfishApplication) getApplication();
        setContentView(R.layout.splash);
        // An alarm failure is only logged, so startup goes on.
        try {
            SenderAlarmReceiver.startAlarm(getApplicationContext());
        } catch (Exception e) {
            AppLog.warn(TAG, "Alarm start failure.", e);
        }
        // The runnable must be removed from the same handler it was posted to; both come from the
        // application.
        this.handler = this.app.getHandler();
        findViewById(R.id.splash).setOnClickListener(this);
        ((TextView) findViewById(R.id.text)).setTypeface(FontManager.getInstance(this).getBoldTypeface());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("close", false)) {
            finish();
            System.exit(0);
        } else if (intent.getBooleanExtra("skipsplash", false)) {
            openNextScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the delayed start while the splash is not in front.
        this.handler.removeCallbacks(this.runnable);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        switch (i) {
            // Only request code 98 is handled; app.onPermissionsGranted() runs when the helper
            // reports true.
            case 98:
                if (PermissionHelper.requestPermissionsIfMissing(this, strArr, false)) {
                    this.app.onPermissionsGranted();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks run in order: close flag, usage access, permissions, tablet, then the phone path.
        // Both dialogs use type 999929288 and are not cancellable; showAlertDialog handles any
        // earlier dialog of that type first.
        if (getIntent().getBooleanExtra("close", false)) {
            finish();
            System.exit(0);
        } else if (!DeviceInfo.hasUsageStatsPermission(this)) {
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.stats_permissions_message));
            bundle.putString("btn_ok", getString(R.string.stats_permissions_allow));
            bundle.putString("btn_cancel", getString(R.string.stats_permissions_cancell));
            bundle.putInt("invoke_id", 231);
            bundle.putBoolean("cancellable", false);
            showAlertDialog(999929288, bundle);
        } else if (!PermissionHelper.requestPermissionsIfMissing(this, PERMISSIONS, false)) {
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.permissions_message));
            bundle.putString("btn_ok", getString(R.string.permissions_allow));
            bundle.putString("btn_cancel", getString(R.string.permissions_cancell));
            bundle.putInt("invoke_id", 232);
            bundle.putBoolean("cancellable", false);
            showAlertDialog(999929288, bundle);
        } else if (this.app.isTablet()) {
            startActivity(new Intent(this, MainTabletActivity.class));
            finish();
        } else if (getIntent().getBooleanExtra("close", false)) {
            finish();
            System.exit(0);
        } else if (getIntent().getBooleanExtra("skipsplash", false)) {
            openNextScreen();
        } else {
            this.handler = this.app.getHandler();
            // Posted on each resume and removed in onPause and on tap.
            this.handler.postDelayed(this.runnable, 1500);
        }
    }
}
