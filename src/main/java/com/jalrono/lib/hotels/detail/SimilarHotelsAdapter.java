/*
 * Shows a list of hotels as cards in a RecyclerView, each with a photo, name, locality or address,
 * lowest price, TripAdvisor rating image and star rating. Taps on a card are reported with its
 * Hotel through Callback.
 */
package com.jalrono.lib.hotels.detail;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class SimilarHotelsAdapter extends RecyclerView.Adapter<SimilarHotelsAdapter.ViewHolder> {

	private List<Hotel> hotelList;
	private Callback callback;
	private Context context;

	public SimilarHotelsAdapter(Context context, List<Hotel> hotelList, Callback callback) {
		this.hotelList = hotelList;
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Only swaps the list reference; the RecyclerView refreshes only after the adapter is notified
	 * of the change.
	 */
	public void setHotelList(List<Hotel> hotelResultList) {
		this.hotelList = hotelResultList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.htl_similar_hotels_items, viewGroup, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {

		final Hotel hotel = hotelList.get(i);
		// The image is loaded by hotel id at LARGE size, and the same placeholder shows both while
		// loading and on failure.
		Picasso.with(context).load(ImageUtils.getImageUrl(hotel.getId(), ImageUtils.Transform.LARGE))
				.placeholder(R.drawable.pnr_placeholder_trip_portrait)
				.error(R.drawable.pnr_placeholder_trip_portrait).into(viewHolder.ivHotelImage);

		viewHolder.tvName.setText(hotel.getName());
		if (StringUtils.isNotEmpty(hotel.getLocality())) {
			viewHolder.tvLocality.setText(hotel.getLocality());
		} else {
			viewHolder.tvLocality.setText(hotel.getAddress());
		}

		// The check looks only at the first provider, but the displayed amount is
		// hotel.getMinPrice(). With Locale.ENGLISH and %d, 2499 becomes "₹2499" with no grouping
		// separators. INVISIBLE keeps the card's layout the same height whether or not a price is
		// shown.
		if (hotel.hasProviders() && hotel.getProviders().get(0).getMinRoomPrice() != null) {
			viewHolder.tvPrice.setText(String.format(Locale.ENGLISH, "\u20b9%d", hotel.getMinPrice()));
			viewHolder.tvPrice.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvPrice.setVisibility(View.INVISIBLE);
		}

		// A rating of 0 counts as no rating, so the logo is hidden.
		if (hotel.getTripAdvisorData() != null && hotel.getTripAdvisorData().getRating() != 0) {
			viewHolder.ivTripadvisorLogo.setVisibility(View.VISIBLE);
			Picasso.with(context).load(UrlBuilder.getTripAdvisorRatingImageUrl(hotel.getTripAdvisorData().getRating())).into(viewHolder.ivTripadvisorLogo);
		} else {
			viewHolder.ivTripadvisorLogo.setVisibility(View.INVISIBLE);
		}

		if (hotel.getStarRating() > 0) {
			viewHolder.ivStarRating.setVisibility(View.VISIBLE);
			// The star drawable picks its image by level, so a 4-star hotel sets level 4.
			viewHolder.ivStarRating.setImageLevel(hotel.getStarRating());
		} else {
			viewHolder.ivStarRating.setVisibility(View.INVISIBLE);
		}
		// The listener is set again on every bind so that a recycled view reports the hotel at its
		// current position, not the one it first showed.
		viewHolder.viewContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onItemClick(hotel);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// hotelList must be non-null; a null list passed to the constructor or setHotelList makes
		// this throw.
		return hotelList.size();
	}


	public interface Callback {
		void onItemClick(Hotel hotel);
	}

	/**
	 * Looks up its child views once per inflated layout so that each bind skips findViewById.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView tvName;
		public TextView tvLocality;
		public TextView tvPrice;
		public ImageView ivHotelImage;
		public ImageView ivStarRating;
		public ImageView ivTripadvisorLogo;
		public LinearLayout viewContainer;

		public ViewHolder(View v) {
			super(v);
			tvName = (TextView) v.findViewById(R.id.tv_similar_hotel_name);
			tvLocality = (TextView) v.findViewById(R.id.tv_similar_hotel_address);
			tvPrice = (TextView) v.findViewById(R.id.tv_similar_hotel_price);
			ivHotelImage = (ImageView) v.findViewById(R.id.iv_similar_hotel_background_Image);
			ivStarRating = (ImageView) v.findViewById(R.id.iv_similar_hotel_star_rating);
			ivTripadvisorLogo = (ImageView) v.findViewById(R.id.iv_similar_hotel_trip_advisor);
			viewContainer = (LinearLayout) v.findViewById(R.id.ll_similar_hotels_container);
		}
	}
}
