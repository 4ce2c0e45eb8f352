package pl.fenvitix.android.jellyfish;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import pl.fenvitix.android.jellyfish.data.UserRepository;
import pl.fenvitix.android.jellyfish.log.AppLog;

/**
 * The app's shared state: one main-thread handler, the user store and the remember interval that
 * the choose-user dialog sets (kept in memory only).
 */
public class JellyfishApplication extends Application {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UserRepository userRepository;
    private int rememberInterval;
    private long rememberIntervalSetAt;

    public Handler getHandler() {
        return this.handler;
    }

    public boolean isTablet() {
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public UserRepository getUserRepository() {
        if (this.userRepository == null) {
            this.userRepository = new UserRepository(this);
        }
        return this.userRepository;
    }

    /**
     * Milliseconds after which the tablet asks again who uses it; 0 means never.
     */
    public void setRememberInterval(int millis) {
        this.rememberInterval = millis;
        this.rememberIntervalSetAt = System.currentTimeMillis();
    }

    public int getRememberInterval() {
        return this.rememberInterval;
    }

    /**
     * When the interval was last set, or 0 if it never was.
     */
    public long getRememberIntervalSetAt() {
        return this.rememberIntervalSetAt;
    }

    public void onPermissionsGranted() {
        AppLog.warn(JellyfishApplication.class.getSimpleName(), "Permissions granted.");
    }
}
