/*
 * Stand-in for Fabric's crash-reporting kit loader, an outside service that is not rebuilt here:
 * it takes the kits it is given, keeps none of them and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
