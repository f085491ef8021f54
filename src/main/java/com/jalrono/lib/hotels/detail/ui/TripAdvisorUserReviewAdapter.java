/*
 * Lists review entries in a RecyclerView, one inflated row each. onBindViewHolder hands each entry
 * to the holder, whose bind fills the title, user name, date and text. It then loads a rating
 * image from a URL that UrlBuilder builds from the rating value.
 */
package com.jalrono.lib.hotels.detail.ui;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.TripAdvisorReview;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TripAdvisorUserReviewAdapter
        extends RecyclerView.Adapter<TripAdvisorUserReviewAdapter.UserReviewViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never reached with
     * it.
     */
    private List<TripAdvisorReview> tripAdvisorReviewList;
    private Context context;

    public TripAdvisorUserReviewAdapter(Context context,
            List<TripAdvisorReview> tripAdvisorReviewList) {
        this.context = context;
        this.tripAdvisorReviewList = tripAdvisorReviewList;
    }

    @Override
    public UserReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hot_row_tripadvisor_user_review_list, parent, false);
        return new UserReviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UserReviewViewHolder holder, int position) {
        TripAdvisorReview review = tripAdvisorReviewList.get(position);
        holder.bind(review);
    }

    @Override
    public int getItemCount() {
        return tripAdvisorReviewList == null ? 0 : tripAdvisorReviewList.size();
    }

    /**
     * Non-static so that bind can use the adapter's context for Picasso.
     */
    class UserReviewViewHolder extends RecyclerView.ViewHolder {

        TextView tvReviewTitle;
        TextView tvUserName;
        TextView tvReviewDate;
        TextView tvReviewText;
        ImageView ivUserReviewRating;

        /**
         * Looks up all five views once per row view, so bind does no lookups when rows are
         * recycled.
         */
        UserReviewViewHolder(View itemView) {
            super(itemView);

            tvReviewTitle = (TextView)itemView.findViewById(R.id.tv_user_review_title);
            tvUserName = (TextView)itemView.findViewById(R.id.tv_user_review_user_name);
            tvReviewDate = (TextView)itemView.findViewById(R.id.tv_user_review_date);
            tvReviewText = (TextView)itemView.findViewById(R.id.tv_user_review_text);
            ivUserReviewRating = (ImageView)itemView.findViewById(R.id.iv_user_review_rating);
        }

        void bind(TripAdvisorReview tripAdvisorReview) {
            tvReviewTitle.setText(tripAdvisorReview.getReviewTitle());
            tvUserName.setText(tripAdvisorReview.getUserName());
            tvReviewDate.setText(tripAdvisorReview.getPublishDate());
            tvReviewText.setText(tripAdvisorReview.getReviewText());
            // The rating is boxed and may be null; it is converted to a double only to build the
            // image URL.
            if (tripAdvisorReview.getRating() != null) {
                Picasso.with(context).load(UrlBuilder.getTripAdvisorRatingImageUrl(
                        tripAdvisorReview.getRating().doubleValue())).into(ivUserReviewRating);
            } else {
                // Clearing the image keeps a recycled row from still showing the rating of the
                // review it was bound to before.
                ivUserReviewRating.setImageDrawable(null);
            }
        }
    }

}
