// Stand-in for Fabric (an analytics and crash-report service, not served here): logs its start.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context) {
        // Starts no kits and sends nothing, unlike Fabric, whose with also takes the kits it
        // initialises.
        Log.i("Fabric", "with " + context.getPackageName());
    }
}
