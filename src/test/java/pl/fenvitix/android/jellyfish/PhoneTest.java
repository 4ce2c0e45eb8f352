package pl.fenvitix.android.jellyfish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.Permission;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.fenvitix.android.jellyfish.activities.*;
import pl.fenvitix.android.jellyfish.services.JellyfishProxyService;
import pl.fenvitix.android.mobistat.R;
import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneTest {
    private static final String[] PERMS = {"android.permission.RECEIVE_SMS", "android.permission.READ_CONTACTS",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void runRequestsInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void allow(boolean usage, boolean perms) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), usage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        if (perms) {
            shadowOf(app).grantPermissions(PERMS);
        }
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(FragmentActivity a, int type) {
        idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_" + type);
    }

    private static String alert(FragmentActivity a) {
        return ((TextView) dialog(a, 999929288).getDialog().findViewById(R.id.message)).getText().toString();
    }

    private static void press(FragmentActivity a, int button) {
        dialog(a, 999929288).getDialog().findViewById(button).performClick();
    }

    private static String shown(Activity a) {
        return ((TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private static void assertNext(Activity a, Class<?> c) {
        assertEquals(c.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void usageAccessDialogOpensSettingsOrFinishes() {
        allow(false, true);
        Splash s = start(Splash.class, null);
        assertEquals(app.getString(R.string.stats_permissions_message), alert(s));
        press(s, R.id.btn_ok);
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", next(s).getAction());
        s = start(Splash.class, null);
        press(s, R.id.btn_cancel);
        assertTrue(s.isFinishing());
    }

    @Test
    public void permissionsDialogRequestsTheFiveOrFinishes() {
        allow(true, false);
        Splash s = start(Splash.class, null);
        assertEquals(app.getString(R.string.permissions_message), alert(s));
        press(s, R.id.btn_ok);
        assertEquals(98, shadowOf(s).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMS, shadowOf(s).getLastRequestedPermission().requestedPermissions);
        s = start(Splash.class, null);
        press(s, R.id.btn_cancel);
        assertTrue(s.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge")
    public void tabletGoesToMainTabletActivity() {
        allow(true, true);
        Splash s = start(Splash.class, null);
        assertNext(s, MainTabletActivity.class);
        assertTrue(s.isFinishing());
    }

    @Test
    public void phoneGoesOnAfter1500msOrTapByCodeAndVerified() {
        allow(true, true);
        Splash s = start(Splash.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(1400, TimeUnit.MILLISECONDS);
        assertNull(next(s));
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Intent auth = next(s);
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        shadowOf(s).receiveResult(auth, Activity.RESULT_CANCELED, null);
        assertTrue(s.isFinishing());

        app.getSharedPreferences("AUTH", 0).edit().putString("CODE", "x").putBoolean("VERIFIED", false).commit();
        s = start(Splash.class, null);
        s.findViewById(R.id.splash).performClick();
        assertNext(s, CheckProxyActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(next(s));
        app.getSharedPreferences("AUTH", 0).edit().putBoolean("VERIFIED", true).commit();
        s = start(Splash.class, null);
        s.findViewById(R.id.splash).performClick();
        assertNext(s, ContactActivity.class);
    }

    @Test
    public void closeAndSkipsplashExtras() {
        allow(true, true);
        ActivityController<Splash> c = Robolectric.buildActivity(Splash.class).setup();
        c.newIntent(new Intent().putExtra("skipsplash", true));
        assertNext(c.get(), AuthActivity.class);
        c = Robolectric.buildActivity(Splash.class, new Intent().putExtra("close", true));
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            c.setup();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void activationProxyCheckAndContact() throws Exception {
        allow(true, true);
        ServerStandIn server = ServerStandIn.start(18090, Collections.singletonMap("GOOD1", 18181));
        ServiceController<JellyfishProxyService> proxy = null;
        try {
            Splash s = start(Splash.class, null);
            s.findViewById(R.id.splash).performClick();
            AuthActivity auth = start(AuthActivity.class, next(s));
            TextView code = auth.findViewById(R.id.input_passwd);
            auth.findViewById(R.id.auth_button).performClick();
            assertEquals(app.getString(R.string.error_wrong_request_code), alert(auth));
            code.setText("bad");
            auth.findViewById(R.id.auth_button).performClick();
            assertEquals("Unknown activation code", alert(auth));
            code.setText("good1");
            auth.findViewById(R.id.auth_button).performClick();
            idle();
            assertEquals("R09PRDE6R09PRDE=", app.getSharedPreferences("AUTH", 0).getString("CODE", null));
            assertEquals(18181, app.getSharedPreferences("AUTH", 0).getInt("proxyport", 0));
            assertTrue(auth.isFinishing());

            ActivityController<CheckProxyActivity> c = Robolectric.buildActivity(CheckProxyActivity.class, next(auth)).setup();
            CheckProxyActivity check = c.get();
            assertNull(dialog(check, 999929288));
            assertEquals(JellyfishProxyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            proxy = Robolectric.buildService(JellyfishProxyService.class).create();
            int[][] buttons = {{R.id.wifi_settings_button, 23435}, {R.id.apn_settings_button, 23436}};
            String[] actions = {"android.settings.WIFI_SETTINGS", "android.settings.APN_SETTINGS"};
            for (int i = 0; i < 2; i++) {
                check.findViewById(buttons[i][0]).performClick();
                IntentForResult r = shadowOf(check).getNextStartedActivityForResult();
                assertEquals(actions[i], r.intent.getAction());
                assertEquals(buttons[i][1], r.requestCode);
            }
            int[][] helps = {{R.id.wifi_help_button, R.drawable.wifi_set}, {R.id.gsm_help_button, R.drawable.gsm_set}};
            for (int[] h : helps) {
                check.findViewById(h[0]).performClick();
                SettingsHelp help = start(SettingsHelp.class, next(check));
                ImageView image = help.findViewById(R.id.image);
                assertEquals(h[1], shadowOf(image.getDrawable()).getCreatedFromResId());
                image.performClick();
                assertTrue(help.isFinishing());
            }

            // Verification fails while the test page was not fetched through the proxy.
            check.findViewById(R.id.proxy_test_button).performClick();
            c.pause().resume();
            assertEquals(app.getString(R.string.proxy_verification_failed), alert(check));
            assertFalse(app.getSharedPreferences("AUTH", 0).getBoolean("VERIFIED", true));
            assertEquals(app.getString(R.string.proxy_noti_notdefault_port, 18181),
                    alert(start(CheckProxyActivity.class, null)));

            check.findViewById(R.id.proxy_test_button).performClick();
            Intent view = next(check);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith(app.getString(R.string.test_proxy_url)));
            HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString())
                    .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 18181)));
            assertEquals(200, page.getResponseCode());
            check = c.recreate().get(); // the screen is rebuilt while the user is in the browser
            idle();
            assertTrue(app.getSharedPreferences("AUTH", 0).getBoolean("VERIFIED", false));
            assertTrue(check.isFinishing());
            assertEquals(app.getString(R.string.tablet_label_contact), shown(start(ContactActivity.class, next(check))));
            assertEquals(app.getString(R.string.tablet_label_help), shown(start(HelpActivity.class, null)));
        } finally {
            if (proxy != null) {
                proxy.destroy();
            }
            server.stop();
        }
    }
}
