package pl.fenvitix.android.jellyfish.request;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

/**
 * Registers this device (its Android id) with the server under the code given to execute(); the
 * answer carries the VPN settings or a "result_error".
 */
public class DeviceIdRequest extends ServerRequest {

    private final String deviceId;

    public DeviceIdRequest(Context context, RequestCallback callback, int id) {
        super(context, callback, id);
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    String getMethod() {
        return "POST";
    }

    @Override
    String getPath() {
        return "device?id=" + Uri.encode(deviceId);
    }
}
