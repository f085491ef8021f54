// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): joins two
// strings.
package unnamed;

public class StringUtil {

    public static String concat(String first, String second) {
        return first + second;
    }
}
