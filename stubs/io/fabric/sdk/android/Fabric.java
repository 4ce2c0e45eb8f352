/*
 * Stand-in for Fabric's crash-reporting kit loader, an outside service that is not rebuilt here:
 * it keeps the kits it is given and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
