/*
 * Stand-in for Fabric, a crash-reporting service that is not rebuilt here: it only keeps the kits it was given.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Kit[] kits = new Kit[0];

    public static void with(Context context, Kit... given) {
        kits = given;
    }
}
