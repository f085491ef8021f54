// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): a payment
// option shown to the user.
package minkasu2fa;

public class OptionItem {

    public final String id;
    public final String label;
    public final int icon;

    public OptionItem(String id, String label, int icon) {
        this.id = id;
        this.label = label;
        this.icon = icon;
    }
}
