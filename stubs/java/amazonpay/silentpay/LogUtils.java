// Stand-in for the logger of the wallet's pay SDK (not served): writes to the Android log.
package amazonpay.silentpay;

import android.util.Log;

class LogUtils {

    static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
