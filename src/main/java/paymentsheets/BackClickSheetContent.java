package paymentsheets;

/** The texts of the sheet that asks before leaving the payment screen. */
public class BackClickSheetContent {

    public final String title;
    public final String message;
    public final String negativeText;
    public final String positiveText;
    public final boolean fromPaymentPage;

    public BackClickSheetContent(String title, String message, String negativeText, String positiveText, boolean fromPaymentPage) {
        this.title = title;
        this.message = message;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.fromPaymentPage = fromPaymentPage;
    }
}
