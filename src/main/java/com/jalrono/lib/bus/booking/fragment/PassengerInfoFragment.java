package com.jalrono.lib.bus.booking.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.EmailValidator;
import com.jalrono.lib.auth.signup.CountryPickerDialog;
import com.jalrono.lib.auth.signup.model.Country;
import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail.UserBookingDetail;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for the contact details of the booking user plus one child traveller form per booked seat.
 * Each seat's details reach the listener only after every child form validates.
 */
public class PassengerInfoFragment extends Fragment implements TravellerDetailFragment.TravellerDetailListener
{
    public static final String TAG = PassengerInfoFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = PassengerInfoFragment.class.getCanonicalName();

    private static final String KEY_SEAT_MAP = "KEY_SEAT_MAP";

    private static final String KEY_SEARCH_REQUEST = "KEY_SEARCH_REQUEST";

    private static final String KEY_PROVIDER_ID = "KEY_PROVIDER_ID";

    private static final String KEY_ID_PROOF_REQUIRED = "KEY_ID_PROOF_REQUIRED";

    private EditText mobileInput;

    private EditText emailInput;

    private EditText countryCodeInput;

    private ImageView providerLogo;

    private int providerId;

    private Map<BusSeatDetail, UserBookingDetail> seatBookingDetails;

    private BusSearchRequest searchRequest;

    private UserDetailsListener listener;

    public interface UserDetailsListener
    {
        void onUserDetailsSubmitted(String emailAddress, String
                mobileNumber, String countryCode);

        void onSeatDetailsSubmitted(Map<BusSeatDetail, UserBookingDetail> seatBookingDetails);
    }

    /**
     * The seat map is cast to Serializable, so callers must pass a Map implementation that is
     * Serializable or this cast throws. The other fragment methods read these arguments, so create
     * instances only through this method.
     */
    public static PassengerInfoFragment newInstance(Map<BusSeatDetail,
            UserBookingDetail> seatBookingDetails, BusSearchRequest
                                                          searchRequest, int providerId,boolean isIdProofRequired) {
        PassengerInfoFragment fragment = new PassengerInfoFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_SEAT_MAP, (Serializable)
                seatBookingDetails);
        arguments.putSerializable(KEY_SEARCH_REQUEST, searchRequest);
        arguments.putInt(KEY_PROVIDER_ID, providerId);
        arguments.putBoolean(KEY_ID_PROOF_REQUIRED, isIdProofRequired);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ID-proof flag is not copied into a field here; createTravellerFragments reads it
        // from the arguments each time.
        if (getArguments() != null) {
            seatBookingDetails = (Map<BusSeatDetail,
                    UserBookingDetail>) getArguments().getSerializable(KEY_SEAT_MAP);
            searchRequest = (BusSearchRequest) getArguments()
                    .getSerializable(KEY_SEARCH_REQUEST);
            providerId = getArguments().getInt(KEY_PROVIDER_ID);
        }
    }

    private void setupToolbar(View parentView) {
        Toolbar toolbar = (Toolbar) parentView.findViewById(AppResources.IdRes.toolbar);

        toolbar.setTitle(searchRequest.getOrigin() + " - " +
                searchRequest.getDestination());
        toolbar.setSubtitle(DateUtils.formatDate(searchRequest.getLeaveDate(),
                "EEE, dd MMM"));

        toolbar.setNavigationIcon(AppResources.DrawableRes.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    public void setListener(UserDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, layout parameters declared on the layout's root are not applied.
        View view = inflater.inflate(AppResources.LayoutRes.fragment_user_details, null);

        setupToolbar(view);

        bindViews(view);

        // Bind the provider logo
        Picasso.with(getActivity()).load(BusUrls.providerLogoUrl(providerId)).into(providerLogo);

        // If the signed-in account has no country code, the field gets this default prefix.
        if (StringUtils.isEmpty(IxiAuth.getInstance().getCountryCode())) {
            countryCodeInput.setText("+91");
        } else {
            countryCodeInput.setText(IxiAuth.getInstance().getCountryCode());
        }

        mobileInput.setText(IxiAuth.getInstance().getMobileNumber());

        emailInput.setText(IxiAuth.getInstance().getEmail());

        // No seat map in the arguments means no traveller forms are added.
        if (seatBookingDetails != null) {
            createTravellerFragments();
        }

        return view;
    }

    private void bindViews(View parentView) {
        countryCodeInput = (EditText) parentView.findViewById(AppResources.IdRes.et_country_code);
        mobileInput = (EditText) parentView.findViewById(AppResources.IdRes.et_mobile_number);
        emailInput = (EditText) parentView.findViewById(AppResources.IdRes.et_user_email);
        providerLogo = (ImageView) parentView.findViewById(AppResources.IdRes.iv_provider_logo);

        Button buttonContinue = (Button) parentView.findViewById(AppResources.IdRes
                .btn_continue_booking);

        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // The country code field opens a picker on click, and the picked code replaces the text.
        countryCodeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });
    }

    private void openCountryPicker() {
        CountryPickerDialog countryPickerDialog = CountryPickerDialog.newInstance();
        countryPickerDialog.setListener(new CountryPickerDialog.CountrySelectionListener() {
            @Override
            public void onCountrySelected(Country country) {
                countryCodeInput.setText(country.getCountryCode());
            }
        });

        countryPickerDialog.show(getFragmentManager(), CountryPickerDialog.CANONICAL_NAME);
    }

    /**
     * Prefill has to run before the primary-name fallback below. A name restored from preferences
     * then wins over the account name, which is used only when the slot is still empty.
     */
    private void createTravellerFragments() {
        // Prefill traveller details saved on a previous submit
        loadTravellersFromPreferences();
        BusBookingDetail.UserBookingDetail userBookingDetail;
        int counter = 0;
        for (BusSeatDetail busSeatDetail : seatBookingDetails.keySet()) {
            userBookingDetail = seatBookingDetails.get(busSeatDetail);

            // The first key in the map's iteration order becomes the primary traveller. Only that
            // seat receives the ID-proof flag from the arguments.
            if (counter == 0) {
                userBookingDetail.setPrimary(true);
                busSeatDetail.setIdProofRequired(getArguments()
                            .getBoolean(KEY_ID_PROOF_REQUIRED));

                if(StringUtils.isEmpty(userBookingDetail.getName())){
                    userBookingDetail.setName(IxiAuth.getInstance().getName());
                }
            }
            TravellerDetailFragment existingFragment = (TravellerDetailFragment)
                    getChildFragmentManager().findFragmentByTag(busSeatDetail.getSeatNumber());
            if (existingFragment != null) {
                // The child manager kept this form from an earlier view, so it is not added again
                existingFragment.setListener(this);
                counter++;
                continue;
            }
            TravellerDetailFragment travellerDetailFragment
                    = TravellerDetailFragment.newInstance(busSeatDetail, userBookingDetail);
            travellerDetailFragment.setListener(this);

            // Iteration position picks the container. Position 0 is the primary slot, and
            // positions 1 to 5 fill traveller slots 2 to 6. Each child is tagged with its seat
            // name, which submitForm uses to find it again, so seat names must be distinct within
            // one booking.
            switch (counter) {
                case 0:
                    // Primary user fragment
                    getChildFragmentManager().beginTransaction().add(AppResources.IdRes.fl_primary_traveller, travellerDetailFragment,
                            busSeatDetail.getSeatNumber()).commit();
                    break;

                case 1:
                    getChildFragmentManager().beginTransaction().add(AppResources.IdRes.fl_traveller_2, travellerDetailFragment,
                            busSeatDetail.getSeatNumber()).commit();
                    break;

                case 2:
                    getChildFragmentManager().beginTransaction().add(AppResources.IdRes.fl_traveller_3, travellerDetailFragment,
                            busSeatDetail.getSeatNumber()).commit();
                    break;

                case 3:
                    getChildFragmentManager().beginTransaction().add(AppResources.IdRes.fl_traveller_4, travellerDetailFragment,
                            busSeatDetail.getSeatNumber()).commit();
                    break;

                case 4:
                    getChildFragmentManager().beginTransaction().add(AppResources.IdRes.fl_traveller_5, travellerDetailFragment,
                            busSeatDetail.getSeatNumber()).commit();
                    break;

                case 5:
                    getChildFragmentManager().beginTransaction().add(AppResources.IdRes.fl_traveller_6, travellerDetailFragment,
                            busSeatDetail.getSeatNumber()).commit();
                    break;
            }
            counter++;
        }
    }

    /**
     * Email is checked first and mobile only after email passes, so at most one of these two
     * errors shows per tap.
     */
    private void submitForm() {
        if (StringUtils.isEmpty(emailInput.getText().toString().trim())
                || !EmailValidator.isValid(emailInput.getText().toString().trim())) {
            emailInput.setError(getString(AppResources.StringRes.error_empty_email));

        } else if (StringUtils.isEmpty(mobileInput.getText().toString().trim())) {
            mobileInput.setError(getString(AppResources.StringRes.error_empty_mobile_number));

        } else {

            // Contact details are handed over before the traveller forms are validated, so this
            // callback fires even when a traveller form fails.
            if (listener != null) {
                String countryCode = countryCodeInput.getText().toString().trim();
                // Strips everything but digits, e.g. "+91" becomes "91".
                countryCode = countryCode.replaceAll("[^0-9]", "");
                listener.onUserDetailsSubmitted(emailInput.getText().toString().trim(),
                        mobileInput.getText().toString().trim(), countryCode);
            }

            TravellerDetailFragment travellerDetailFragment;

            boolean isTravellerFormSubmitted = true;
            // Every child form is validated with no early exit, so each one shows its own errors
            // on a single tap.
            for (BusSeatDetail busSeatDetail : seatBookingDetails.keySet()) {
                travellerDetailFragment = (TravellerDetailFragment) getChildFragmentManager()
                        .findFragmentByTag(busSeatDetail.getSeatNumber());

                boolean isSingleTravellerValidated = travellerDetailFragment.validateAndSubmit();
                // Once any form fails, the flag stays false for the rest of the loop.
                if (!isSingleTravellerValidated || !isTravellerFormSubmitted) {
                    isTravellerFormSubmitted = false;
                } else {
                    isTravellerFormSubmitted = true;
                }
            }

            // Travellers are saved for the next prefill only when every form passed and a listener
            // is set.
            if (isTravellerFormSubmitted && listener != null) {
                saveTravellersToPreferences();
                listener.onSeatDetailsSubmitted(seatBookingDetails);
            }
        }
    }

    /**
     * Called by a child only after it validates. It stores the child's detail object under its
     * seat key, replacing the previous value.
     */
    @Override
    public void onTravellerDetailChanged(BusSeatDetail busSeatDetail,
                                         UserBookingDetail
                                                 userBookingDetail) {
        seatBookingDetails.put(busSeatDetail, userBookingDetail);
    }

    /**
     * Entries are written by index over the stored array. Indices beyond the current seat count
     * keep older data. For example, 3 saved travellers and then a 2-seat booking overwrite indices
     * 0 and 1 and leave index 2 as it was.
     */
    private void saveTravellersToPreferences() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                    (getActivity());
            JSONArray jsonArray = new JSONArray(sharedPreferences.getString("travellers", "[]"));
            int counter = 0;
            for (BusSeatDetail busSeatDetail : seatBookingDetails.keySet()) {

                UserBookingDetail userBookingDetail = seatBookingDetails.get(busSeatDetail);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", userBookingDetail.getName());
                jsonObject.put("age", userBookingDetail.getAge());
                jsonObject.put("gender", userBookingDetail.getGender());
                jsonArray.put(counter, jsonObject);
                counter++;
            }
            // commit writes synchronously on the calling thread.
            sharedPreferences.edit().putString("travellers", jsonArray.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Saved entries are matched to seats by position in the map's iteration order, not by seat.
     * The same traveller lands on the same seat only if that order matches the order used when
     * saving.
     */
    private void loadTravellersFromPreferences() {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                    (getActivity());
            JSONArray jsonArray = new JSONArray(sharedPreferences.getString("travellers", "[]"));
            int counter = 0;

            for (BusSeatDetail busSeatDetail : seatBookingDetails.keySet()) {
                // Fewer saved entries than seats leaves the remaining seats untouched.
                if(jsonArray.length() <= counter){
                    break;
                }
                UserBookingDetail userBookingDetail = seatBookingDetails.get(busSeatDetail);
                JSONObject jsonObject = jsonArray.getJSONObject(counter);
                userBookingDetail.setName(jsonObject.getString("name"));
                userBookingDetail.setGender(jsonObject.getString("gender"));
                userBookingDetail.setAge(jsonObject.getString("age"));
                counter++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
