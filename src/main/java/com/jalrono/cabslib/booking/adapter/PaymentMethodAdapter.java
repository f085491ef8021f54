/*
 * Backs a single-choice list of payment methods, with each row showing a name, a server-hosted
 * icon and a radio button. Rows are recycled by storing a ViewHolder as the row view's tag, and
 * bindView fills a row from one PaymentMethod. The radio is checked when the method's id matches
 * the method passed to the constructor, compared without regard to case.
 */
package com.jalrono.cabslib.booking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrono.cabslib.CabsLibResources;
import com.jalrono.cabslib.booking.models.PaymentMethod;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PaymentMethodAdapter extends ArrayAdapter<PaymentMethod> {

    public final String TAG = PaymentMethodAdapter.class.getSimpleName();
    private PaymentMethod selectedMethod;

    public PaymentMethodAdapter(Context context, List<PaymentMethod> paymentMethods,
            PaymentMethod defaultPaymentMethod) {
        // Passes 0 as the layout resource because getView inflates its own row layout and never
        // uses ArrayAdapter's default view.
        super(context, 0, paymentMethods);
        selectedMethod = defaultPaymentMethod;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PaymentMethod paymentMethod = getItem(position);
        ViewHolder viewHolder;

        // A fresh row is inflated and its holder is stored as the view's tag; a recycled row gets
        // its holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(CabsLibResources.Layouts.row_payment_selection, parent, false);

            viewHolder = createViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindView(viewHolder, paymentMethod, selectedMethod);
        return convertView;
    }

    private void bindView(ViewHolder viewHolder, PaymentMethod paymentMethod, PaymentMethod selectedMethod) {

        if (StringUtils.hasText(paymentMethod.getName())) {

            // The name and description are joined with no separator; a name "Card" and description
            // " Visa" give "Card Visa", but without the leading space they give "CardVisa".
            StringBuilder builder = new StringBuilder(paymentMethod.getName().toString());

            if (StringUtils.isNotEmpty(paymentMethod.getDescription())) {
                builder.append(paymentMethod.getDescription());
            }
            viewHolder.nameText.setText(builder);
        } else {
            viewHolder.nameText.setText(null);
        }

        // Both check states are set explicitly because a recycled row keeps its previous check. If
        // there is no selected method, every row is unchecked.
        if (selectedMethod != null && selectedMethod.getPaymentMethodId().equalsIgnoreCase(paymentMethod.getPaymentMethodId())) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }

        // The icon path is appended to the base URL, so getIconUrl is expected to be a
        // server-relative path.
        Picasso.with(viewHolder.nameText.getContext()).load(NetworkUtils.getBaseUrl() + paymentMethod.getIconUrl())
                .into(viewHolder.iconView);
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameText = (TextView) convertView.findViewById(CabsLibResources.Ids.tv_payment_method_name);
        viewHolder.iconView = (ImageView) convertView.findViewById(CabsLibResources.Ids.iv_payment_method_icon);
        viewHolder.radioButton = (RadioButton) convertView.findViewById(CabsLibResources.Ids.radio_button);
        return viewHolder;
    }

    private final class ViewHolder {

        TextView nameText;
        RadioButton radioButton;
        ImageView iconView;

    }
}
