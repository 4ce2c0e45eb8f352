package pl.fenvitix.android.jellyfish.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.fenvitix.android.jellyfish.JellyfishApplication;
import pl.fenvitix.android.jellyfish.data.UserAccount;
import pl.fenvitix.android.jellyfish.log.AppLog;
import pl.fenvitix.android.jellyfish.ui.GsonSerializer;
import pl.fenvitix.android.mobistat.R;

/**
 * On a repeating alarm, sends the app usage since the last sending, with the tablet's current
 * user, to the server. Nothing is sent before activation (no "CODE").
 */
public class SenderAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = SenderAlarmReceiver.class.getSimpleName();

    /**
     * FLAG_UPDATE_CURRENT keeps one PendingIntent, so a second start replaces the alarm.
     */
    public static void startAlarm(Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, new Intent(context, SenderAlarmReceiver.class), flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, operation);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String code = context.getSharedPreferences("AUTH", Context.MODE_PRIVATE).getString("CODE", null);
        if (code == null) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        long from = prefs.getLong("lastSent", 0);
        final long now = System.currentTimeMillis();
        // Foreground time per package from the move-to-foreground/background pairs; an app already
        // in front at "from" counts from then, one still in front counts up to now.
        Map<String, Long> started = new HashMap<String, Long>();
        Map<String, Long> usage = new LinkedHashMap<String, Long>();
        UsageEvents events = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryEvents(from, now);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.getNextEvent(event)) {
            String name = event.getPackageName();
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                started.put(name, event.getTimeStamp());
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                Long start = started.remove(name);
                addTime(usage, name, event.getTimeStamp() - (start != null ? start : from));
            }
        }
        for (Map.Entry<String, Long> entry : started.entrySet()) {
            addTime(usage, entry.getKey(), now - entry.getValue());
        }
        UserAccount user = ((JellyfishApplication) context.getApplicationContext()).getUserRepository().getCurrentUser();
        Map<String, Object> stats = new LinkedHashMap<String, Object>();
        stats.put("user", user != null ? user.getUsername() : null);
        stats.put("from", new Date(from));
        stats.put("to", new Date(now));
        stats.put("usage", usage);
        final String body = new GsonSerializer().toJson(stats);
        final String url = context.getString(R.string.server_url) + "stats";
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Authorization", "Basic " + code);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    if (connection.getResponseCode() / 100 == 2) {
                        prefs.edit().putLong("lastSent", now).commit();
                    } else {
                        AppLog.warn(TAG, "Stats refused: " + connection.getResponseCode());
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    AppLog.warn(TAG, "Stats sending failure.", e);
                } finally {
                    result.finish();
                }
            }
        }).start();
    }

    private static void addTime(Map<String, Long> usage, String name, long time) {
        Long total = usage.get(name);
        usage.put(name, (total != null ? total : 0) + time);
    }
}
