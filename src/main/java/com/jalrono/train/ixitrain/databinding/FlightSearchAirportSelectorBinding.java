// The binding of layout/flight_search_airport_selector.xml (what the data binding build step would
// generate): the two airports of the flight search form and the swap between them.
package com.jalrono.train.ixitrain.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;

public class FlightSearchAirportSelectorBinding extends ViewDataBinding {
    public final FlightSearchAirportBinding layoutFromAirport;
    public final ImageView imageViewFlightSwap;
    public final FlightSearchAirportBinding layoutToAirport;

    public FlightSearchAirportSelectorBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        layoutFromAirport = new FlightSearchAirportBinding(component, root.findViewById(R.id.layout_from_airport));
        imageViewFlightSwap = root.findViewById(R.id.image_view_flight_swap);
        layoutToAirport = new FlightSearchAirportBinding(component, root.findViewById(R.id.layout_to_airport));
    }
}
