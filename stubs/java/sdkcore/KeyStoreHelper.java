// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): opens its
// stored data.
package sdkcore;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class KeyStoreHelper {

    public static SdkPreferences getPreferences(Context context) throws GeneralSecurityException, IOException {
        return new SdkPreferences(context.getSharedPreferences("minkasu2fa_prefs", Context.MODE_PRIVATE));
    }
}
