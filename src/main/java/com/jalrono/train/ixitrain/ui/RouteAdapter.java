/*
 * Shows routes made of sub-routes as rows of the a2b_train_list_row layout, with combined travel
 * time, origin, destination, total price and the first via entry. getView inflates a row only when
 * nothing can be recycled, building a view holder that also applies the bold and regular fonts
 * once. bindRoute then fills the holder from the route at that position.
 */
package com.jalrono.train.ixitrain.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Route;
import com.jalrono.train.ixitrain.model.SubRoute;

import java.util.ArrayList;

public final class RouteAdapter extends ArrayAdapter<Route> {

	private Activity activity;

	private ArrayList<Route> routes;

	private Typeface regularFont;

	private Typeface boldFont;

	public RouteAdapter(Activity activity, int resource,
			ArrayList<Route> routes, Typeface boldFont, Typeface regularFont) {
		super(activity, resource, routes);
		this.activity = activity;
		this.routes = routes;
		this.regularFont = regularFont;
		this.boldFont = boldFont;
	}
	
	/**
	 * Always reports non-empty, so an AdapterView never switches to its empty view, even with no
	 * routes.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.a2b_train_list_row, parent, false);
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RouteViewHolder) convertView.getTag();
		}
		Route route = getItem(position);
		bindRoute(getContext(), route, viewHolder, position);
		return convertView;
	}

	private void bindRoute(Context context, Route route,
			RouteViewHolder viewHolder, int position) {

		// Each route needs at least two sub-routes: the origin comes from the first and the
		// destination from the second. Any later sub-routes do not affect the row.
		String origin = ((SubRoute) route.getSubRoutes().get(0)).getOriginName();
		String destination = ((SubRoute) route.getSubRoutes().get(1)).getDestinationName();
		long totalTime = ((SubRoute) route.getSubRoutes().get(0)).getTime()
				+ ((SubRoute) route.getSubRoutes().get(1)).getTime();
		// The total is split by 60 into hours and remainder, e.g. 95 + 50 = 145 gives "2 h25 m",
		// with no space between h and the remainder.
		String time = (totalTime / 60) + " h" + (totalTime % 60) + " m";

		viewHolder.timeText.setText(time);
		viewHolder.originText.setText(origin);
		viewHolder.destinationText.setText(destination);
		// The total price is turned into a string and placed into the price_sample_value format.
		viewHolder.priceText.setText(String.format(context.getResources()
				.getString(R.string.price_sample_value),
				String.valueOf(route.getTotalPrice())));

		// The via list must hold at least one entry, and its first element must be a CharSequence;
		// only that first entry is shown.
		CharSequence addlInfo = (CharSequence) route.getVia().get(0);
		viewHolder.viaText.setText(addlInfo);

	}

	private RouteViewHolder createViewHolder(View convertView) {
		RouteViewHolder viewHolder = new RouteViewHolder();
		viewHolder.modeText = (TextView) convertView
				.findViewById(R.id.modeTypes);
		// Fonts are set when the holder is made, so recycled rows keep them without re-applying.
		viewHolder.modeText.setTypeface(regularFont);
		viewHolder.timeText = (TextView) convertView
				.findViewById(R.id.timeTaken);
		viewHolder.timeText.setTypeface(boldFont);
		viewHolder.originText = (TextView) convertView
				.findViewById(R.id.originText);
		viewHolder.originText.setTypeface(regularFont);
		viewHolder.viaText = (TextView) convertView.findViewById(R.id.viaText);
		viewHolder.viaText.setTypeface(regularFont);
		viewHolder.destinationText = (TextView) convertView
				.findViewById(R.id.destinationText);
		viewHolder.destinationText.setTypeface(regularFont);
		viewHolder.priceText = (TextView) convertView
				.findViewById(R.id.priceText);
		viewHolder.priceText.setTypeface(boldFont);
		return viewHolder;
	}

	private final static class RouteViewHolder {
		TextView modeText;
		TextView timeText;
		TextView originText;
		TextView viaText;
		TextView destinationText;
		TextView priceText;

	}

}
