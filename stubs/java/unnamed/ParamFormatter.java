// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): joins the
// parts of a checkout's parameters.
package unnamed;

public class ParamFormatter {

    public static String join(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }
}
