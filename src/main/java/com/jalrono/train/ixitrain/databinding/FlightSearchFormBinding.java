// The binding of layout/flight_search_form.xml (what the data binding build step would generate): the
// home's flight search form, with its airport selector.
package com.jalrono.train.ixitrain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;

public class FlightSearchFormBinding extends ViewDataBinding {
    public final TextView tabOneWay;
    public final TextView tabRoundTrip;
    public final FlightSearchAirportSelectorBinding layoutAirportSelector;
    public final LinearLayout layoutFlightSearchDate;
    public final TextView textViewFlightSearchDepartDate;
    public final ImageView imageViewFlightSearchForwardArrow;
    public final TextView textViewFlightSearchReturnDate;
    public final LinearLayout layoutTraveller;
    public final TextView textViewAdultName;
    public final TextView textViewTravelTypeDesc;
    public final Button buttonFlightSearchSubmit;

    public FlightSearchFormBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tabOneWay = root.findViewById(R.id.tab_one_way);
        tabRoundTrip = root.findViewById(R.id.tab_round_trip);
        layoutAirportSelector = new FlightSearchAirportSelectorBinding(component, root.findViewById(R.id.layout_airport_selector));
        layoutFlightSearchDate = root.findViewById(R.id.layout_flight_search_date);
        textViewFlightSearchDepartDate = root.findViewById(R.id.text_view_flight_search_depart_date);
        imageViewFlightSearchForwardArrow = root.findViewById(R.id.image_view_flight_search_forward_arrow);
        textViewFlightSearchReturnDate = root.findViewById(R.id.text_view_flight_search_return_date);
        layoutTraveller = root.findViewById(R.id.layout_traveller);
        textViewAdultName = root.findViewById(R.id.text_view_adult_name);
        textViewTravelTypeDesc = root.findViewById(R.id.text_view_travel_type_desc);
        buttonFlightSearchSubmit = root.findViewById(R.id.button_flight_search_submit);
    }

    public static FlightSearchFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.flight_search_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FlightSearchFormBinding(null, root);
    }
}
