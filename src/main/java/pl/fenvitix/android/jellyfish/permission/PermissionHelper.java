package pl.fenvitix.android.jellyfish.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * True when every permission is granted. Otherwise false, and with request set the missing
     * ones are requested under code 98, which Splash handles.
     */
    public static boolean requestPermissionsIfMissing(Activity activity, String[] permissions, boolean request) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (request) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 98);
        }
        return false;
    }
}
