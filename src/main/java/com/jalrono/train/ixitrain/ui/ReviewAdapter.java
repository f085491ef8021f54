/*
 * Binds each Review to a reusable ugc_row list row, keeping the row's child views in a holder
 * stored in its default tag. Each bind fills the user picture through Picasso, the name, a rating
 * image, a reformatted date and the text, and stores the reviewer's user id under R.id.res_id. The
 * row's thumbs-up button passes its review back to the host activity when that is a
 * TrainReviewListActivity or a StationReviewListActivity.
 */
package com.jalrono.train.ixitrain.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.StationReviewListActivity;
import com.jalrono.train.ixitrain.TrainReviewListActivity;
import com.jalrono.train.ixitrain.model.Review;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class ReviewAdapter extends ArrayAdapter<Review> {

	/**
	 * Holds one row's child views so that a recycled row skips the findViewById lookups.
	 */
	static final class ReviewViewHolder {
		ImageView userImage;
		TextView userName;
		ImageView userRate;
		TextView reviewDate;
		TextView reviewText;
	}
	
	/**
	 * Applied to the name, date and text views of every row, whether new or recycled.
	 */
	private Typeface typeface;
	
	public ReviewAdapter(Activity context,
			List<Review> objects, Typeface typeface) {
		super(context, 0, objects);
		this.typeface = typeface;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Review review = getItem(position);
		ReviewViewHolder reviewViewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ugc_row, null);
			reviewViewHolder = new ReviewViewHolder();
			reviewViewHolder.userImage = (ImageView) convertView.findViewById(R.id.user_image);
			reviewViewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			reviewViewHolder.userRate = (ImageView) convertView.findViewById(R.id.user_review_rate);
			reviewViewHolder.reviewDate = (TextView) convertView.findViewById(R.id.review_date);
			reviewViewHolder.reviewText = (TextView) convertView.findViewById(R.id.review_txt);
			
			convertView.setTag(reviewViewHolder);
			convertView.setTag(R.id.res_id, review.getUserid());
		} else {
			reviewViewHolder = (ReviewViewHolder)convertView.getTag();
			// A recycled row still carries its previous review's user id, so it is overwritten for
			// the current review.
			convertView.setTag(R.id.res_id, review.getUserid());
		}

		if(review.getUserPic() != null && Build.VERSION.SDK_INT >= 9) {
			Picasso.with(getContext()).load(review.getUserPic()).placeholder(R.drawable.ic_nophoto).error(R.drawable.ic_nophoto).into(reviewViewHolder.userImage);
		} else {
			// On a recycled row, a load started for the previous review could still finish and
			// replace the placeholder with the wrong picture, so it is cancelled first.
			if(Build.VERSION.SDK_INT >= 9) {
				Picasso.with(getContext()).cancelRequest(reviewViewHolder.userImage);
			}
			reviewViewHolder.userImage.setImageResource(R.drawable.ic_nophoto);
		}
		
		reviewViewHolder.userName.setText(review.getUserName());
		reviewViewHolder.userName.setTypeface(typeface);
		// The image level is twice the rating, so a rating of 4 selects level 8.
		reviewViewHolder.userRate.setImageLevel(review.getOverallRating() * 2);
		// The stored date text is parsed with the pattern MMM dd yyyy and shown as dd/MM/yy.
		reviewViewHolder.reviewDate.setText(AppUtils.formatDate(AppUtils.parseDate("MMM dd yyyy", review.getReviewDate()), "dd/MM/yy"));
		reviewViewHolder.reviewDate.setTypeface(typeface);
		reviewViewHolder.reviewText.setText(review.getReviewText());
		reviewViewHolder.reviewText.setTypeface(typeface);

		final ImageButton thumbsImage = (ImageButton) convertView.findViewById(R.id.thumbs_up_image);
		// The row position is kept on the button so the click can find its review
		thumbsImage.setTag(position);
		thumbsImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any exception from reading the tag or from the activity callback is caught and
				// dropped, and a host of any other type gets no call.
				try {
					if(getContext() instanceof TrainReviewListActivity) {
						((TrainReviewListActivity)getContext()).onMarkReviewClicked(getItem(Integer.parseInt(v.getTag().toString())));
					} else if(getContext() instanceof StationReviewListActivity) {
						((StationReviewListActivity)getContext()).onMarkClicked(getItem(Integer.parseInt(v.getTag().toString())));
					}
				} catch(Exception e) {
				}
			}
		});
		
		return convertView;
	}
}
