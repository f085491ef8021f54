// Stand-in for the payment gateway SDK (not served): session facts. The stand-in loads no assets.
package in.juspay.android_lib.data;

import android.content.Context;

public class SessionInfo {

    public static boolean isUsingLocalAssets(Context context) {
        return false;
    }
}
