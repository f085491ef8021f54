// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): opens the
// page a bank's app sends the user to after a checkout.
package sdkcore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RedirectHandler {

    public static final RedirectHandler instance = new RedirectHandler();

    public Context context;

    public void openUrl(String url) {
        if (context != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
