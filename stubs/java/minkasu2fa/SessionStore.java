// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): options saved
// for the next session. The stand-in saves none.
package minkasu2fa;

import java.util.ArrayList;

public class SessionStore {

    public static ArrayList<String> savedOptions;
}
