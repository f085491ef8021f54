// Stand-in for the crash-reporting vendor's SDK host (no registry serves it): keeps the kits the
// app starts and reaches no server.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {

    static List<Kit> kits;

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
