package com.jalrono.train.ixitrain.hotels;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.booking.entity.HotelBooking;
import com.jalrono.lib.hotels.booking.fragments.HotelBookingDetailFragment;
import com.jalrono.lib.hotels.booking.fragments.HotelBookingDetailsCoverFragment;
import com.jalrono.lib.hotels.booking.fragments.HotelBookingDetailsFooterFragment;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Shows one booking: a cover in fl_cover, details in R.id.fragment and, for upcoming bookings, a
 * footer. A cancellation is reported to the caller as an activity result.
 */
public class HotelBookingDetailActivity extends BaseAppCompatActivity implements
        HotelBookingDetailsCoverFragment.Callbacks {

    public static final String TAG = HotelBookingDetailActivity.class.getSimpleName();

    private NestedScrollView nestedScrollView;

    /**
     * The cover image is loaded when the detail fragment reports the booking. Both Picasso
     * callbacks are empty, so success and failure have no further effect.
     */
    private HotelBookingDetailFragment.Callbacks detailCallbacks = new HotelBookingDetailFragment.Callbacks() {

        @Override
        public void onCoverImageLoaded(HotelBooking booking) {
            ImageView coverImage = (ImageView) findViewById(R.id.iv_hotel_image);
            // A hotel with no image has no thumbnail: the placeholder stays.
            String image = booking.getJalronoImageFull(HotelBookingDetailActivity.this).getUrl();
            Picasso.with(HotelBookingDetailActivity.this)
                    .load(StringUtils.isEmpty(image) ? null : image).placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(coverImage, new Callback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_booking_detail);

        HotelBooking hotelBooking = (HotelBooking) getIntent().getSerializableExtra("KEY_BOOKING");
        ActionBar ab = getSupportActionBar();
        // The title is set only when both the action bar and the booking are present.
        if (ab != null && hotelBooking != null) {
            ab.setTitle(hotelBooking.getPresentationMessage());
        }

        // display image and basic booking details
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_cover, HotelBookingDetailsCoverFragment.newInstance(hotelBooking),
                            HotelBookingDetailsCoverFragment.TAG2).commit();
        }

        // display other booking details like room type and customer info
        HotelBookingDetailFragment fragment = (HotelBookingDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment);
        if (fragment == null) {
            fragment = HotelBookingDetailFragment.newInstance(hotelBooking);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
        fragment.setCallBack(detailCallbacks);

        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        // This is only the initial state. The layout listener below recomputes it on every layout
        // pass.
        nestedScrollView.setNestedScrollingEnabled(true);

        final AppBarLayout appBar = (AppBarLayout) findViewById(R.id.pnr_train_appbar);
        final FrameLayout fragmentFrame = (FrameLayout) findViewById(R.id.fragment);
        // Runs on every global layout, so the flag follows changes in content height. For example,
        // with a 1200px scroll view and a 300px app bar, 900px remain: 800px of content turns
        // nested scrolling off, and 1000px turns it on.
        fragmentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                new StringBuilder("nestedScrollView.getHeight() ").append(nestedScrollView.getHeight())
                        .append("\nappBar.getHeight(): ").append(appBar.getHeight())
                        .append("\nfragmentFrame.getHeight(): ").append(fragmentFrame.getHeight());
                // only scroll nested when the content is taller than the space below the app bar
                nestedScrollView.setNestedScrollingEnabled(((nestedScrollView.getHeight() - appBar.getHeight()) < fragmentFrame
                        .getHeight()));
            }
        });

        // The footer is added only for bookings that are not cancelled and whose check-in is today
        // or later.
        if(savedInstanceState == null && !hotelBooking.isCancelled()
                && !DateUtils.isBeforeToday(hotelBooking.getCheckIn())) {
            HotelBookingDetailsFooterFragment footerFragment = HotelBookingDetailsFooterFragment
                    .newInstance(hotelBooking);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer, footerFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * HotelMyBookingsActivity reads both extras when this result arrives for request code 100.
     * This is the only place this screen sets RESULT_OK.
     */
    @Override
    public void onBookingCancelled(String bookingId, boolean isCancelled) {
        Intent data = new Intent();
        data.putExtra("KEY_BOOKING_CANCELLED", isCancelled);
        data.putExtra("KEY_BOOKING_ID", bookingId);
        setResult(RESULT_OK, data);
        finish();
    }
}
