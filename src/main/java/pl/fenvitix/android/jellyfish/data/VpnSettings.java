package pl.fenvitix.android.jellyfish.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The server's VPN settings: {"proxyport": n} names the local proxy's port; without it the default
 * port applies.
 */
public class VpnSettings {

    private final int proxyPort;

    public VpnSettings(JSONObject vpn) {
        this.proxyPort = vpn.optInt("proxyport");
    }

    public void saveToPrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AUTH", Context.MODE_PRIVATE).edit();
        if (proxyPort > 0) {
            editor.putInt("proxyport", proxyPort);
        } else {
            editor.remove("proxyport");
        }
        editor.commit();
    }
}
