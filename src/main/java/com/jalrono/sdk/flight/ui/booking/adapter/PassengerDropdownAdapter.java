/*
 * Backs a passenger picker whose entries are either labeled flags or saved passenger profiles. The
 * closed view adds gender or child icons and text colors, while the drop-down rows show only the
 * text. A labeled flag that is enabled shows its name; a disabled one shows the layout's header
 * text instead. Removal goes through removePassenger, which matches profiles by id rather than by
 * object identity.
 */
package com.jalrono.sdk.flight.ui.booking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.entity.EntityBase;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.jalrono.sdk.flight.ui.FlightResources;

import java.util.List;

public final class PassengerDropdownAdapter extends ArrayAdapter {

	Context context;

	@Override
	public void remove(Object object) {
		// Every removal is routed through removePassenger, so only PassengerProfile items can be
		// removed this way; a labeled flag passed here is ignored.
		removePassenger((EntityBase) object);
	}

	public PassengerDropdownAdapter(Context context, int resource, List items) {
		super( context, resource, items );
		this.context = context;
	}

	public void removePassenger( EntityBase passenger ) {
		if( passenger instanceof PassengerProfile ) {
			// Scans the current items and removes the first profile whose id equals the given one.
			// A duplicate id later in the list stays.
			for( int i = 0; i < this.getCount(); i++ ) {
				if( this.getItem( i ) instanceof PassengerProfile ) {
					if( ((PassengerProfile)this.getItem( i ) ).getId() == ((PassengerProfile)passenger).getId() ) {
						super.remove( this.getItem( i ));
						return;
					}
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(FlightResources.Layout.ifl_flight_pax_dropdown_row, null);
		}

		EntityBase item = (EntityBase) getItem(position);
		TextView headerText = (TextView) view.findViewById(FlightResources.Id.tv_dropdown_row_header);
		TextView itemText = (TextView) view.findViewById(FlightResources.Id.tv_dropdown_row_item);

		ImageView iconMale = (ImageView) view.findViewById(FlightResources.Id.iv_row_icon_male);
		ImageView iconFemale = (ImageView) view.findViewById(FlightResources.Id.iv_row_icon_female);
		ImageView iconChild = (ImageView) view.findViewById(FlightResources.Id.iv_row_icon_child);
		// All three icons are hidden first because the row may be recycled from another passenger.
		// Labeled flags then keep all of them hidden.
		iconMale.setVisibility(View.GONE);
		iconFemale.setVisibility(View.GONE);
		iconChild.setVisibility(View.GONE);

		if (item instanceof EntityBase.LabeledFlag) {
			if (((EntityBase.LabeledFlag) item).isEnabled()) {
				itemText.setText(((EntityBase.LabeledFlag) item).getName());
				itemText.setVisibility(View.VISIBLE);
				itemText.setTextColor(androidx.core.content.ContextCompat.getColor(context, FlightResources.Color.ifl_ixibook_detail_page_hint));

				headerText.setVisibility(View.GONE);
			}
			else {
				itemText.setVisibility(View.GONE);
				headerText.setVisibility(View.VISIBLE);
			}
		}
		else if (item instanceof PassengerProfile) {
			itemText.setVisibility(View.VISIBLE);
			headerText.setVisibility(View.GONE);
			itemText.setTextColor(androidx.core.content.ContextCompat.getColor(context, FlightResources.Color.ifl_ixibook_detail_page_light));
			// Shows title, first and last name separated by spaces, such as "MR A B".
			itemText.setText(((PassengerProfile) item).getTitle() + " " + ((PassengerProfile) item).getFirstName() + " " + ((PassengerProfile) item).getLastName());

			// The icon follows the parsed title: MR shows the male icon, MS or MRS the female one,
			// MSTR or MISS the child one. Any other title shows no icon.
			if(PassengerProfile.Title.MR == PassengerProfile.Title.fromTitle(((PassengerProfile) item).getTitle())) {
				iconMale.setVisibility( View.VISIBLE );
			} else if( PassengerProfile.Title.MS == PassengerProfile.Title.fromTitle(((PassengerProfile) item).getTitle())
					|| PassengerProfile.Title.MRS == PassengerProfile.Title.fromTitle(((PassengerProfile) item).getTitle())  ) {
				iconFemale.setVisibility( View.VISIBLE );
			} else if( PassengerProfile.Title.MSTR == PassengerProfile.Title.fromTitle(((PassengerProfile) item).getTitle())
					|| PassengerProfile.Title.MISS == PassengerProfile.Title.fromTitle(((PassengerProfile) item).getTitle()) ) {
				iconChild.setVisibility( View.VISIBLE );
			}
		}

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(FlightResources.Layout.ifl_flight_pax_dropdown_row, null);
		}

		// Fills the same layout as getView but leaves icons and text colors as the layout or a
		// recycled row set them.
		EntityBase item = (EntityBase) getItem(position);
		TextView headerText = (TextView) view.findViewById(FlightResources.Id.tv_dropdown_row_header);
		TextView itemText = (TextView) view.findViewById(FlightResources.Id.tv_dropdown_row_item);
		if (item instanceof EntityBase.LabeledFlag) {
			if (((EntityBase.LabeledFlag) item).isEnabled()) {
				itemText.setText(((EntityBase.LabeledFlag) item).getName());
				itemText.setVisibility(View.VISIBLE);
				headerText.setVisibility(View.GONE);
			} else {
				itemText.setVisibility(View.GONE);
				headerText.setVisibility(View.VISIBLE);
			}
		}
		else if (item instanceof PassengerProfile) {
			itemText.setVisibility(View.VISIBLE);
			headerText.setVisibility(View.GONE);
			itemText.setText(((PassengerProfile) item).getTitle() + " " + ((PassengerProfile) item).getFirstName() + " " + ((PassengerProfile) item).getLastName());
		}
		return view;
	}
}
