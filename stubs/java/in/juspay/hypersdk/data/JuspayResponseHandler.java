// Stand-in for the payment gateway SDK (not served): the handle passed with each event; the app
// calls nothing on it.
package in.juspay.hypersdk.data;

public interface JuspayResponseHandler {
}
