// The binding of layout/flight_search_airport.xml (what the data binding build step would generate): one
// airport of the flight search form, its code and name.
package com.jalrono.train.ixitrain.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;

public class FlightSearchAirportBinding extends ViewDataBinding {
    public final TextView textViewAirportCode;
    public final TextView textViewAirportName;

    public FlightSearchAirportBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        textViewAirportCode = root.findViewById(R.id.text_view_airport_code);
        textViewAirportName = root.findViewById(R.id.text_view_airport_name);
    }
}
