package pl.fenvitix.android.jellyfish;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import pl.fenvitix.android.jellyfish.activities.Splash;

/**
 * Starts the app's launcher, Splash, under Robolectric on a phone-size and on a tablet-size
 * screen, with usage access and the permissions allowed as the user would allow them, and prints
 * the screen each reaches. Run by `mvn test-compile exec:java` (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal")
    public void phone() {
        System.out.println("phone:  Splash -> " + start());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge")
    public void tablet() {
        System.out.println("tablet: Splash -> " + start());
    }

    private static String start() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? "(stays)" : next.getComponent().getShortClassName();
    }
}
