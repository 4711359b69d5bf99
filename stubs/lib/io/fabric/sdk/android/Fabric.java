// Plain stand-in for the Fabric SDK, which no registry serves: it only logs the kits it is given;
// no crash reports are sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Each call returns a new instance that holds nothing.
 */
public final class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "with " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
