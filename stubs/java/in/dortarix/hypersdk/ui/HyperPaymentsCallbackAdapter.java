// Stand-in for the payment gateway SDK (not served): the callback that receives the SDK's events.
package in.dortarix.hypersdk.ui;

import in.dortarix.hypersdk.data.DortarixResponseHandler;

import org.json.JSONObject;

public abstract class HyperPaymentsCallbackAdapter {

    public abstract void onEvent(JSONObject data, DortarixResponseHandler handler);
}
