/*
 * Fills a promotion row view with one hotel's name, price, thumbnail, distance from a landmark and
 * star rating. The three-argument getResultRow inflates a fresh row and delegates to the
 * four-argument one. That overload looks up the child views in a ViewHolder and lets
 * populateViewHolder set each of them, so the row must contain all five ids getViewHolder uses.
 */
package com.jalrono.lib.hotels.common;

import com.jalrono.lib.utils.GeoUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

public class SmartPromotionHelper {
	/**
	 * Holds a row's child views; a new holder is built on every call and not stored on the view,
	 * so each call repeats the findViewById lookups.
	 */
	private static class ViewHolder{
		TextView tvHotelLocation;
		TextView tvHotelName;
		TextView tvHotelPrice;
		ImageView ivHotelImage;
		ImageView ivHotelStarRating;
	}
	
	public static View getResultRow(Context context, Hotel hotel, Landmark landmark){
		// Inflates with no parent view, so the new row is not attached anywhere until the caller
		// adds it.
		return getResultRow(context, LayoutInflater.from(context).inflate(R.layout.hot_smart_cross_promotion_row, null), hotel, landmark);
	}	

	public static View getResultRow(Context context, View resultRow, Hotel hotel, Landmark landmark){
		ViewHolder holder = getViewHolder(resultRow);

		populateViewHolder(context, holder, hotel, landmark);

		return resultRow;
	}

	private static void populateViewHolder(Context context, ViewHolder holder, Hotel hotel, Landmark landmark){
		if(StringUtils.isNotEmpty(hotel.getName())){
			holder.tvHotelName.setText(hotel.getName().toString());
		}else{
			holder.tvHotelName.setText(null);
		}

		// Price is shown only when positive, prefixed with the current currency symbol, so a
		// symbol "$" and a minimum price of 85 display "$85"; zero or less hides the view with
		// GONE.
		if(hotel.getMinPrice() > 0){
			holder.tvHotelPrice.setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol() + hotel.getMinPrice());
			holder.tvHotelPrice.setVisibility(View.VISIBLE);
		}else{
			holder.tvHotelPrice.setVisibility(View.GONE);
		}

		// Without an MId there is no image URL to build, so the placeholder is set directly; with
		// one, Picasso shows the same placeholder while loading and on error.
		if(hotel.getMId() != null){
			Picasso.with(context).load(ImageUtils.getEntityImageUrl(hotel.getMId(), ImageUtils.Transform.THUMB)).placeholder(R.drawable.pnr_placeholder_hotel_portrait).error(R.drawable.pnr_placeholder_hotel_portrait).into(holder.ivHotelImage);
		}else{
			holder.ivHotelImage.setImageResource(R.drawable.pnr_placeholder_hotel_portrait);
		}

		// A latitude or longitude of exactly zero is treated as missing; INVISIBLE rather than
		// GONE keeps the location line's space in the layout.
		if(hotel.getLatitude() != 0 && hotel.getLongitude() != 0){
			if(landmark != null){
				double distanceFromHotel = GeoUtils.getInstance(context).getDistance(landmark.getLatitude(), landmark.getLongitude(), hotel.getLatitude(), hotel.getLongitude());
				// Text is the formatted distance, then the GeoUtils unit, then "from" and the
				// landmark's name.
				holder.tvHotelLocation.setText(GeoUtils.getInstance(context).formatDistance(distanceFromHotel) + " " + GeoUtils.getInstance(context).getDistanceUnit() + " from " + landmark.getName());
				holder.tvHotelLocation.setVisibility(View.VISIBLE);
			}else{
				holder.tvHotelLocation.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.tvHotelLocation.setVisibility(View.INVISIBLE);
		}
		
		// The star count becomes the image level, so the drawable in that view picks its
		// appearance by level.
		holder.ivHotelStarRating.setImageLevel(hotel.getStarRating());
	}
	
	private static ViewHolder getViewHolder(View parentView){
		ViewHolder holder = new ViewHolder();
		
		holder.tvHotelName = (TextView)parentView.findViewById(R.id.tv_hotel_name);
		holder.tvHotelPrice = (TextView)parentView.findViewById(R.id.tv_hotel_price);
		holder.tvHotelLocation = (TextView)parentView.findViewById(R.id.tv_hotel_location);
		holder.ivHotelImage = (ImageView)parentView.findViewById(R.id.iv_hotel_image);
		holder.ivHotelStarRating = (ImageView)parentView.findViewById(R.id.iv_star_rating);
		
		return holder;
	}
}
