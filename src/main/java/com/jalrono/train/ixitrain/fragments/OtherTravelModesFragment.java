/*
 * Hosts up to three child widgets (flights, cabs, bus), each shown or hidden by flags from
 * newInstance. Flights and bus are also turned off by their AppConfig switches. onCreateView
 * places each enabled widget in its container, reusing one found by tag, and sets the dividers
 * between them. It then asks OtherTravelModesHelper for widget data, and asks again on every
 * onResume. onTravelModesLoaded hands the data to the widgets.
 */
package com.jalrono.train.ixitrain.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrono.cabslib.widget.CabWidgetFragment;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.bus.BusWidgetFragment;
import com.jalrono.train.ixitrain.flights.FlightWidgetFragment;
import com.jalrono.train.ixitrain.model.OtherTravelModeWidgetData;
import com.jalrono.train.ixitrain.util.OtherTravelModesHelper;

public final class OtherTravelModesFragment extends Fragment implements OtherTravelModesHelper.TravelModesCallback {

	private static final String KEY_SHOW_FLIGHTS = "KEY_SHOW_FLIGHTS";
	
	private static final String KEY_SHOW_CABS = "KEY_SHOW_CABS";
	
	private static final String KEY_SHOW_BUS = "KEY_SHOW_BUS";
	
	/**
	 * These flags start from the arguments and are narrowed in onCreateView; onTravelModesLoaded
	 * then reads the narrowed values.
	 */
	private boolean showBus;

	private boolean showCabs;
	
	private boolean showFlights;

	private CabWidgetFragment cabsWidget;
	
	private FlightWidgetFragment flightsWidget;
	
	private BusWidgetFragment busWidget;

	public static OtherTravelModesFragment newInstance(boolean showFlights, boolean showCabs, boolean showBus) {
		OtherTravelModesFragment fragment = new OtherTravelModesFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_SHOW_FLIGHTS, showFlights);
		args.putBoolean(KEY_SHOW_CABS, showCabs);
		args.putBoolean(KEY_SHOW_BUS, showBus);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			showFlights = getArguments().getBoolean(KEY_SHOW_FLIGHTS);
			showBus = getArguments().getBoolean(KEY_SHOW_BUS);
			showCabs = getArguments().getBoolean(KEY_SHOW_CABS);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_other_travel_modes, container, false);
		
		// The remote switch defaults to true, so flights stay on unless config turns them off; the
		// narrowed value is stored back in the field.
		showFlights = showFlights && AppConfig.getBoolean("flights_enabled", Boolean.TRUE);
		if (showFlights) {
			view.findViewById(R.id.fl_flight_widget).setVisibility(View.VISIBLE);
			// Reusing the child found by tag keeps a recreated view from adding a second flight
			// widget to the container.
			flightsWidget = (FlightWidgetFragment) getChildFragmentManager().findFragmentByTag(FlightWidgetFragment.CLASS_NAME);
			if (flightsWidget == null) {
				flightsWidget = FlightWidgetFragment.newInstance();
				getChildFragmentManager().beginTransaction()
					.add(R.id.fl_flight_widget, flightsWidget, FlightWidgetFragment.CLASS_NAME)
					.commit();
			}
		} else {
			view.findViewById(R.id.fl_flight_widget).setVisibility(View.GONE);
		}
		
		// Cabs depend only on the argument flag; no AppConfig switch is checked.
		if (showCabs) {
			view.findViewById(R.id.ll_cab_widget_container).setVisibility(View.VISIBLE);
			cabsWidget = (CabWidgetFragment) getChildFragmentManager().findFragmentByTag(CabWidgetFragment.CANONICAL_NAME);
			if (cabsWidget == null) {
				cabsWidget = CabWidgetFragment.newInstance();
				getChildFragmentManager().beginTransaction()
					.add(R.id.fl_cab_widget, cabsWidget, CabWidgetFragment.CANONICAL_NAME)
					.commit();
			}
		} else {
			view.findViewById(R.id.ll_cab_widget_container).setVisibility(View.GONE);
		}
		
		showBus = showBus && AppConfig.getBoolean("redbus_enabled", Boolean.TRUE);
		if (showBus) {
			view.findViewById(R.id.ll_bus_widget_container).setVisibility(View.VISIBLE);
			busWidget = (BusWidgetFragment) getChildFragmentManager().findFragmentByTag(BusWidgetFragment.FRAGMENT_TAG);
			if (busWidget == null) {
				busWidget = BusWidgetFragment.newInstance();
				getChildFragmentManager().beginTransaction()
					.add(R.id.fl_bus_widget, busWidget, BusWidgetFragment.FRAGMENT_TAG)
					.commit();
			}
		} else {
			view.findViewById(R.id.ll_bus_widget_container).setVisibility(View.GONE);
		}
		
		// The bus divider shows only when flights and bus are both shown; the cab divider shows
		// when cabs appear with either other widget.
		if (showFlights && showBus) {
			view.findViewById(R.id.divider_bus).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.divider_bus).setVisibility(View.GONE);
		}
		
		if ((showFlights && showCabs) || (showBus && showCabs)) {
			view.findViewById(R.id.divider_cab).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.divider_cab).setVisibility(View.GONE);
		}
		
		// On a normal start this runs and then onResume runs too, so the helper is asked twice.
		OtherTravelModesHelper.getInstance().fetchTravelModes(this);
		
		return view;
	} 
	
	@Override
	public void onTravelModesLoaded(OtherTravelModeWidgetData flightModeWidegetData, OtherTravelModeWidgetData busModeWidgetData, OtherTravelModeWidgetData cabModeWidgetData) {
		// The callback can arrive after the fragment has left its activity, so it returns early
		// rather than touching widgets.
		if (getActivity() == null || isRemoving() || isDetached() || getActivity().isFinishing()) {
			return;
		}
		
		// Each widget gets data only if it is shown, was created, and its data is non-null; the
		// cab widget gets only its title and subtitle.
		if (showFlights && flightsWidget != null && flightModeWidegetData != null) {
			flightsWidget.bindData(flightModeWidegetData);
		}
		
		if (showBus && busWidget != null && busModeWidgetData != null) {
			busWidget.bindData(busModeWidgetData);
		}
		
		if (showCabs && cabsWidget != null && cabModeWidgetData != null) {
			cabsWidget.setTitles(cabModeWidgetData.getTitle(), cabModeWidgetData.getSubtitle());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Asks again on each resume so returning to the screen refreshes the widget data.
		OtherTravelModesHelper.getInstance().fetchTravelModes(this);
	}
}
