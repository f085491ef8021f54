/*
 * Shows a booking summary for one hotel, provider and search request, and places a pay-at-hotel
 * booking through a loader. newInstance packs the three inputs into the fragment arguments.
 * onCreate reads them back and prefills a Traveller from SocialManager when the user is logged in,
 * and onCreateView binds the summary and the click handlers. The pay-at-hotel button runs a chain
 * of checks before it builds a HotelBookingRequest and starts IxiBookingLoader, which posts the
 * request off the main thread and hands a HotelBookingResponse to bookingCallbacks. Results reach
 * the host through Callbacks, and both login success and a local broadcast refresh the guest
 * details through setTravellerDetails.
 */
package com.jalrono.lib.hotels.booking.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.hotels.R;
import com.jalrono.sdk.flight.base.entity.CountriesList;
import com.jalrono.sdk.flight.base.entity.Country;
import com.jalrono.lib.hotels.booking.entity.HotelBookingRequest;
import com.jalrono.lib.hotels.booking.entity.HotelBookingResponse;
import com.jalrono.lib.hotels.booking.entity.Traveller;
import com.jalrono.lib.hotels.booking.entity.User;
import com.jalrono.lib.hotels.common.HotelEventsTracker;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelPollingPrice;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.ObjectMapperHolder;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.helper.TripSyncHelper;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A booking fragment of hotels
 */
public class HotelBookingFragment extends Fragment {

    /**
     * Simple class name, usable as a fragment tag; TAG2 below holds the fully qualified name.
     */
    public static final String TAG = HotelBookingFragment.class.getSimpleName();

    public static final String TAG2 = HotelBookingFragment.class.getCanonicalName();

    /**
     * Argument keys written in newInstance and read back in onCreate; each value is stored as a
     * Serializable.
     */
    private static final String KEY_HOTEL = "KEY_HOTEL";

    private static final String KEY_SEARCH_REQUEST = "KEY_SEARCH_REQUEST";

    public static final String KEY_PROVIDER = "KEY_PROVIDER";

    /**
     * Key for the booking request inside the loader's argument bundle, read back in
     * onCreateLoader.
     */
    private static final String KEY_BOOKING_REQUEST = "KEY_BOOKING_REQUEST";

    /**
     * Loader id of the booking request
     */
    public static final int ID_LOADER_BOOK_HOTEL = 1;

    private HotelSearchRequest hotelSearchRequest;

    /**
     * Built on each pay-at-hotel tap and kept here so onLoadFinished can pass it to the booking
     * tracker.
     */
    private HotelBookingRequest hotelBookingRequest;

    private Hotel hotel;

    private Provider provider;

    /**
     * Guest shown on screen and added to the booking. It stays null until a logged-in account is
     * seen, and it is then set by onCreate, by login success or by the verification broadcast.
     */
    private Traveller traveller;

    private ImageView ivProviderLogo;

    private TextView tvHotelName;

    private TextView tvGuestName;

    private LinearLayout llLogin;

    private TextView tvLogin;

    private TextView tvGuestEmail;

    private TextView tvGuestPhone;

    private TextView tvBookingAmount;

    private TextView tvStayDuration;

    private TextView tvGuestCount;

    private TextView tvRoomCount;

    private TextView tvPayAtHotel;

    private TextView tvBookingContact;

    /**
     * Host listener, set in onAttach when the activity implements Callbacks or through
     * setCallbacks, and cleared in onDetach, so every use checks for null.
     */
    private Callbacks callbacks;

    /**
     * When true, a pay-at-hotel tap shows a not-verified toast instead of booking.
     */
    private boolean otpRequested;

    /**
     * Blocking wait dialog shown while the booking loader runs; dismissed in onLoadFinished or
     * onDestroyView.
     */
    private ProgressDialog progressDialog;

    private LinearLayout llEditGuestDeatils;

    private TextView tvGuestPolicies;

    /**
     * Creates a new instance of {@link HotelBookingFragment}
     */
    public static HotelBookingFragment newInstance(Hotel hotel, Provider provider, HotelSearchRequest request) {
        // Inputs go into the arguments bundle so they survive the system recreating the fragment;
        // onCreate reads them back with the same keys.
        HotelBookingFragment fragment = new HotelBookingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HOTEL, hotel);
        bundle.putSerializable(KEY_SEARCH_REQUEST, request);
        bundle.putSerializable(KEY_PROVIDER, provider);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hotel = (Hotel) getArguments().getSerializable(KEY_HOTEL);
        hotelSearchRequest = (HotelSearchRequest) getArguments().getSerializable(KEY_SEARCH_REQUEST);
        provider = (Provider) getArguments().getSerializable(KEY_PROVIDER);


        // Prefills the guest from the logged-in account so onCreateView can show it at once;
        // buildTraveller and the login success callback repeat the same steps.
        if (SocialManager.getInstance().isLoggedIn()) {
            traveller = new Traveller();
            traveller.setEmail(SocialManager.getInstance().getUserName());
            traveller.setFirstName(SocialManager.getInstance().getEmail());
            traveller.setLastName(SocialManager.getInstance().getProfileId());
            traveller.setMiddleName("");
            traveller.setNumber(SocialManager.getInstance().getAuthSecret());
            SocialManager.getInstance();
            String countryCode = SocialManager.getCountryCode(getActivity());
            // An empty stored country code falls back to IN before the lookup, so getCountry
            // returns null only when the code is not in CountriesList.
            countryCode = StringUtils.isEmpty(countryCode) ? "IN" : countryCode;
            traveller.setCountry(getCountry(countryCode));
        }


        // Registered here and unregistered in onDestroy, so the receiver stays active across view
        // recreation for the fragment's whole life.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrono.lib.auth.ACTION_USER_VERIFIED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Creates a fresh Traveller from the current SocialManager account values, using the same
     * field mapping and country fallback as onCreate.
     */
    private Traveller buildTraveller() {
        Traveller traveller = new Traveller();
        traveller.setEmail(SocialManager.getInstance().getUserName());
        traveller.setFirstName(SocialManager.getInstance().getEmail());
        traveller.setLastName(SocialManager.getInstance().getProfileId());
        traveller.setMiddleName("");
        traveller.setNumber(SocialManager.getInstance().getAuthSecret());
        SocialManager.getInstance();
        String countryCode = SocialManager.getCountryCode(getActivity());
        countryCode = StringUtils.isEmpty(countryCode) ? "IN" : countryCode;
        traveller.setCountry(getCountry(countryCode));
        return traveller;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to the user-verified action by rebuilding the guest from the account, but
            // only once IxiAuth reports the login as complete.
            if (IxiAuth.getInstance().isLoginComplete()) {
                setTravellerDetails(buildTraveller());
            }
        }


    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the view; if the loader is still
        // present, onCreateView shows a new dialog when the view is rebuilt.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Linear, case-insensitive search of CountriesList by country code. It returns null for an
     * empty code or when nothing matches, so callers must allow a null country.
     */
    private Country getCountry(String countryCode) {
        if (StringUtils.isNotEmpty(countryCode)) {
            for (Country country : CountriesList.getCountriesList()) {
                if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                    return country;
                }
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_booking, container, false);
        initViews(view);

        // An edit tap needs a host listener. A user that IxiAuth does not report as logged in is
        // sent to login instead; otherwise the tap is tracked and the current traveller is handed
        // to the host.
        llEditGuestDeatils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    if (!IxiAuth.getInstance().isLoggedIn()) {
                        login();
                    } else {
                        JalronoTracker.getInstance().trackEvent(
                                getActivity(),
                                getActivity().getClass().getSimpleName(),
                                "edit_guest_click", "user",
                                (traveller.getFirstName() + " "
                                        + traveller.getLastName() + "_"
                                        + traveller.getEmail())
                                        + traveller.getNumber());
                        callbacks.onEditTravellersDetailClicked(traveller);
                    }
                }
            }
        });


        // The edit row shows only for a logged-in account with a non-empty auth secret. Otherwise
        // the login text starts login, and setTravellerDetails switches the rows after a login.
        if (SocialManager.getInstance().isLoggedIn() && StringUtils.isNotEmpty(SocialManager.getInstance().getAuthSecret())) {
            llEditGuestDeatils.setVisibility(View.VISIBLE);
        } else {
            llEditGuestDeatils.setVisibility(View.GONE);
            tvLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    login();

                }

            });
        }


        // Checks run in order: host present, network up, logged in, account authenticated, no
        // pending OTP. A booking is built and sent only when all of them pass.
        tvPayAtHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        AppUtils.showNoInternetToast(getActivity());
                    } else {
                        if (!SocialManager.getInstance().isLoggedIn()) {
                            login();
                        } else if (!SocialManager.getInstance().isAuthenticated()) {
                            if (callbacks != null) {
                                callbacks.onMobileVerificationRequired();
                            }
                        } else if (otpRequested) {
                            SuperToast.create(getActivity(), getString(R.string.otp_has_not_been_verified), 2750).show();
                        } else {

                            JalronoTracker.getInstance()
                                    .trackEvent(
                                            getActivity(),
                                            getActivity().getClass().getSimpleName(),
                                            "pay_at_hotel_click",
                                            "hotel",
                                            hotel.getCityName() + "_" + hotel.getName() + "_"
                                                    + provider.getName());

                            // The request is rebuilt on every tap, so it reflects the current
                            // hotel, provider and search.
                            hotelBookingRequest = HotelBookingRequest.buildBookingRequest(hotel,
                                    provider, hotelSearchRequest);

                            // User values come from the account; setContactNumber gets getFn and
                            // getLn joined by a space, together with the account auth secret.
                            User user = new User();
                            user.setFn(SocialManager.getInstance().getEmail());
                            user.setE(SocialManager.getInstance().getUserName());
                            user.setLn(SocialManager.getInstance().getProfileId());
                            user.setMn(" ");
                            user.setContactNumber(user.getFn() + " " + user.getLn(),
                                    SocialManager.getInstance().getAuthSecret());

                            // The current traveller is added to the booking's user before the
                            // request is sent.
                            user.addToTravellers(traveller);

                            hotelBookingRequest.setUser(user);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable(KEY_BOOKING_REQUEST, hotelBookingRequest);
                            // restartLoader replaces any earlier booking loader and passes the new
                            // request through the bundle; forceLoad is needed because an
                            // AsyncTaskLoader does not begin loading by itself.
                            getLoaderManager().restartLoader(ID_LOADER_BOOK_HOTEL, bundle,
                                    bookingCallbacks).forceLoad();

                        }
                    }
                }
            }
        });

        tvHotelName.setText(hotel.getName());
        tvHotelName.append("\n" + hotel.getAddress());

        Picasso.with(getActivity().getApplicationContext())
                .load(UrlBuilder.getProviderLogoUrl(getActivity(), provider.getProviderId()))
                .into(ivProviderLogo);


        // A number is shown only when the hotel has a contact number. The Knowlarity number wins
        // when present, and a comma-separated list keeps its first entry, so 111,222 becomes 111.
        if (hotel.getContactNumber() != null) {
            String phone;
            if (hotel.getKnowlarityNumber() != null) {
                phone = hotel.getKnowlarityNumber();
            } else {
                phone = hotel.getContactNumber();
            }
            if (phone.contains(",")) {
                phone = phone.split(",")[0];
            }

            tvBookingContact.append(phone);
            // The tag carries the bare number for the dial handler, because the text view also
            // holds the text that was there before the append.
            tvBookingContact.setTag(phone);
        }

        tvBookingContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No tag means no contact number was set, so the tap does nothing. A device with
                // no dialer app raises ActivityNotFoundException, which shows a toast instead.
                Object tag = v.getTag();
                String contact = tag != null ? tag.toString() : null;
                if (contact != null) {
                    try {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact)));
                        JalronoTracker.getInstance()
                                .trackEvent(
                                        getActivity(),
                                        getActivity().getClass().getSimpleName(),
                                        "Call",
                                        "hotel",
                                        hotel.getCityName() + "_" + hotel.getName() + "_"
                                                + contact);

                    } catch (ActivityNotFoundException e) {
                        SuperToast.create(
                                getActivity(),
                                "Device does not support call", 2750)
                                .show();
                    }
                }
            }
        });

        // Total is the per-night effective price times nights times rooms; for example, 1500 for 2
        // nights and 3 rooms shows 9000 after the currency symbol.
        tvBookingAmount
                .setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol()
                        + " "
                        + (provider.getEffectivePrice()
                        * hotelSearchRequest.getNumberOfNights() * hotelSearchRequest.getRoomCount()));

        tvGuestPolicies.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the guest policy page in whichever app handles web links.
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://www.oyorooms.com/guest-policy"));
                startActivity(intent);
            }
        });
        // A guest prefilled in onCreate is shown once the views exist.
        if (traveller != null) {
            setTravellerDetails(traveller);
        }


        setStayDetails(hotelSearchRequest);
        // A loader that is still present means a booking was in flight before the view was
        // rebuilt. initLoader reattaches the callbacks to it without restarting it, and null args
        // are fine because the existing loader is reused, so the button lock and dialog must be
        // set here.
        if (getLoaderManager().getLoader(ID_LOADER_BOOK_HOTEL) != null) {
            tvPayAtHotel.setEnabled(false);
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.hot_all_please_wait), true);
            getLoaderManager().initLoader(ID_LOADER_BOOK_HOTEL, null, bookingCallbacks);
        }
        return view;
    }

    /**
     * Looks up every view once; this must run before any listener or text is set in onCreateView.
     */
    private void initViews(View view) {
        tvHotelName = (TextView) view.findViewById(R.id.tv_hotel_name);
        tvLogin = (TextView) view.findViewById(R.id.tv_login);
        ivProviderLogo = (ImageView) view.findViewById(R.id.iv_provider_logo);
        tvGuestName = (TextView) view.findViewById(R.id.tv_guest_name);
        tvGuestEmail = (TextView) view.findViewById(R.id.tv_guest_email);
        tvGuestPhone = (TextView) view.findViewById(R.id.tv_guest_phone);
        tvBookingAmount = (TextView) view.findViewById(R.id.tv_booking_amount);
        tvStayDuration = (TextView) view.findViewById(R.id.tv_stay_details);
        tvGuestCount = (TextView) view.findViewById(R.id.tv_guest_count);
        tvRoomCount = (TextView) view.findViewById(R.id.tv_room_count);
        tvPayAtHotel = (TextView) view.findViewById(R.id.tv_payat_hotel);
        this.tvBookingContact = (TextView) view.findViewById(R.id.tv_booking_contact);
        llEditGuestDeatils = (LinearLayout) view.findViewById(R.id.ll_guest_details);
        this.llLogin = (LinearLayout) view.findViewById(R.id.ll_login);
        this.tvGuestPolicies = (TextView) view.findViewById(R.id.tv_guest_policies);
    }

    /**
     * Dates show as day plus short English month, such as 05 Mar - 07 Mar, and the text stays
     * empty unless both dates are set.
     */
    private void setStayDetails(HotelSearchRequest request) {

        StringBuilder builder = new StringBuilder();
        if (request.getCheckInDate() != null && request.getCheckOutDate() != null) {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
            builder.append(format.format(request.getCheckInDate()) + " - "
                    + format.format(request.getCheckOutDate()));
        }

        // ChoiceFormat picks the singular for counts up to 1 and the plural above 1, since
        // nextDouble(1) is the smallest double past 1; a count of 1 gives guest and 2 gives
        // guests.
        tvGuestCount.setText(request.getAdultCount()
                + " "
                + new ChoiceFormat(
                new double[]{0, ChoiceFormat.nextDouble(1)},
                new String[]{getString(R.string.guest), getString(R.string.guests)})
                .format(request.getAdultCount()));

        tvRoomCount.setText(request.getRoomCount()
                + " "
                + new ChoiceFormat(
                new double[]{0, ChoiceFormat.nextDouble(1)},
                new String[]{getString(R.string.room), getString(R.string.rooms)}).format(
                request.getRoomCount()));

        tvStayDuration.setText(builder.toString());
    }

    /**
     * Only an activity implementing Callbacks is used as the listener; otherwise setCallbacks has
     * to supply one.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callbacks) {
            callbacks = (Callbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    public void setTravellerDetails(Traveller traveller) {


        // Switches from the login row to the edit row when logged in, then stores the traveller
        // that a later booking will carry as its guest.
        if (SocialManager.getInstance().isLoggedIn()) {
            llLogin.setVisibility(View.GONE);
            llEditGuestDeatils.setVisibility(View.VISIBLE);
        }
        this.traveller = traveller;


        if (traveller != null) {
            tvGuestName.setText(traveller.getFirstName() + " " + traveller.getLastName());
            tvGuestEmail.setText(traveller.getEmail());

            // Phone reads plus, ISD code, a space and the number; for example, ISD code 44 and
            // number 12345 give +44 12345, and with no country the text is a leading space and the
            // number.
            if (traveller.getNumber() != null) {
                tvGuestPhone.setText(traveller.getCountry() != null ? "+"
                        + traveller.getCountry().getIsdCode() : "");
                tvGuestPhone.setText(tvGuestPhone.getText() + " " + traveller.getNumber());
            }
        }
    }

    /**
     * Interface for callbacks
     */
    public interface Callbacks {


        /**
         * Called when hotel booking is confirmed
         *
         * @param bookingResponse Booking Object
         */
        public void onBookingConfirmed(HotelBookingResponse bookingResponse);

        /**
         * Called when the user wants to edit the guest details.
         *
         * @param traveller the current guest details
         */
        public void onEditTravellersDetailClicked(Traveller traveller);

        /**
         * Asks the host to verify the user's mobile number; called when the account is logged in
         * but not authenticated.
         */
        public void onMobileVerificationRequired();

    }

    /**
     * Runs the booking call on a background thread. The provider is kept apart from the request
     * because its first hotel price fills the room price block added to the JSON.
     */
    private static class IxiBookingLoader extends androidx.loader.content.AsyncTaskLoader<HotelBookingResponse> {


        private HotelBookingRequest request;

        private Provider provider;

        public IxiBookingLoader(Context context, HotelBookingRequest request,
                                Provider provider) {
            super(context);
            this.request = request;
            this.provider = provider;
        }

        @Override
        public HotelBookingResponse loadInBackground() {


            HotelBookingResponse mHotelBookingResponse;

            String url = UrlBuilder.getBookingUrl();

            JSONObject response = new JSONObject();
            ObjectMapper mapper = ObjectMapperHolder.getMapper();



            try {
                // The request goes through Jackson and then into org.json, so extra keys can be
                // added to it before sending.
                final String bookingRequest = mapper.writeValueAsString(request);
                JSONObject requestJson = new JSONObject(bookingRequest);
                JSONObject roomPriceJSON = new JSONObject();
                roomPriceJSON.put("type", "");
                roomPriceJSON.put("desc", "");
                // Prices come from the first entry of getHotelPrices; type and desc are sent empty
                // and isRefundable is sent as false.
                roomPriceJSON.put("baseFareAmt",
                        provider.getHotelPrices().get(0).getBasePrice());
                roomPriceJSON.put("taxAmt", provider.getHotelPrices().get(0).getTaxes());
                roomPriceJSON.put("feeAmt", provider.getHotelPrices().get(0).getFee());
                roomPriceJSON.put("isBfIncluded", provider.isBreakFastFree());
                roomPriceJSON.put("isRefundable", false);
                requestJson.put("roomPrice", roomPriceJSON);
                // isPostpaidBooking is added only when the serialized request lacks it, and then
                // defaults to true; an existing value is left alone.
                if (!requestJson.has("isPostpaidBooking")) { // not passed
                    requestJson.put("isPostpaidBooking", true); // setting value as true
                    // which is default value
                }

                Request.Builder builder = CacheManager.getInstance().getRequestBuilder(url);
                builder.post(RequestBody.create(CacheManager.MediaTypes.JSON,
                        requestJson.toString()));
                final Request hotelBookingRequest = builder.build();

                // Executes the POST synchronously through CacheManager, which works here because
                // loadInBackground already runs off the main thread.
                Response hotelBookingResponse = CacheManager.getInstance().execute(
                        hotelBookingRequest, new int[]{1});
                if (hotelBookingResponse.isSuccessful()) {
                    String bookingResponse;

                    bookingResponse = hotelBookingResponse.body().string();


                    try {
                        response = new JSONObject(bookingResponse);


                        // The data object of the success body is mapped to HotelBookingResponse.
                        // Jackson mapping errors are IOExceptions, so they skip the inner
                        // JSONException catch and reach the outer IOException handler, which
                        // returns the generic failure response.
                        mHotelBookingResponse = ObjectMapperHolder.getMapper().readValue(
                                JsonUtils.getJsonObject(response, "data").toString(),
                                HotelBookingResponse.class);


                        return mHotelBookingResponse;
                    } catch (JSONException e) {
                        // Unparseable response, nothing to return
                    } finally {
                        // Trip sync sits in finally, so it runs whether parsing succeeds or
                        // throws.
                        new TripSyncHelper(getContext()).sync();
                    }

                } else {

                    // For a failed HTTP status, an errors object yields a failed response whose
                    // message defaults to PROVIDER_ERROR; a body with no errors object, or one
                    // that is not valid JSON, falls through to return null.
                    String bookingErrorResponse = hotelBookingResponse.body().string();

                    try {
                        response = new JSONObject(bookingErrorResponse);
                        JSONObject errorResponse =
                                JsonUtils.optJsonObject(response, "errors", null);
                        if (errorResponse != null) {
                            mHotelBookingResponse = new HotelBookingResponse();
                            mHotelBookingResponse.setSuccess(false);
                            mHotelBookingResponse.setErrorMessage(JsonUtils.optString(errorResponse,
                                    "message", "PROVIDER_ERROR"));
                            return mHotelBookingResponse;
                        }
                    } catch (JSONException e) {
                        // Unparseable error response, nothing to return
                    }

                }
            } catch (IOException e) {
                // A network or mapping failure is logged and turned into a failed response with a
                // retry message rather than null.
                Crashlytics.logException(e);
                mHotelBookingResponse = new HotelBookingResponse();
                mHotelBookingResponse.setSuccess(false);
                mHotelBookingResponse.setErrorMessage("Booking Request failed. Please try again.");
                return mHotelBookingResponse;
            } catch (JSONException e1) {
                Crashlytics.logException(e1);
                e1.printStackTrace();
            }
            // Null tells onLoadFinished that nothing usable came back, and it then shows the
            // generic try-again toast.
            return null;
        }

    }

    // //////////////////////////////////////////////////
    // Loader callbacks
    // /////////////////////////////////////////////////

    private LoaderManager.LoaderCallbacks<HotelBookingResponse> bookingCallbacks =
            new LoaderManager.LoaderCallbacks<HotelBookingResponse>() {

                // Runs only when no loader exists for the id, so the button lock and wait dialog
                // are set here for a new booking; a reattached loader gets them in onCreateView
                // instead.
                @Override
                public Loader<HotelBookingResponse> onCreateLoader(int id, Bundle args) {
                    tvPayAtHotel.setEnabled(false);
                    progressDialog = ProgressDialog.show(getActivity(), "",
                            getString(R.string.hot_all_please_wait), true);
                    return new IxiBookingLoader(getActivity(),
                            (HotelBookingRequest) args.getSerializable(KEY_BOOKING_REQUEST),
                            provider);
                }

                @Override
                public void onLoadFinished(Loader<HotelBookingResponse> loader,
                                           final HotelBookingResponse data) {


                    tvPayAtHotel.setEnabled(true);



                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                    // Destroying the loader once the result is handled keeps it from being
                    // delivered again, and lets the getLoader check in onCreateView tell that no
                    // booking is in flight.
                    getLoaderManager().destroyLoader(ID_LOADER_BOOK_HOTEL);

                    // A booking id marks success: trips are told to refresh, the booking is
                    // tracked, and the host is notified on a later pass of the main looper.
                    if (data != null && data.getBookingId() != null) {



                        LocalBroadcastManager.getInstance(getActivity())
                                .sendBroadcast(new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));
                        HotelEventsTracker.trackHotelBook(getActivity(), hotelSearchRequest,
                                hotelBookingRequest, hotel, provider);
                        // Posting defers onBookingConfirmed until after onLoadFinished returns,
                        // and callbacks is checked again then because the fragment may have
                        // detached meanwhile.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                if (callbacks != null) {
                                    callbacks.onBookingConfirmed(data);
                                }
                            }
                        });


                    } else if (data != null) {
                        String message =
                                getString(R.string.booking_failed_change_hotel_date);

                        // Appending an empty string turns a null message into the text null, so
                        // the contains checks never see null; an unmatched message such as
                        // PROVIDER_ERROR keeps the default change-hotel-or-date text.
                        String errorMessage = data.getErrorMessage() + "";
                        if (errorMessage.contains("BOOKING_FOR_SAME_HOTEL_INTERVAL")) {
                            message = getString(R.string.booking_failed_already_have_booking);
                        } else if (errorMessage.contains("BOOKING_PER_USER_EXCEEDED")) {
                            message = getString(R.string.booking_failed_max_limit_reach);
                        } else if (errorMessage.contains("PROVIDER_HOTEL_ID_NOT_FOUND")) {
                            message = getString(R.string.booking_failed_change_hotel);
                        }

                        JalronoTracker.getInstance().trackEvent(getActivity(), (getActivity().getClass().getSimpleName()),
                                "pay_at_hotel_failed", "reason", data.getErrorMessage() + "");
                        SuperToast.create(getActivity(), message, 3500).show();
                    } else {
                        SuperToast.create(getActivity(), getString(R.string.booking_failed_try_again), 3500).show();
                    }

                }

                @Override
                public void onLoaderReset(Loader<HotelBookingResponse> loader) {
                    // Do nothing
                }

            };


    private void login() {

        // Shows the login screen. On success the guest is rebuilt and shown, then an
        // unauthenticated account is sent to mobile verification; error and cancel leave the
        // screen as it is.
        IxiAuth.getInstance().showLoginFragment(getActivity(), getString(R.string.login_to_continue_booking), new BaseLazyLoginFragment.Callbacks() {
            @Override
            public void onLoginSuccessFull() {
                Traveller traveller = new Traveller();
                traveller.setEmail(SocialManager.getInstance().getUserName());
                traveller.setFirstName(SocialManager.getInstance().getEmail());
                traveller.setLastName(SocialManager.getInstance().getProfileId());
                traveller.setMiddleName("");
                traveller.setNumber(SocialManager.getInstance().getAuthSecret());
                SocialManager.getInstance();
                String countryCode = SocialManager.getCountryCode(getActivity());
                countryCode = StringUtils.isEmpty(countryCode) ? "IN" : countryCode;
                traveller.setCountry(getCountry(countryCode));
                setTravellerDetails(traveller);

                if (!SocialManager.getInstance().isAuthenticated()) {
                    if (callbacks != null) {
                        callbacks.onMobileVerificationRequired();
                    }
                    return;
                }
            }

            @Override
            public void onLoginError() {

            }

            @Override
            public void onLoginCancelled() {

            }
        });
    }

    /**
     * Lets an owner other than the activity receive results; onAttach may replace this listener
     * and onDetach clears it.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }


}
