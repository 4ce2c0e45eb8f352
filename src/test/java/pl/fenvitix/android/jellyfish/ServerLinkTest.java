package pl.fenvitix.android.jellyfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import pl.fenvitix.android.jellyfish.activities.MainTabletActivity;
import pl.fenvitix.android.jellyfish.fragments.LoginFragment;
import pl.fenvitix.android.jellyfish.services.JellyfishProxyService;
import pl.fenvitix.android.mobistat.R;
import server.ServerStandIn;

/** The tablet login and the Wi-Fi and GSM proxy tests against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge")
public class ServerLinkTest {
    private static final int PROXY_PORT = 18291;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences auth = app.getSharedPreferences("AUTH", 0);
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        Map<String, Integer> codes = new HashMap<>();
        codes.put("ABC123", null);
        codes.put("XYZ789", PROXY_PORT);
        server = ServerStandIn.start(18090, codes);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabletLogin() throws Exception {
        login("xyz789");
        assertEquals(PROXY_PORT, auth.getInt("proxyport", 0));
        MainTabletActivity a = login("abc123");
        assertEquals(LoginFragment.encodeCode("ABC123"), auth.getString("CODE", null));
        assertFalse(auth.contains("proxyport"));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("" + R.string.menu_item_USER_DIALOG));
        assertEquals(JellyfishProxyService.class.getName(), startedServices(a));
        assertEquals("Unknown activation code", message(login("nope"), "dialog_999929289"));
        assertFalse(auth.contains("CODE"));
        server.stop();
        assertTrue(message(login("abc123"), "dialog_999929289").startsWith("Cannot reach the server"));
    }

    @Test
    public void wifiAndGsmProxyTests() throws Exception {
        auth.edit().putString("CODE", LoginFragment.encodeCode("ABC123")).putInt("proxyport", PROXY_PORT).commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        ActivityController<MainTabletActivity> c = Robolectric.buildActivity(MainTabletActivity.class).setup();
        MainTabletActivity a = c.get();
        String notice = a.getString(R.string.proxy_noti_notdefault_port, PROXY_PORT);
        assertEquals(notice, message(a, "proxydialog"));
        a.onMenuItemSelected(R.string.menu_WiFi_SETTINGS);
        assertEquals(notice, message(a, "dialog_999929289"));
        assertEquals(a.getString(R.string.settings_gsm_text_instruction_pattern,
                a.getString(R.string.settings_wifi_value_host_monit), PROXY_PORT), text(a, R.id.text2));

        wifi(false);
        assertNull(check(a));
        assertEquals(a.getString(R.string.enable_wifi), message(a, "dialog_999929289"));
        a.findViewById(R.id.settings_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        wifi(true);
        assertEquals(403, fetch(check(a), Proxy.NO_PROXY));
        c.pause().resume();
        await(() -> auth.contains("VERIFIED"));
        assertFalse(auth.getBoolean("VERIFIED", true));
        assertEquals(View.VISIBLE, a.findViewById(R.id.text2).getVisibility());
        assertEquals(a.getString(R.string.settings_wifi_text_desc), text(a, R.id.text1));

        JellyfishProxyService proxy = Robolectric.buildService(JellyfishProxyService.class).create().get();
        try {
            String url = check(a);
            assertTrue(url.startsWith(a.getString(R.string.test_proxy_url)));
            assertEquals(200, fetch(url, new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", PROXY_PORT))));
            try (Socket tunnel = new Socket("127.0.0.1", PROXY_PORT)) { // HTTPS goes through a tunnel, unmarked
                tunnel.getOutputStream().write(("CONNECT 127.0.0.1:18090 HTTP/1.1\r\n\r\nGET /test?token=t HTTP/1.1\r\n"
                        + "Host: 127.0.0.1\r\nConnection: close\r\n\r\n").getBytes());
                String reply = new Scanner(tunnel.getInputStream()).useDelimiter("\\A").next();
                assertTrue(reply, reply.startsWith("HTTP/1.1 200 Connection established") && reply.contains("HTTP/1.1 403"));
            }
        } finally {
            proxy.onDestroy();
        }
        MainTabletActivity b = c.recreate().get(); // the screen is rebuilt while the user is in the browser
        await(() -> auth.getBoolean("VERIFIED", false));
        await(() -> b.getSupportFragmentManager().findFragmentByTag("" + R.string.menu_item_GSM_SETTINGS) != null);

        assertNull(check(b));
        assertEquals(b.getString(R.string.enable_gsm), message(b, "dialog_999929289"));
    }

    private MainTabletActivity login(String code) throws Exception {
        auth.edit().remove("CODE").commit();
        MainTabletActivity a = Robolectric.buildActivity(MainTabletActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.input_passwd)).setText(code);
        a.findViewById(R.id.auth_button).performClick();
        await(() -> auth.contains("CODE") || a.getSupportFragmentManager().findFragmentByTag("dialog_999929289") != null);
        return a;
    }

    /** Taps the screen's check button; the address it opens, or null. */
    private static String check(FragmentActivity a) {
        a.findViewById(R.id.check_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    private static int fetch(String url, Proxy proxy) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    private static String startedServices(FragmentActivity a) {
        Intent intent;
        String last = null;
        while ((intent = shadowOf(a).getNextStartedService()) != null) {
            last = intent.getComponent().getClassName();
        }
        return last;
    }

    private static String message(FragmentActivity a, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getArguments().getString("message");
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void wifi(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                        on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
