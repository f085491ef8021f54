// The binding of layout/fragment_hotel_auto_completer.xml (what the data binding build step would
// generate): the hotel place search of the home's hotel form.
package com.jalrono.train.ixitrain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.train.ixitrain.R;

public class FragmentHotelAutoCompleterBinding extends ViewDataBinding {
    public final ImageView ivBack;
    public final EditText etQuery;
    public final ImageView ivClear;
    public final NoConnection layoutNcv;
    public final RecyclerView rvSuggestions;

    public FragmentHotelAutoCompleterBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        ivBack = root.findViewById(R.id.iv_back);
        etQuery = root.findViewById(R.id.et_query);
        ivClear = root.findViewById(R.id.iv_clear);
        layoutNcv = new NoConnection(root.findViewById(R.id.layout_ncv));
        rvSuggestions = root.findViewById(R.id.rv_suggestions);
    }

    public static FragmentHotelAutoCompleterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentHotelAutoCompleterBinding(null, inflater.inflate(R.layout.fragment_hotel_auto_completer, parent, attachToParent));
    }

    /** The binding of the included layout/hotel_layout_no_connection.xml. */
    public static class NoConnection extends ViewDataBinding {
        NoConnection(View root) {
            super(null, root, 0);
        }
    }
}
