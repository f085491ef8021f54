/*
 * Turns actions on the search form into navigation, opening the calendar, results, bookings,
 * itinerary and wallet screens from the FlightsActivity it holds. Trips, itinerary, search and
 * wallet first check for a network connection and show a toast when offline. Bookings and wallet
 * need a login, obtained through the activity's runWithLogin and an auth-code exchange. The
 * calendar is the only screen started for a result, under request code 0, which
 * FlightsActivity.onActivityResult reads.
 */
package com.jalrono.sdk.flight.ui;

import android.app.ProgressDialog;
import android.content.Intent;

import com.jalrono.sdk.flight.base.auth.AuthAction;
import com.jalrono.sdk.flight.base.auth.AccessTokenManager;
import com.jalrono.sdk.flight.base.auth.TokenCallback;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.NetworkUtils;
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.ui.LoadingIndicator;
import com.jalrono.sdk.flight.ui.booking.FlightBookingDetailActivity;
import com.jalrono.sdk.flight.ui.booking.FlightBookingListActivity;
import com.jalrono.sdk.flight.ui.calendar.FlightCalendarActivity;
import com.jalrono.sdk.flight.ui.money.WalletActivity;
import com.jalrono.sdk.flight.ui.searchform.fragment.FlightSearchFormFragment;

final class SearchFormListener implements FlightSearchFormFragment.FlightSearchFormListener {

    /**
     * The owning activity; it serves as context, starts each screen and lends its progressDialog
     * field.
     */
    final FlightsActivity activity;

    SearchFormListener(FlightsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCalendarSearch(FlightCalendarRequest calendarRequest, boolean isReturnTabSelected) {
        Intent intent = new Intent(activity, FlightCalendarActivity.class);

        intent.putExtra("FLIGHT_CALENDAR_REQUEST", calendarRequest);
        intent.putExtra("RETURN_TAB_SELECTED", isReturnTabSelected);
        // Request code 0 routes the chosen dates back to FlightsActivity.onActivityResult, which
        // updates the request and the form.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onBookingsRequested() {
        // Login is checked before runWithLogin and again inside execute. Only if the user is still
        // logged out does the auth-code login run, opening the bookings list on success. No
        // network check is made here.
        if (LoginManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, FlightBookingListActivity.class);
            activity.startActivity(intent);
        } else {
            activity.runWithLogin(new AuthAction() {
                @Override
                public void execute() {
                    if (LoginManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(activity, FlightBookingListActivity.class);
                        activity.startActivity(intent);
                    } else {
                        AccessTokenManager.getInstance(activity).loginWithAuthCode(getAuthToken(),
                                new TokenCallback() {

                            @Override
                            public void onStart() {
                                // Uses the activity's shared dialog field, so it is dismissed the
                                // same way as the activity's own login dialogs.
                                activity.progressDialog = ProgressDialog.show(activity, null, "Please wait");

                            }

                            @Override
                            public void onSuccess() {
                                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                                    activity.progressDialog.dismiss();
                                    activity.progressDialog = null;
                                }
                                Intent intent = new Intent(activity, FlightBookingListActivity.class);
                                activity.startActivity(intent);

                            }

                            @Override
                            public void onFailure(String error) {
                                // On failure the dialog is dismissed and the bookings list is not
                                // opened.
                                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                                    activity.progressDialog.dismiss();
                                    activity.progressDialog = null;
                                }
                            }
                        });
                    }
                }

            });
        }
    }

    @Override
    public void onSearchRequested(FlightSearchRequest searchRequest) {
        // Returns early with a toast when offline. Otherwise it starts a new instance of the
        // concrete activity class with the RESULTS action, whose onCreate shows results for this
        // request.
        if (!NetworkUtils.isConnected(activity)) {
            CommonUtils.showNoInternetToast(activity);
            return;
        }
        Intent intent = new Intent(activity,
                activity.getClass());
        intent.putExtra("KEY_FLIGHT_SEARCH_REQUEST", searchRequest);
        intent.setAction(FlightsActivity.ActionNames.RESULTS);
        activity.startActivity(intent);
    }

    @Override
    public void onTripsRequested() {
        if (!NetworkUtils.isConnected(activity)) {
            CommonUtils.showNoInternetToast(activity);
            return;
        }
        Intent intent = new Intent(activity, FlightBookingListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onItinerarySelected(Itinerary itinerary) {
        if (!NetworkUtils.isConnected(activity)) {
            CommonUtils.showNoInternetToast(activity);
            return;
        }
        // The booking detail screen loads from the passed itinerary under
        // ACTION_LOAD_FROM_ITINERARY.
        Intent intent = new Intent(activity, FlightBookingDetailActivity.class);
        intent.setAction("ACTION_LOAD_FROM_ITINERARY");
        intent.putExtra("KEY_ITINERARY", itinerary);
        activity.startActivity(intent);
    }

    
    /**
     * Checks connectivity before the login state, unlike onBookingsRequested. Its login shows
     * LoadingIndicator instead of a progress dialog and hides it on success or failure; the wallet
     * opens only on success.
     */
    public void onWalletRequested() {
        if (!NetworkUtils.isConnected(activity.getApplicationContext())) {
            CommonUtils.showNoInternetToast(activity);
        } else if (LoginManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(activity, WalletActivity.class);
            activity.startActivity(intent);
        } else {
            activity.runWithLogin(new AuthAction() {
                @Override
                public void execute() {
                    if (LoginManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(activity, WalletActivity.class);
                        activity.startActivity(intent);
                    } else {
                        AccessTokenManager.getInstance(activity).loginWithAuthCode(getAuthToken(),
                                new TokenCallback() {
                            @Override
                            public void onSuccess() {
                                LoadingIndicator.hide(activity);

                                Intent intent = new Intent(activity, WalletActivity.class);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onFailure(String errorMsg) {

                                LoadingIndicator.hide(activity);
                            }

                            @Override
                            public void onStart() {

                                LoadingIndicator.show(activity);
                            }
                        });

                    }

                }
            });
        }
    }
}
