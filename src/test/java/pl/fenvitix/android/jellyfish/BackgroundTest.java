package pl.fenvitix.android.jellyfish;

import static android.app.usage.UsageEvents.Event.MOVE_TO_BACKGROUND;
import static android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.HashMap;
import java.util.List;

import pl.fenvitix.android.jellyfish.activities.MainTabletActivity;
import pl.fenvitix.android.jellyfish.activities.Splash;
import pl.fenvitix.android.jellyfish.data.UserAccount;
import pl.fenvitix.android.jellyfish.receivers.SenderAlarmReceiver;
import pl.fenvitix.android.jellyfish.services.AppStateService;
import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class BackgroundTest {
    private final JellyfishApplication app = (JellyfishApplication) RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private Intent unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    // Fires the alarm and waits until a sending's time is stored (briefly when none is expected).
    private void fire(boolean sending) throws InterruptedException {
        SharedPreferences prefs = app.getSharedPreferences("SenderAlarmReceiver", 0);
        long before = prefs.getLong("lastSent", 0);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < (sending ? 100 : 10) && prefs.getLong("lastSent", 0) == before; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void unlockAsksAgainOnlyOnceTheIntervalHasPassed() throws InterruptedException {
        ServiceController<AppStateService> service = Robolectric.buildService(AppStateService.class).create().startCommand(0, 1);
        Intent asked = unlock();
        assertEquals(MainTabletActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.getBooleanExtra("rundialog", false));
        app.setRememberInterval(10 * 60 * 1000);
        assertNull(unlock());
        app.setRememberInterval(1);
        Thread.sleep(5);
        assertTrue(unlock().getBooleanExtra("rundialog", false));
        service.destroy();
        assertNull(unlock());
    }

    @Test
    public void splashSetsOneAlarmThatASecondStartReplaces() {
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(1, alarms.getScheduledAlarms().size());
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmSendsTheUsageSinceTheLastSendingOnlyAfterActivation() throws Exception {
        ServerStandIn server = ServerStandIn.start(18090, new HashMap<String, Integer>());
        try {
            long now = System.currentTimeMillis();
            ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
            usage.addEvent("com.game", now - 90000, MOVE_TO_FOREGROUND);
            usage.addEvent("com.game", now - 30000, MOVE_TO_BACKGROUND);
            SenderAlarmReceiver.startAlarm(app);
            fire(false);
            List<String> received = server.statsReceived();
            assertTrue(received.isEmpty());
            app.getSharedPreferences("AUTH", 0).edit().putString("CODE", "QUJDOkFCQw==").commit();
            UserAccount ola = new UserAccount("Ola", 2);
            app.getUserRepository().addUser(ola);
            app.getUserRepository().setCurrentUser(ola);
            fire(true);
            assertEquals(1, received.size());
            assertTrue(received.get(0), received.get(0).contains("\"user\":\"Ola\"") && received.get(0).contains("\"com.game\":60000"));
            fire(true);
            assertEquals(2, received.size());
            assertFalse(received.get(1), received.get(1).contains("com.game"));
        } finally {
            server.stop();
        }
    }
}
