/*
 * Lets the user pick one payment method from a list passed in through the intent, with the current
 * choice marked by a radio button. onCreate reads the list and the selected method, and attaches
 * PaymentMethodAdapter and a click listener only when the list exists. A tap returns the tapped
 * method under KEY_SELECTED_PAYMENT with RESULT_OK and closes the screen.
 */
package com.jalrono.cabslib.booking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrono.cabslib.R;
import com.jalrono.cabslib.booking.models.PaymentMethod;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectPaymentActivity extends BaseAppCompatActivity {

    private ListView paymentListView;

    /**
     * The same list backs the adapter, so a clicked position indexes it directly.
     */
    private List<PaymentMethod> paymentMethods;

    private PaymentMethod selectedPayment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Payment");

        paymentListView = (ListView) findViewById(R.id.listview);
        paymentMethods = (List<PaymentMethod>) getIntent().getSerializableExtra(
                "KEY_PAYMENT_METHODS");
        selectedPayment = (PaymentMethod) getIntent().getSerializableExtra(
                "KEY_SELECTED_PAYMENT");

        if (paymentMethods != null) {
            PaymentMethodAdapter paymentMethodAdapter = new PaymentMethodAdapter(
                    SelectPaymentActivity.this, paymentMethods, selectedPayment);

            paymentListView.setAdapter(paymentMethodAdapter);

            paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("KEY_SELECTED_PAYMENT",
                            paymentMethods.get(position));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Adapter over the payment methods that checks the radio of the row whose id matches the
     * selection given at construction.
     */
    class PaymentMethodAdapter extends ArrayAdapter<PaymentMethod> {

        public final String TAG = PaymentMethodAdapter.class.getSimpleName();

        private PaymentMethod selectedMethod;

        public PaymentMethodAdapter(Context context, List<PaymentMethod> objects,
                PaymentMethod selectedPaymentMethod) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's default view.
            super(context, 0, objects);
            this.selectedMethod = selectedPaymentMethod;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaymentMethod paymentMethod = getItem(position);
            PaymentRowHolder paymentRowHolder;
            // A new row gets a holder stored as its tag, and a recycled row reuses that holder, so
            // the view lookups run once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.row_payment_selection, parent, false);
                paymentRowHolder = createViewHolder(convertView);
                convertView.setTag(paymentRowHolder);
            } else {
                paymentRowHolder = (PaymentRowHolder) convertView.getTag();
            }
            bindView(paymentRowHolder, paymentMethod, selectedMethod);
            return convertView;
        }

        private void bindView(PaymentRowHolder holder, PaymentMethod paymentMethod,
                PaymentMethod selectedPayment) {

            // The name and the radio state are set on both branches because a recycled row still
            // carries the previous method's values.
            if (StringUtils.hasText(paymentMethod.getName())) {
                holder.nameText.setText((paymentMethod.getName().toString()));
            } else {
                holder.nameText.setText(null);
            }

            // The selection is matched by id, ignoring case, not by object identity. The
            // selected method's id must be non-null.
            if (selectedPayment != null
                    && selectedPayment.getPaymentMethodId().equalsIgnoreCase(paymentMethod.getPaymentMethodId())) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);

            }

            // The icon path is appended directly to the base URL, with no separator added between
            // them.
            Picasso.with(SelectPaymentActivity.this)
                    .load(new StringBuilder(NetworkUtils.getBaseUrl()).append(paymentMethod.getIconUrl()).toString())
                    .into(holder.iconImage);
        }

        private PaymentRowHolder createViewHolder(View view) {
            PaymentRowHolder holder = new PaymentRowHolder();
            holder.nameText = (TextView) view.findViewById(R.id.tv_payment_method_name);
            holder.iconImage = (ImageView) view.findViewById(R.id.iv_payment_method_icon);
            holder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            return holder;
        }

        /**
         * Caches the three row views that createViewHolder finds once per inflated row.
         */
        private final class PaymentRowHolder {
            TextView nameText;

            ImageView iconImage;

            RadioButton radioButton;
        }
    }
}
