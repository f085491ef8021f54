/*
 * Fills a list view with breakup items. Each row shows the item's label and its amount prefixed by
 * the currency symbol from CurrencyUtils. A recycled row view is reused when the list supplies
 * one; otherwise the item_tax_breakup_gst layout is inflated.
 */
package com.jalrono.lib.flights.core.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalrono.lib.flights.core.R;
import com.jalrono.lib.utils.CurrencyUtils;

import java.util.ArrayList;

public final class BreakupAdapter<T extends BreakupAdapter.BreakupUiItem> extends ArrayAdapter<T> {

    public BreakupAdapter(@NonNull FragmentActivity fragmentActivity,
            @NonNull ArrayList<T> breakupUiItems) {
        // Resource id 0 is passed because getView inflates its own rows rather than using
        // ArrayAdapter's default.
        super(fragmentActivity, 0, breakupUiItems);
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable final View convertView,
            @NonNull final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied.
            view = layoutInflater.inflate(R.layout.item_tax_breakup_gst, null);
        }
        ((TextView) view.findViewById(R.id.tv_breakup_label)).setText(
                getItem(position).getLabel());
        ((TextView) view.findViewById(R.id.tv_breakup_amount)).setText(
                (CurrencyUtils.instance != null ? CurrencyUtils.instance : null).getCurrencySymbol()
                        + getItem(position).getAmount());
        return view;
    }

    /**
     * Base class to be extended by every breakup item
     */
    public static abstract class BreakupUiItem {

        /**
         * The amount arrives as a ready-made string; the adapter only puts the currency symbol in
         * front of it.
         */
        public abstract String getAmount();

        public abstract String getLabel();
    }
}
