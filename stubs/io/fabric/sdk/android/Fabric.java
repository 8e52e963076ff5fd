// Stand-in for Fabric (io.fabric.sdk.android, not served). It starts the kits it is given; nothing
// is reported to any server.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * Starts each kit once, on the first call; later calls return the same instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                // Kits start here on the calling thread, not on Fabric's executor.
                kit.onStart(context.getApplicationContext());
            }
        }
        return singleton;
    }
}
