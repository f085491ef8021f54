/*
 * Shows one bus booking from the intent's itinerary on a collapsing-toolbar screen. The screen is
 * built from a cover fragment, a detail fragment and, for bookings still active, a footer fragment
 * whose callbacks this activity implements. Cancelling goes through a confirmation dialog to
 * CancelBusTicketActivity for a result; the returned itinerary replaces the held one, refreshes
 * the detail fragment and removes the footer once the booking is cancelled. Booking a return opens
 * the search form with the route reversed. Back either returns to the results screen or hands the
 * current itinerary back to the caller, depending on the intent's action.
 */
package com.jalrono.train.ixitrain.bus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.bus.booking.entity.BusBookingStatusEnum;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.fragment.BusBookingCoverFragment;
import com.jalrono.lib.bus.booking.fragment.BusBookingDetailFragment;
import com.jalrono.lib.bus.booking.fragment.BusBookingFooterFragment;
import com.jalrono.lib.bus.common.BusTrackingHelper;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.train.ixitrain.R;

import java.util.Calendar;

public class BusBookingDetailActivity extends BaseAppCompatActivity implements BusBookingFooterFragment.FooterActionListener {

    public static final String TAG = BusBookingDetailActivity.class.getSimpleName();
    private BusItinerary itinerary;
    private NestedScrollView nestedScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_booking_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        // Requires intent extras that carry a serialized itinerary; the toolbar title is built
        // from its origin and destination cities.
        itinerary = (BusItinerary) getIntent().getExtras().getSerializable("KEY_BUS_ITINERARY");

        TextView pnr_train_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        pnr_train_toolbar_title.setText(String.format(getString(R.string.to_bus), itinerary.getOriginCity(), itinerary.getDestinationCity()));

        BusBookingCoverFragment coverFragment = BusBookingCoverFragment.newInstance(itinerary);
        coverFragment.setListener(new BusBookingCoverFragment.ImageLoadListener() {
            @Override
            public void onImageLoaded(ImageView imageView) {
                // Expects the cover image to be a bitmap drawable. The vibrant colour picked from
                // it tints the collapsed toolbar, with the theme's primary colour as the fallback.
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                // ORing with 0xFF000000 forces full opacity, so a vibrant colour of 0x80336699
                // becomes 0xFF336699.
                int color = 0xFF000000 | androidx.palette.graphics.Palette.from(bitmap).generate().getVibrantColor(typedValue.data);
                CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
                collapsingToolbarLayout.setContentScrimColor(color);
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fl_cover, coverFragment, BusBookingCoverFragment.CANONICAL_NAME).commitAllowingStateLoss();

        BusBookingDetailFragment detailFragment = BusBookingDetailFragment.newInstance(itinerary);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, detailFragment, BusBookingDetailFragment.TAG).commitAllowingStateLoss();

        // The footer is added only for a booking that is not cancelled and whose arrival is still
        // after the current date. A past or cancelled trip gets no cancel or return actions.
        if (!itinerary.getBusBookingStatus().equals(BusBookingStatusEnum.CANCELLED) && itinerary.getArrivalTime().after(DateFormatter.getCurrentDate())) {
            BusBookingFooterFragment footerFragment = BusBookingFooterFragment.newInstance(itinerary);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer, footerFragment, BusBookingFooterFragment.CANONICAL_NAME).commitAllowingStateLoss();
        }

        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        // Nested scrolling starts off and is decided in the layout listener below, once heights
        // are known.
        nestedScrollView.setNestedScrollingEnabled(false);

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.pnr_train_appbar);
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fragment);
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Nested scrolling is enabled only when the detail content is taller than the
                // space left under the app bar; this is recomputed on every layout pass. With a
                // scroll view 1600 high, an app bar 600 high and content 1200 high, 1000 is less
                // than 1200, so it is enabled; content 800 high leaves it off.
                nestedScrollView.setNestedScrollingEnabled((nestedScrollView.getHeight() - appBarLayout.getHeight()) < frameLayout.getHeight());
            }
        });
    }

    @Override
    public void onCancelTicket(final BusItinerary itinerary) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getString(R.string.are_you_sure_cancel_msg));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), CancelBusTicketActivity.class);
                intent.putExtra("KEY_BUS_ITINERARY", itinerary);
                // NO_HISTORY keeps the cancel screen off the back stack once the user leaves it;
                // request code 100 is matched in onActivityResult.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
                startActivityForResult(intent, 100);
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBookReturn(BusItinerary itinerary) {
        BusSearchRequest request;
        {
            // Reverses the route and searches one day after the outbound departure, so a trip from
            // A to B leaving on the 10th yields a B-to-A search on the 11th.
            request = new BusSearchRequest(itinerary.getDestinationCity(), itinerary.getDestinationCityId(), itinerary.getOriginCity(), itinerary.getOriginCityId(),
                    DateFormatter.addToDate(itinerary.getDepartureTime(), Calendar.DATE, 1));
        }
        Intent intent = new Intent(this, BusSearchFormActivity.class);
        intent.putExtra("KEY_BUS_SEARCH_REQUEST", request);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful cancel result, data must carry the updated itinerary. It replaces the
        // held one so that a later Back returns the updated booking to the caller.
        if (resultCode == RESULT_OK && requestCode == 100) {
            BusBookingDetailFragment detailFragment = (BusBookingDetailFragment) getSupportFragmentManager()
                    .findFragmentByTag(BusBookingDetailFragment.TAG);
            itinerary = (BusItinerary) data.getSerializableExtra("KEY_BUS_ITINERARY");

            BusTrackingHelper.trackCancel(this, itinerary);

            if (detailFragment != null) {
                detailFragment.refreshItinerary(itinerary);
            }

            // A cancelled booking loses its footer, so the cancel and return actions are no longer
            // offered.
            if (itinerary.getBusBookingStatus().equals(BusBookingStatusEnum.CANCELLED)) {
                BusBookingFooterFragment footerFragment = (BusBookingFooterFragment) getSupportFragmentManager()
                        .findFragmentByTag(BusBookingFooterFragment.CANONICAL_NAME);
                if (footerFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(footerFragment).commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the confirmation screen, Back clears up to the results
        // screen. Otherwise the possibly updated itinerary is returned with RESULT_OK and this
        // screen finishes.
        if ("ACTION_BUS_CONFIRMATION".equalsIgnoreCase(getIntent().getAction())) {
            Intent intent = new Intent(BusBookingDetailActivity.this, BusResultActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("KEY_BUS_ITINERARY", itinerary);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
