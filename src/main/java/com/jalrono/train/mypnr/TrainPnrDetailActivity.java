/*
 * Shows one train booking, read as a serialized itinerary from the launching intent, inside a
 * collapsing app bar layout. onCreate titles the toolbar with the PNR, adds cover, detail, footer,
 * banner ad and other-travel-modes fragments into fixed containers, and links the detail and
 * footer fragments back here through callback objects. Each navigation callback from those
 * fragments checks connectivity before it starts a follow-up screen, passing the itinerary or a
 * value taken from it as an extra. The detail fragment also reports a cover image id, which the
 * activity loads and uses to tint the toolbar scrim.
 */
package com.jalrono.train.mypnr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.widget.CabWidgetFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.fragment.TrainPnrDetailCoverFragment;
import com.jalrono.mypnrlib.fragment.TrainPnrDetailFooterFragment;
import com.jalrono.mypnrlib.fragment.TrainPnrDetailFragment;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.jalrono.train.ixitrain.CoachCompositionActvity;
import com.jalrono.train.ixitrain.RefundCalculatorDetailActivity;
import com.jalrono.train.ixitrain.RunningStatusActivity;
import com.jalrono.train.ixitrain.TrainPntTrendsActivity;
import com.jalrono.train.ixitrain.cabs.CabResultsActivity;
import com.jalrono.train.ixitrain.cabs.RideTrackingActivity;
import com.jalrono.train.ixitrain.fragments.OtherTravelModesFragment;
import com.jalrono.train.ixitrain.rating.RatingUtils;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusActivity;
import com.jalrono.train.ixitrain.trainstatus.util.TrainStatusUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the cab widget listener, so cab booking and ride tracking requests arrive in
 * onBookCab and onTrackRide.
 */
public class TrainPnrDetailActivity extends BaseAppCompatActivity implements CabWidgetFragment.CabWidgetListener {

    public static final String TAG = TrainPnrDetailActivity.class.getSimpleName();

    /**
     * Kept as a field so the global layout listener can switch nested scrolling on and off after
     * each layout pass.
     */
    private NestedScrollView nestedScrollView;

    /**
     * Made visible in onCreate; a tap hands sharing to the detail fragment.
     */
    private FloatingActionButton shareFloatingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.jalrono.train.ixitrain.R.layout.activity_train_pnr_detail);
        // The same extra key is read again in onBookCab, so this intent extra is the itinerary's
        // only source for the activity.
        TrainItinerary trainItinerary = (TrainItinerary) getIntent().getSerializableExtra("com.jalrono.mypnr.TRIP");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The built-in title is hidden because a separate TextView in the toolbar shows the
            // PNR, and it is set only when an itinerary arrived.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        if (trainItinerary != null) {
            ((TextView) findViewById(com.jalrono.lib.hotels.R.id.tv_toolbar_title)).setText(trainItinerary.getPnr());
        }

        // Each fragment goes in its own transaction; commit runs later, so none of these fragment
        // views exist yet while onCreate continues.
        getSupportFragmentManager().beginTransaction().add(com.jalrono.train.ixitrain.R.id.fl_cover, TrainPnrDetailCoverFragment
                .newInstance(trainItinerary), TrainPnrDetailCoverFragment.TAG2).commit();

        final TrainPnrDetailFragment detailFragment = TrainPnrDetailFragment.newInstance(trainItinerary);
        // The callbacks field is set by its initializer before onCreate runs, so the fragment gets
        // a non-null listener here.
        detailFragment.setCallbacks(callbacks);
        getSupportFragmentManager().beginTransaction()
                .add(com.jalrono.train.ixitrain.R.id.fragment, detailFragment).commit();

        shareFloatingButton = (FloatingActionButton) findViewById(com.jalrono.train.ixitrain.R.id.iv_share_floating);
        shareFloatingButton.setVisibility(View.VISIBLE);
        shareFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail fragment builds the share content; the activity only passes itself as
                // the context.
                detailFragment.sharePNR(TrainPnrDetailActivity.this);
            }
        });

        TrainPnrDetailFooterFragment footerFragment = TrainPnrDetailFooterFragment.newInstance(trainItinerary);
        footerFragment.setCallbacks(new TrainPnrDetailFooterFragment.Callbacks() {
            @Override
            public void onCoachPositionClicked(TrainItinerary itinerary) {
                // When offline, a no-network message is shown and no screen is opened.
                if (NetworkUtils.isConnected(TrainPnrDetailActivity.this)) {
                    Intent intent = new Intent(TrainPnrDetailActivity.this, CoachCompositionActvity.class);
                    intent.putExtra("KEY_TRAIN_NUMBER", itinerary.getTrainNumber());
                    intent.putExtra("KEY_STATION_CODE", itinerary.getBoardingStationCode());
                    startActivity(intent);
                } else {
                    AppUtils.showNoNetworkMessage(TrainPnrDetailActivity.this);
                }
            }

            @Override
            public void onRunningStatusClicked(TrainItinerary itinerary) {
                if (NetworkUtils.isConnected(TrainPnrDetailActivity.this)) {
                    Intent intent;
                    // A mode flag picks between two running-status screens, both started with the
                    // same action: with the mode off, TrainStatusActivity gets the itinerary under
                    // KEY_TRAIN_ITENARY and an analytics event tagged with the train number is
                    // sent; with it on, RunningStatusActivity gets it under KEY_ITINERARY.
                    if (!TrainStatusUtils.isMntesModeEnabled(TrainPnrDetailActivity.this)) {
                        intent = new Intent(TrainPnrDetailActivity.this, TrainStatusActivity.class);
                        intent.setAction("ACTION_RUNNING_STATUS_FROM_ITINERARY");
                        intent.putExtra("KEY_TRAIN_ITENARY", itinerary);
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),TrainPnrDetailActivity.this.getClass().getSimpleName(),"open_train_status_result_new","train",itinerary.getTrainNumber());
                    } else {
                        intent = new Intent(TrainPnrDetailActivity.this, RunningStatusActivity.class);
                        intent.setAction("ACTION_RUNNING_STATUS_FROM_ITINERARY");
                        intent.putExtra("KEY_ITINERARY", itinerary);
                    }
                    startActivity(intent);
                }else {
                    AppUtils.showNoNetworkMessage(TrainPnrDetailActivity.this);
                }
            }
        });

        getSupportFragmentManager().beginTransaction()
                .add(com.jalrono.train.ixitrain.R.id.fl_footer, footerFragment, TrainPnrDetailFooterFragment.TAG2).commit();

        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view);
        // Nested scrolling starts off; the layout listener below turns it on once the real heights
        // are known.
        nestedScrollView.setNestedScrollingEnabled(false);

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(com.jalrono.train.ixitrain.R.id.pnr_train_appbar);

        // Only let the scroll view scroll nested when the content is taller than the space below the app bar
        final FrameLayout fragmentContainer = (FrameLayout) findViewById(com.jalrono.train.ixitrain.R.id.fragment);
        fragmentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Space below the app bar is compared with the content height, e.g. scroll view
                // 1800 px minus app bar 600 px leaves 1200 px; content of 1500 px gives true, so
                // scrolling drives the collapsing bar, while 1000 px gives false. The listener
                // stays registered, so this is recomputed on every layout pass.
                nestedScrollView.setNestedScrollingEnabled(nestedScrollView.getHeight()
                        - appBarLayout.getHeight() < fragmentContainer.getHeight());
            }
        });

        // Targeting key-values handed to the banner ad fragment.
        Map<String, String> properties = new HashMap<>();
        if (StringUtils.isNotBlank(trainItinerary.getTrainBoardCity())) {
            properties.put("origin", trainItinerary.getTrainDestCity());
        }
        if (StringUtils.isNotBlank(trainItinerary.getTrainEmbarkCity())) {
            properties.put("destination", trainItinerary.getTrainEmbarkCity());
        }
        // "true" only when the booking is neither confirmed nor canceled: unconfirmed and not
        // canceled gives "true", while a canceled booking gives "false" whatever its confirmation.
        properties.put("waitlisted", Boolean.toString(!trainItinerary.isConfirmed() && !trainItinerary.isCanceled()));

        BannerAdFragment.attachWithTargeting(getSupportFragmentManager(), com.jalrono.lib.hotels.R.id.fl_ad_container, BannerAdFragment.Size.BANNER, properties);
        getSupportFragmentManager().beginTransaction().add(com.jalrono.train.ixitrain.R.id.fl_uber_container, OtherTravelModesFragment.newInstance(false, true, false)).commit();

        // have we met the conditions for rating dialog
        if (RatingUtils.shouldShowRating(this) && trainItinerary.isConfirmed()) {
            // Records a pending rating request for PNR confirmation instead of showing a dialog
            // now, and only for confirmed bookings.
            RatingUtils.saveLateRatingState(this, true, RatingUtils.RatingFor.PNR_CONFIRMATION.name());
        }
    }

    /**
     * Receives events from the detail fragment; it is set up in a field initializer so it exists
     * before onCreate hands it over.
     */
    private TrainPnrDetailFragment.Callbacks callbacks = new TrainPnrDetailFragment.Callbacks() {
        @Override
        public void onCoverImageOidLoaded(String coverImageOid) {
            final ImageView imageView = (ImageView) findViewById(R.id.iv_destination);
            // A null or empty id skips the network and loads the placeholder straight into the
            // header image.
            if (StringUtils.isNotEmpty(coverImageOid)) {
                // The URL is the base URL, a fixed image path, the id and ".jpg", e.g. id "abc"
                // gives base + "/node_image/t_medium/entityId/abc.jpg".
                String coverUrl = NetworkUtils.getBaseUrl() + "/node_image/t_medium/entityId/"
                        + coverImageOid + ".jpg";
                Picasso.with(TrainPnrDetailActivity.this)
                		.load(coverUrl)
                		.placeholder(R.drawable.pnr_placeholder_trip_landscape)
                		.into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // On success the loaded drawable is read as a bitmap so a palette can be
                        // drawn from it.
                        Bitmap coverImgBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        TypedValue typedValue = new TypedValue();
                        // The theme's colorPrimary is resolved as the fallback colour.
                        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                        // getVibrantColor returns the fallback when the image yields no vibrant
                        // swatch, so the scrim always gets a colour.
                        int color = android.support.v7.graphics.Palette.generate(coverImgBitmap).getVibrantColor(typedValue.data);

                        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
                        collapsingToolbarLayout.setContentScrimColor(color);
                    }

                    // On failure the placeholder and the default scrim colour stay in place.
                    @Override
                    public void onError() {
                    }

                });
            } else {
                Picasso.with(TrainPnrDetailActivity.this).load(R.drawable.pnr_placeholder_trip_landscape).into(imageView);
            }
        }

        @Override
        public void onCancellationDetailsRequested(TrainItinerary itinerary) {
            if (NetworkUtils.isConnected(TrainPnrDetailActivity.this)) {
                // Opens the refund calculator in its from-itinerary mode with the whole itinerary.
                Intent intent = new Intent(TrainPnrDetailActivity.this, RefundCalculatorDetailActivity.class);
                intent.setAction("ACTION_LOAD_FROM_ITINERARY");
                intent.putExtra("KEY_ITINERARY", itinerary);
                startActivity(intent);
            } else {
                AppUtils.showNoNetworkMessage(TrainPnrDetailActivity.this);
            }
        }
        
        @Override
        public void onTrendsClick(TrainItinerary trainItinerary, TrainPax selectedPax) {
        	if (NetworkUtils.isConnected(TrainPnrDetailActivity.this)) {
        		// Opens the trends screen with both the itinerary and the passenger the user
        		// picked.
        		Intent intent = new Intent(TrainPnrDetailActivity.this, TrainPntTrendsActivity.class);
        		intent.putExtra("KEY_PNR_INFO", trainItinerary);
        		intent.putExtra("KEY_SELECTED_PAX", selectedPax);
        		 overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        		startActivity(intent);
        	} else {
        		AppUtils.showNoNetworkMessage(TrainPnrDetailActivity.this);
        	}
		}
    };

 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up in the toolbar just finishes this activity; every other item goes to the superclass,
        // whose result is returned.
        boolean toReturn = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void onBookCab() {
		Intent intent;
		CabResultsActivity.Station station;
    	String stationCode;
    	// The itinerary is read from the intent again because it is not held in a field.
    	TrainItinerary itinerary = (TrainItinerary) getIntent().getSerializableExtra("com.jalrono.mypnr.TRIP");
    	// Departure time comes from the itinerary helper and is compared with the current time.
    	Date boardingDate = ItineraryHelper.getDepartDate(itinerary);
    	Date currentDateTime = new Date();
    	
    	intent = new Intent(TrainPnrDetailActivity.this, CabResultsActivity.class);
        
        // Before departure search cabs at the boarding station, afterwards at the deboarding station
        if (currentDateTime.before(boardingDate)) {
            // Before is strict: booking at 15:00 for an 18:00 departure searches the boarding
            // station, while at exactly 18:00 or later the deboarding station is used.
            stationCode = itinerary.getBoardingStationCode();
            intent.setAction(CabResultsActivity.Action.SEARCH_DEPART_STATION.toString());
        } else {
            stationCode = itinerary.getDeboardingStationCode();
            intent.setAction(CabResultsActivity.Action.SEARCH_ARRIVAL_STATION.toString());
        }
        
        // The chosen code is wrapped with StationType.R and sent under KEY_STATION.
        station = new CabResultsActivity.Station(stationCode, CabResultsActivity.StationType.R);
        intent.putExtra("KEY_STATION", station);
        startActivity(intent);
	}

	@Override
	public void onTrackRide(Booking booking) {
		// The booking from the widget is passed unchanged to the ride tracking screen.
		Intent intent = new Intent(TrainPnrDetailActivity.this, RideTrackingActivity.class);
        intent.putExtra("KEY_BOOKING", booking);
        TrainPnrDetailActivity.this.startActivity(intent);
	}
}
