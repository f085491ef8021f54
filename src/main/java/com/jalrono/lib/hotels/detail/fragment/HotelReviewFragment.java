/*
 * Shows a hotel's TripAdvisor review summary from a TripAdvisorData object that newInstance puts
 * into the fragment arguments and onCreate reads back. After the layout is inflated, onViewCreated
 * looks up every view. It then either switches to the empty state or fills in the rating image,
 * review totals, ranking text, the user review list and the per-rating bars. The view-all and
 * write-review links open their URLs in another app through an ACTION_VIEW intent, after a network
 * check. The whole view fades in at the end in both cases.
 */
package com.jalrono.lib.hotels.detail.fragment;

import com.jalrono.lib.components.fragment.BaseFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.widget.NestedScrollView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.TripAdvisorData;
import com.jalrono.lib.hotels.common.util.AnimationUtils;
import com.jalrono.lib.hotels.detail.ui.TripAdvisorUserReviewAdapter;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * A {@link Fragment} subclass to show the reviews.
 */
public class HotelReviewFragment extends BaseFragment {

    private static final String TAG = HotelReviewFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the serialized TripAdvisorData and onCreate reads
     * it back.
     */
    private static final String KEY_TRIPADVISOR_DATA = "KEY_TRIPADVISOR_DATA";

    private TextView tvAverageRating;
    private TextView tvTotalReviews;
    private TextView tvRankingPercentage;
    private TextView tvRatingExcellentCount;
    private TextView tvRatingVeryGoodCount;
    private TextView tvRatingAverageCount;
    private TextView tvRatingPoorCount;
    private TextView tvRatingBadCount;
    private ProgressBar pbRatingExcellent;
    private ProgressBar pbRatingVeryGood;
    private ProgressBar pbRatingAverage;
    private ProgressBar pbRatingPoor;
    private ProgressBar pbRatingBad;

    private ImageView ivTripadvisorRatingImage;
    private CardView cvUserReviews;
    private TextView tvNoReviews;
    private NestedScrollView nsvContainer;
    private TextView tvWriteReview;

    /**
     * Set once in onCreate from the arguments. It may be null, which onViewCreated treats the same
     * as having no reviews.
     */
    private TripAdvisorData tripAdvisorData;

    public HotelReviewFragment() {
    }

    /**
     * The data goes through the arguments bundle so the platform can restore it when it recreates
     * the fragment. For that reason TripAdvisorData has to be Serializable.
     */
    public static HotelReviewFragment newInstance(TripAdvisorData tripAdvisorData) {

        Bundle args = new Bundle();
        args.putSerializable(KEY_TRIPADVISOR_DATA, tripAdvisorData);
        HotelReviewFragment frag = new HotelReviewFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance, since getArguments() returns null when none were
        // given.
        tripAdvisorData = (TripAdvisorData) getArguments().getSerializable(KEY_TRIPADVISOR_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hot_fragment_hotel_review, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvAverageRating = (TextView) view.findViewById(R.id.tv_average_rating);
        tvTotalReviews = (TextView) view.findViewById(R.id.tv_total_reviews);
        tvRankingPercentage = (TextView) view.findViewById(R.id.tv_ranking_percentage);
        tvRatingExcellentCount = (TextView) view.findViewById(R.id.tv_rating_excellent_count);
        tvRatingVeryGoodCount = (TextView) view.findViewById(R.id.tv_rating_very_good_count);
        tvRatingAverageCount = (TextView) view.findViewById(R.id.tv_rating_average_count);
        tvRatingPoorCount = (TextView) view.findViewById(R.id.tv_rating_poor_count);
        tvRatingBadCount = (TextView) view.findViewById(R.id.tv_rating_bad_count);
        pbRatingExcellent = (ProgressBar) view.findViewById(R.id.pb_rating_excellent);
        pbRatingVeryGood = (ProgressBar) view.findViewById(R.id.pb_rating_very_good);
        pbRatingAverage = (ProgressBar) view.findViewById(R.id.pb_rating_average);
        pbRatingPoor = (ProgressBar) view.findViewById(R.id.pb_rating_poor);
        pbRatingBad = (ProgressBar) view.findViewById(R.id.pb_rating_bad);
        ivTripadvisorRatingImage = (ImageView) view.findViewById(R.id.iv_tripadvisor_rating_image);
        cvUserReviews = (CardView) view.findViewById(R.id.cv_user_reviews);
        tvNoReviews = (TextView) view.findViewById(R.id.tv_no_reviews);
        nsvContainer = (NestedScrollView) view.findViewById(R.id.nsv_container);
        tvWriteReview = (TextView) view.findViewById(R.id.tv_htl_review_write_review);

        // A zero review count also takes the empty path, which keeps the percentage division in
        // initRatingView from ever dividing by zero. In the empty case the scroll container is
        // hidden, so the rating views are left unset.
        if (tripAdvisorData == null || tripAdvisorData.getReviewCount() == 0) {
            showEmptyStateView();
        }
        else {
            // Picasso fetches the rating badge for the numeric rating asynchronously and sets it
            // into the image view when it arrives.
            Picasso.with(getActivity())
                    .load(UrlBuilder.getTripAdvisorRatingImageUrl(tripAdvisorData.getRating()))
                    .into(ivTripadvisorRatingImage);
            // The review count fills a format placeholder in the summary string resource.
            tvTotalReviews.setText(getString(R.string.hot_tripadvisor_review_summary_text, tripAdvisorData.getReviewCount()));
            tvRankingPercentage.setText(tripAdvisorData.getRankingInfo());

            setUserReviewsView(view);

            initRatingView();

        }

        AnimationUtils.startViewFadeInAnimation(view);
    }

    /**
     * With at least one user review, shows the reviews in a list and wires the view-all and
     * write-review links. Each link is hidden when its URL is null or empty. With a null or empty
     * review list, the whole user reviews card is hidden and neither link gets a listener.
     */
    private void setUserReviewsView(View view) {
        if (tripAdvisorData.getTripAdvisorReviews() != null && !tripAdvisorData.getTripAdvisorReviews().isEmpty()) {

            final LinearLayout layoutViewAll = (LinearLayout) view.findViewById(R.id.ll_user_review_view_all);
            RecyclerView rvUserReviews = (RecyclerView) view.findViewById(R.id.rv_user_reviews);
            rvUserReviews.setFocusableInTouchMode(false);
            // Vertical scrolling is turned off on the list so scroll gestures are handled by the
            // enclosing NestedScrollView instead.
            rvUserReviews.setLayoutManager(new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            rvUserReviews.setAdapter(new TripAdvisorUserReviewAdapter(getContext(), tripAdvisorData.getTripAdvisorReviews()));

            // TextUtils.isEmpty is true for both null and the empty string, so either one hides
            // the row instead of attaching a click listener.
            if (TextUtils.isEmpty(tripAdvisorData.getAllReviewsUrl())) {
                layoutViewAll.setVisibility(View.GONE);
            }
            else {
                layoutViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read again from the same data object at click time.
                        showReviews(tripAdvisorData.getAllReviewsUrl());
                    }
                });
            }

            if (TextUtils.isEmpty(tripAdvisorData.getWriteReviewPageUrl())) {
                tvWriteReview.setVisibility(View.GONE);
            }
            else {
                tvWriteReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitReview(tripAdvisorData.getWriteReviewPageUrl());
                    }
                });
            }
        }
        else {
            cvUserReviews.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network connection, shows the no-network message and opens nothing. Otherwise it
     * fires an ACTION_VIEW intent for the URL. If no installed app can handle the intent, the
     * ActivityNotFoundException is logged to Crashlytics and the fragment carries on.
     */
    private void showReviews(String reviewUrl) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            FeedbackUtils.showNoNetworkMessage(getActivity());
        }
        else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(reviewUrl));
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                com.crashlytics.android.Crashlytics.logException(e);
            }
        }
    }

    /**
     * Same network check and ACTION_VIEW flow as showReviews, applied to the write-review page
     * URL.
     */
    private void submitReview(String submitReviewUrl) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            FeedbackUtils.showNoNetworkMessage(getActivity());
        }
        else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(submitReviewUrl));
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                com.crashlytics.android.Crashlytics.logException(e);
            }
        }
    }

    /**
     * The loop maps count index 0 to the bad row and on up through index 4 to excellent, so at
     * least five counts are expected. Each bar's progress is that rating's share of all reviews as
     * a whole-number percentage, truncated by integer division. For example, 7 out of 20 gives 100
     * * 7 / 20 = 35, and 1 out of 3 gives 33. Multiplying before dividing matters, because 7 / 20
     * alone would already be 0.
     */
    private void initRatingView() {
        for (int ratingIndex = 0; ratingIndex < 5; ratingIndex++) {
            int ratingCount = tripAdvisorData.getRatingBasedCounts().get(ratingIndex);
            switch (ratingIndex) {
                case 0:
                    tvRatingBadCount.setText(String.valueOf(ratingCount));
                    pbRatingBad.setProgress(100 * ratingCount / tripAdvisorData.getReviewCount());
                    break;
                case 1:
                    tvRatingPoorCount.setText(String.valueOf(ratingCount));
                    pbRatingPoor.setProgress(100 * ratingCount / tripAdvisorData.getReviewCount());
                    break;
                case 2:
                    tvRatingAverageCount.setText(String.valueOf(ratingCount));
                    pbRatingAverage.setProgress(100 * ratingCount / tripAdvisorData.getReviewCount());
                    break;
                case 3:
                    tvRatingVeryGoodCount.setText(String.valueOf(ratingCount));
                    pbRatingVeryGood.setProgress(100 * ratingCount / tripAdvisorData.getReviewCount());
                    break;
                case 4:
                    tvRatingExcellentCount.setText(String.valueOf(ratingCount));
                    pbRatingExcellent.setProgress(100 * ratingCount / tripAdvisorData.getReviewCount());
                    break;
            }
        }

        // Locale.US keeps a dot as the decimal separator whatever the device locale is. One
        // decimal place turns a rating of 3.76 into "3.8".
        tvAverageRating.setText(String.format(Locale.US, "%.1f", tripAdvisorData.getRating()));
    }


    /**
     * Replaces the whole scrollable content with the no-reviews message.
     */
    private void showEmptyStateView() {
        tvNoReviews.setVisibility(View.VISIBLE);
        nsvContainer.setVisibility(View.GONE);
    }
}
