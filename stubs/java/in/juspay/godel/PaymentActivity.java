// Stand-in for the payment screen of the older payment gateway SDK (not served; a gateway is not
// rebuilt). It reaches no gateway: it returns at once with RESULT_CANCELED and the order's payload,
// as when the user backs out, unless a test has called HyperServices.setPaid(true).
package in.juspay.godel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import in.juspay.services.HyperServices;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    public static void preFetch(Context context, String clientId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = HyperServices.isPaid();
        JSONObject payload = new JSONObject();
        try {
            payload.put("orderId", getIntent().getStringExtra("order_id"));
            payload.put("status", paid ? "CHARGED" : "backpressed");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("payload", payload.toString()));
        finish();
    }
}
