/*
 * Shows the summary of a finished cab booking passed in through the intent, and lets the rider
 * post a star rating with a comment. onCreate reads the Booking. initViews then fills the header
 * amount and the wait, distance and ride-time rows, and builds a collapsible fare breakup from the
 * booking's segments plus the trip's non-zero amounts, ending with a subtotal row. Tapping the
 * expand and collapse icons runs animateExpand and animateCollapse on the breakup container, which
 * swap the icons and the zig-zag colour between them. Submitting builds a CabReview, shows a
 * progress dialog and posts it through a loader whose callbacks dismiss the dialog and toast the
 * outcome.
 */
package com.jalrono.cabslib.booking;

import android.app.Dialog;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.cabslib.R;
import com.jalrono.cabslib.booking.loader.PostReviewLoader;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.Booking.FareBreakupSegment;
import com.jalrono.cabslib.booking.models.Booking.TripInfo;
import com.jalrono.cabslib.common.helpers.DialogUtils;
import com.jalrono.cabslib.search.models.CabReview;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FontUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RideSummaryActivity extends AppCompatActivity {
    public static final String TAG = RideSummaryActivity.class.getSimpleName();

    public static final String CANONICAL_NAME = RideSummaryActivity.class.getCanonicalName();

    /**
     * Set once in onCreate from the intent. initViews dereferences it with no null check, so the
     * intent must carry it.
     */
    private Booking booking;

    private TextView thanksText;

    private TextView driverNameText;

    private TextView payableAmountText;

    private TextView currencyText;

    private TextView waitTimeLabel;

    private TextView waitTimeValue;

    private TextView distanceLabel;

    private TextView distanceValue;

    private TextView fareDetailsLabel;

    private ImageView expandImage;

    private ImageView collapseImage;

    private LinearLayout fareDetailsContainer;

    private TextView submitText;

    private RatingBar ratingBar;

    private TextView feedbackLabel;

    private EditText commentEditText;

    private View lineView;

    private LinearLayout waitTimeLayout;

    private LinearLayout fareContainer;

    private LinearLayout rideTimeLayout;

    private TextView rideTimeValue;

    private View waitSeparatorView;

    private TextView tripFareInfoView;

    private ImageView cabProviderImage;

    private ImageView zigZagImage;

    // Review loader
    private final String reviewKey = "KEY_REVIEW";

    /**
     * The same id is used on every submit, so restartLoader replaces any earlier review request
     * instead of starting a second loader.
     */
    private final int loaderId = 1;

    /**
     * Created in the submit handler and dismissed in handleResult. It stays null until the first
     * submit.
     */
    private Dialog progressDialog;

    /**
     * Loader callbacks that carry one review post. onCreateLoader reads the CabReview from the
     * bundle under reviewKey, and the Boolean result says whether posting worked.
     */
    private LoaderManager.LoaderCallbacks<Boolean> reviewLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        private CabReview review;

        @Override
        public void onLoadFinished(Loader<Boolean> baseLoader, Boolean isSuccess) {
            handleResult(baseLoader, isSuccess);

        }

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            // args is the bundle built by the submit handler, which holds the review under
            // reviewKey.
            review = (CabReview) args.getSerializable(reviewKey);
            return new PostReviewLoader(RideSummaryActivity.this, review);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleResult(Loader<Boolean> baseLoader, Boolean isSuccess) {
            // The dialog is dismissed before either outcome is shown. Both toasts last 3500 ms. On
            // success the activity closes; on failure it stays open, so the rider can submit
            // again.
            DialogUtils.dismissSafely(progressDialog);

            if (isSuccess != null && isSuccess == Boolean.TRUE) {
                SuperToast.create(
                        RideSummaryActivity.this,
                        getResources().getString(R.string.review_posted_successfully),
                        3500,
                        Style.getStyle(2,
                                SuperToast.Animations.FLYIN)).show();
                finish();
            } else {
                SuperToast.create(RideSummaryActivity.this,
                        getResources().getString(R.string.some_problem_adding_review), 3500,
                        Style.getStyle(2,
                                SuperToast.Animations.FLYIN)).show();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Ride Summary");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        booking = (Booking) getIntent().getSerializableExtra("KEY_BOOKING");

        // Must run after setContentView and after booking is read, since it looks up views and
        // dereferences booking.
        initViews();

    }

    private void initViews() {
        thanksText = (TextView) findViewById(R.id.tv_thanks);
        thanksText.setTypeface(FontUtils.getRegularTypeface());

        driverNameText = (TextView) findViewById(R.id.tv_driver_name);
        driverNameText.setTypeface(FontUtils.getRegularTypeface());

        payableAmountText = (TextView) findViewById(R.id.tv_payable_amount);
        payableAmountText.setTypeface(FontUtils.getRegularTypeface());

        currencyText = (TextView) findViewById(R.id.tv_currency);
        currencyText.setTypeface(FontUtils.getRegularTypeface());

        waitTimeLabel = (TextView) findViewById(R.id.tv_wait_time_text);
        waitTimeLabel.setTypeface(FontUtils.getRegularTypeface());

        waitTimeValue = (TextView) findViewById(R.id.tv_wait_time_val);
        waitTimeValue.setTypeface(FontUtils.getRegularTypeface());

        distanceLabel = (TextView) findViewById(R.id.tv_distance_text);
        distanceLabel.setTypeface(FontUtils.getRegularTypeface());

        distanceValue = (TextView) findViewById(R.id.tv_distance_val);
        distanceValue.setTypeface(FontUtils.getRegularTypeface());

        fareDetailsLabel = (TextView) findViewById(R.id.tv_fare_details_text);
        fareDetailsLabel.setTypeface(FontUtils.getRegularTypeface());

        submitText = (TextView) findViewById(R.id.tv_submit);
        submitText.setTypeface(FontUtils.getRegularTypeface());

        feedbackLabel = (TextView) findViewById(R.id.tv_feedback_text);
        feedbackLabel.setTypeface(FontUtils.getRegularTypeface());

        tripFareInfoView = (TextView) findViewById(R.id.tv_trip_fare_info);

        cabProviderImage = (ImageView) findViewById(R.id.iv_cab_provider);

        expandImage = (ImageView) findViewById(R.id.iv_expand);

        collapseImage = (ImageView) findViewById(R.id.iv_collapse);

        zigZagImage = (ImageView) findViewById(R.id.iv_zig_zag_bottom);

        fareDetailsContainer = (LinearLayout) findViewById(R.id.ll_fare_details_container);

        waitTimeLayout = (LinearLayout) findViewById(R.id.ll_wait_time);

        ratingBar = (RatingBar) findViewById(R.id.rb_rating);

        commentEditText = (EditText) findViewById(R.id.et_comment);

        lineView = (View) findViewById(R.id.view_line);

        fareContainer = (LinearLayout) findViewById(R.id.ll_fare_container);

        rideTimeLayout = (LinearLayout) findViewById(R.id.ll_ride_time);

        rideTimeValue = (TextView) findViewById(R.id.tv_ride_time_value);

        waitSeparatorView = (View) findViewById(R.id.view_sep_ride_wait);

        // Builds the provider logo address from the base URL and the provider id. For provider id
        // 7, the path ends in /img/touch/providers/cab_provider_7.png.
        Picasso.with(this)
                .load(new StringBuilder(NetworkUtils.getBaseUrl()).append("/img/touch/providers/")
                        .append("cab_provider_").append(booking.getProviderId()).append(".png")
                        .toString()).into(cabProviderImage);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Submit is shown only while the rating is above zero, and it is hidden again if
                // the rating drops back to zero.
                if (rating > 0) {
                    submitText.setVisibility(View.VISIBLE);

                } else {
                    submitText.setVisibility(View.GONE);
                }
            }
        });

        expandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On expand the icons swap at once, but on collapse they swap only in the
                // animation's end listener.
                collapseImage.setVisibility(View.VISIBLE);
                expandImage.setVisibility(View.GONE);
                animateExpand(fareDetailsContainer);
                zigZagImage.setBackgroundColor(getResources()
                        .getColor(R.color.gray_medium_light));

            }
        });

        collapseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateCollapse(fareDetailsContainer);
            }
        });

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(RideSummaryActivity.this)) {
                    FeedbackUtils.showNoInternetMessage(RideSummaryActivity.this);

                } else {
                    // The float rating is truncated, so 3.5 stars becomes 3. That one value fills
                    // all four review scores below.
                    int rating = (int) ratingBar.getRating();
                    String comment = commentEditText.getText().toString();

                    CabReview review = new CabReview();
                    review.setProviderId((long) booking.getProviderId());
                    review.setProductId(booking.getProductType().getProductType());
                    review.setCleanliness(rating);
                    review.setDriver(rating);
                    review.setCar(rating);
                    review.setPunctuality(rating);
                    review.setReviewComments(comment);

                    // The dialog is not cancelable and is closed only by handleResult once the
                    // loader reports.
                    progressDialog = DialogUtils.showProgressDialog(RideSummaryActivity.this, "", false);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable(reviewKey, review);
                    // restartLoader discards any earlier result for loaderId, so a repeat tap
                    // posts the new review. forceLoad makes the loader start now.
                    getSupportLoaderManager().restartLoader(loaderId, bundle, reviewLoaderCallbacks)
                            .forceLoad();
                }
            }
        });

        // Formats with at most two decimals and no trailing zeros, so 245.5 prints as 245.5 and
        // 300.0 prints as 300.
        DecimalFormat decimalFormat = new DecimalFormat("###.##");

        // The currency symbol is always looked up for INR, whatever the booking.
        String curr = CurrencyUtils.getInstance().getCurrencySymbol("INR");


        if (StringUtils.isNotEmpty(booking.getDriverName())) {
            driverNameText.setText(booking.getDriverName());
        }


        // Segments come from the booking or start as an empty list. The trip amounts below are
        // appended to this same list, so they follow the booking's own segments.
        List<FareBreakupSegment> fareBreakupSegments = null;
        if (booking.getFareBreakup() == null) {
            fareBreakupSegments = new ArrayList<FareBreakupSegment>();
        } else {
            fareBreakupSegments = booking.getFareBreakup();
        }

        TripInfo tripInfo = booking.getTripInfo();
        if (tripInfo != null) {

            // When billing is off and a description exists, the description replaces the amount in
            // 16sp text and the currency view is left unset. Otherwise the amount comes from the
            // first available of display amount, payable amount and non-zero grand total. When
            // none exists, both views are hidden.
            if (!booking.getTripInfo().isBillingEnabled()
                    && StringUtils.isNotEmpty(booking.getTripInfo().getTripInfoDescription())) {

                payableAmountText.setText(booking.getTripInfo().getTripInfoDescription());
                payableAmountText.setTextSize(16);


            } else {
                if (StringUtils.isNotEmpty(tripInfo.getDisplayAmount())) {
                    // A display amount is shown as given, without setting the currency symbol;
                    // only the numeric branches set it.
                    payableAmountText.setText(tripInfo.getDisplayAmount());

                } else if (tripInfo.getPayableAmount() != null) {
                    currencyText.setText(curr);
                    payableAmountText.setText(decimalFormat.format(tripInfo.getPayableAmount()));
                } else if (booking.getGrandTotal() != null && booking.getGrandTotal() != 0) {
                    currencyText.setText(curr);
                    payableAmountText.setText(decimalFormat.format(booking.getGrandTotal()));
                } else {
                    currencyText.setVisibility(View.GONE);
                    payableAmountText.setVisibility(View.GONE);
                }
            }

            // A null wait time hides its whole row, while a null distance only leaves the distance
            // value unset.
            if (tripInfo.getWaitTime() != null) {
                waitTimeValue.setText(decimalFormat.format(tripInfo.getWaitTime().getValue())
                        + getResources().getString(R.string.space_min));

            } else {
                waitTimeLayout.setVisibility(View.GONE);
            }

            if (tripInfo.getDistance() != null) {
                distanceValue.setText(decimalFormat.format(tripInfo.getDistance().getValue())
                        + getResources().getString(R.string.space_km));
            }

            if (tripInfo.getRideTime() != null) {
                SimpleDateFormat format = new SimpleDateFormat("ss");
                // the ride time is a duration, so it must not be shifted by the local zone offset
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                long rideMillis = tripInfo.getRideTime().longValue();
                // Minutes come from integer division and seconds from the UTC "ss" pattern. For
                // example, 125000 ms gives 02 and 05, shown as "02.05 min". Minutes are not capped
                // at 59, so 3700000 ms gives "61.40 min".
                String time = String.format("%02d", rideMillis / 60000) + "."
                        + format.format(new Date(rideMillis));
                rideTimeValue.setText(time + " min");
                rideTimeLayout.setVisibility(View.VISIBLE);
                // The separator between the ride and wait rows follows the ride-time row's
                // visibility.
                waitSeparatorView.setVisibility(View.VISIBLE);

            } else {
                rideTimeLayout.setVisibility(View.GONE);
                waitSeparatorView.setVisibility(View.GONE);
            }

            // The fare container and its line show when at least one of wait time or distance
            // exists. Ride time alone does not keep them visible.
            if (tripInfo.getWaitTime() == null && tripInfo.getDistance() == null) {
                lineView.setVisibility(View.GONE);
                fareContainer.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
                fareContainer.setVisibility(View.VISIBLE);

            }

            // Each trip amount becomes a segment only when it is non-null and non-zero. The order
            // is total fare, advance, discount, payable amount, then convenience charge.
            if (tripInfo.getAmount() != null && tripInfo.getAmount() != 0) {
                fareBreakupSegments.add(new FareBreakupSegment(getResources().getString(
                        R.string.total_fare_sentence_case), tripInfo.getAmount()));
            }

            if (tripInfo.getAdvance() != null && tripInfo.getAdvance() != 0) {
                fareBreakupSegments.add(new FareBreakupSegment(getResources().getString(
                        R.string.advance), tripInfo.getAdvance()));
            }

            if (tripInfo.getDiscount() != null && tripInfo.getDiscount() != 0) {
                fareBreakupSegments.add(new FareBreakupSegment(getResources().getString(
                        R.string.discount), tripInfo.getDiscount()));
            }

            if (tripInfo.getPayableAmount() != null && tripInfo.getPayableAmount() != 0) {
                fareBreakupSegments.add(new FareBreakupSegment(getResources().getString(
                        R.string.payable_amount), tripInfo.getPayableAmount()));
            }

            if (tripInfo.getConvienceCharge() != null && tripInfo.getConvienceCharge() != 0) {
                fareBreakupSegments.add(new FareBreakupSegment("Convenience Charge", tripInfo
                        .getConvienceCharge()));
            }
        }

        // The expand icon depends only on the list being non-empty. The loop below still skips
        // segments with empty text or a null value, so the icon can show over a breakup that holds
        // only the subtotal.
        if (fareBreakupSegments.isEmpty()) {
            expandImage.setVisibility(View.GONE);
        } else {
            expandImage.setVisibility(View.VISIBLE);

        }

        for (FareBreakupSegment fareBreakupSegment : fareBreakupSegments) {

            if (StringUtils.isNotEmpty(fareBreakupSegment.getDisplayText())
                    && fareBreakupSegment.getValue() != null) {
                LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.layout_fare_breakup, null, false);

                TextView displayText = (TextView) linearLayout.findViewById(R.id.tv_display_text);
                displayText.setTypeface(FontUtils.getRegularTypeface());
                displayText.setText(fareBreakupSegment.getDisplayText());

                TextView valueText = (TextView) linearLayout.findViewById(R.id.tv_value);
                valueText.setTypeface(FontUtils.getRegularTypeface());
                valueText.setText(curr + " " + decimalFormat.format(fareBreakupSegment.getValue()));

                fareDetailsContainer.addView(linearLayout);
            }

        }

        // This divider is added even when the loop added no segment rows.
        fareDetailsContainer.addView(createDivider(15, 20, 15, 10));

        // The subtotal row reuses the segment layout in bold. Its value starts cleared, so the
        // emptiness check below decides whether the row is added.
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_fare_breakup, null, false);

        TextView displayText = (TextView) linearLayout.findViewById(R.id.tv_display_text);
        displayText.setTypeface(FontUtils.getBoldTypeface());
        displayText.setText(getString(R.string.subtotal));

        TextView valueTextView = (TextView) linearLayout.findViewById(R.id.tv_value);
        valueTextView.setTypeface(FontUtils.getBoldTypeface());

        valueTextView.setText(null);

        // The subtotal takes the display amount first, then a non-zero payable amount, then a
        // non-zero grand total. Unlike the header, a zero payable amount here falls through to the
        // grand total.
        if (tripInfo != null && StringUtils.isNotEmpty(tripInfo.getDisplayAmount())) {
            valueTextView.setText(tripInfo.getDisplayAmount());
        } else if (tripInfo != null && tripInfo.getPayableAmount() != null
                && tripInfo.getPayableAmount() != 0) {
            valueTextView.setText(curr + " " + decimalFormat.format(tripInfo.getPayableAmount()));
        } else if (booking.getGrandTotal() != null && booking.getGrandTotal() != 0) {
            valueTextView.setText(curr + " " + decimalFormat.format(booking.getGrandTotal()));
        }

        // The subtotal row and its closing divider are added only when one of the sources above
        // set text.
        if (!TextUtils.isEmpty(valueTextView.getText())) {
            fareDetailsContainer.addView(linearLayout);

            fareDetailsContainer.addView(createDivider(15, 10, 15, 20));
        }
    }

    /**
     * Builds a full-width, 1 px high line in the medium gray colour, with each margin given in dp
     * and converted to pixels. The fare breakup uses 15 dp sides with a 20/10 or 10/20 top and
     * bottom.
     */
    private View createDivider(int leftMargin, int topMargin, int rightMargin, int bottonMargin) {
        View view = new View(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(FeedbackUtils.dpToPx(this, leftMargin),
                FeedbackUtils.dpToPx(this, topMargin), FeedbackUtils.dpToPx(this, rightMargin),
                FeedbackUtils.dpToPx(this, bottonMargin));
        view.setBackgroundColor(getResources().getColor(R.color.gray_medium));
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Grows the view from 1 px to its measured height, then leaves its height at WRAP_CONTENT.
     */
    private void animateExpand(View view) {
        view.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int height = view.getMeasuredHeight();
        // Height is set to 1 before the view becomes visible, so the first frame does not show it
        // at full size.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // Earlier frames use a fraction of the measured height, so t = 0.5 on a 300 px
                // height gives 150. The last frame switches to WRAP_CONTENT, so the container can
                // still resize with its content after the animation.
                view.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (height * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // two milliseconds per dp of height
        int durationMillis = (int) (height * 2 / view.getContext().getResources()
                .getDisplayMetrics().density);
        // For example, 300 px on a density-2 screen is 150 dp, so the duration is 300 * 2 / 2 =
        // 300 ms.
        animation.setDuration(durationMillis);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view from its last measured height to zero and hides it on the final frame. The
     * end listener then restores the icons and the zig-zag colour.
     */
    private void animateCollapse(View view) {
        // Uses the height from the last measure or layout pass, such as animateExpand's measure,
        // rather than measuring again.
        final int height = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                if (interpolatedTime == 1) {
                    // On the final frame the view is hidden instead of being set to height 0, so
                    // its layout height keeps the last fractional value. animateExpand resets the
                    // height before the next expand.
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // two milliseconds per dp of height
        int durationMillis = (int) (height * 2 / view.getContext().getResources()
                .getDisplayMetrics().density);
        animation.setDuration(durationMillis);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icons swap only here, so the collapse icon stays visible for the whole
                // collapse animation.
                collapseImage.setVisibility(View.GONE);
                expandImage.setVisibility(View.VISIBLE);
                zigZagImage.setBackgroundColor(getResources().getColor(R.color.gray_lightest));

            }
        });
        view.startAnimation(animation);
    }
}
