// The binding of layout/airport_auto_completer.xml (what the data binding build step would generate):
// the airport picker of the home's flight form.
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

public class AirportAutoCompleterBinding extends ViewDataBinding {
    public final ImageView nearbyView;
    public final EditText etSearch;
    public final ImageView clearButton;
    public final RecyclerView rvAirports;

    public AirportAutoCompleterBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        nearbyView = root.findViewById(R.id.nearby_view);
        etSearch = root.findViewById(R.id.et_search);
        clearButton = root.findViewById(R.id.clear_button);
        rvAirports = root.findViewById(R.id.rv_airports);
    }

    public static AirportAutoCompleterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.airport_auto_completer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new AirportAutoCompleterBinding(null, root);
    }
}
