/*
 * Collects one traveller's details on a form and saves them as a passenger profile. newInstance
 * packs a Request into the fragment arguments. onCreateView unpacks it, builds the views, then
 * either loads the country list first or fills the form straight from the given profile. A map
 * from traveller type to field keys with values YES or OPTIONAL decides which sections are shown
 * and which must be filled. On save the inputs are validated, copied into a new or existing
 * profile and written to the database, and a submit loader runs. When that loader finishes, the
 * listener receives the profile and the fragment pops itself off the back stack.
 */
package com.jalrono.sdk.flight.ui.booking.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.sdk.flight.base.booking.async.CountryMappingLoader;
import com.jalrono.sdk.flight.base.booking.async.TravellerSubmitter;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.database.TravelDatabaseHelper;
import com.jalrono.sdk.flight.base.entity.FrequentFlierNumber;
import com.jalrono.sdk.flight.base.entity.KeyValue;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.booking.adapter.PaxDropdownAdapter;
import com.jalrono.sdk.flight.ui.booking.adapter.SuggestionAdapter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Two modes exist. When opened from the booking flow with a header, the traveller type comes from
 * the header text and the type spinner is hidden. Otherwise the user picks the type from a
 * spinner. Both modes end by saving through the same validate, build-or-update, database and
 * loader sequence.
 */
public class AddFlightPaxFragment extends Fragment {

    public static final String TAG = AddFlightPaxFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = AddFlightPaxFragment.class.getCanonicalName();

    /**
     * Bundle key for the serialized Request, not for a bare profile. newInstance writes it and
     * onCreateView reads it.
     */
    private static final String KEY_PASSENGER_PROFILE = "KEY_PASSENGER_PROFILE";
    /**
     * The outer key is a lower-cased traveller type. The inner map goes from a field key such as
     * "passportNumber" to "YES" (shown and required), "OPTIONAL" (shown only) or anything else
     * (hidden). A null map leaves every section as laid out and makes every map-driven field
     * optional.
     */
    private HashMap<String, HashMap<String, String>> controlVisibilityMap;
    /**
     * Comma-separated airline codes. Each code gets its own frequent flier input row in initViews.
     */
    private String airlines;

    private LinearLayout dobContainer;
    private LinearLayout passportNoContainer;
    private LinearLayout passportIssueDateContainer;
    private LinearLayout passportExpiryDateContainer;
    private LinearLayout residentIdCardNoContainer;
    private LinearLayout residentIdCardIssueDateContainer;
    private LinearLayout residentIdCardExpiryDateContainer;
    private LinearLayout frequentFlierNoContainer;
    private LinearLayout frequentFlierInputContainer;
    private LinearLayout passportIssuingCountryContainer;
    private LinearLayout nationalityContainer;
    private LinearLayout birthCountryContainer;
    private LinearLayout residentIdCardIssuingCountryContainer;
    private LinearLayout visaTypeContainer;
    private LinearLayout idTypeContainer;
    private LinearLayout idNumberContainer;

    private Button saveButton;

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText dobInput;
    private EditText passportNoInput;
    private EditText passportIssueDateInput;
    private EditText passportExpiryDateInput;
    private EditText residentIdCardNoInput;
    private EditText residentIdCardIssueDateInput;
    private EditText residentIdCardExpiryDateInput;
    private EditText idNumberInput;

    private Spinner titleSpinner;
    private Spinner travellerTypeSpinner;
    private Spinner visaTypeSpinner;
    private Spinner idTypeSpinner;

    private TextView headerView;

    private TextView yearsLabel;

    /**
     * Receives the saved profile from the submit loader's onLoadFinished, just before the fragment
     * pops itself.
     */
    private PaxSavedListener paxSavedListener;

    private AutoCompleteTextView passportIssuingCountryInput;
    private AutoCompleteTextView residentIdCardIssuingCountryInput;
    private AutoCompleteTextView nationalityInput;
    private AutoCompleteTextView birthCountryInput;

    private ProgressDialog progressDialog;

    /**
     * One EditText per frequent flier row, in row order. createFrequentFlierRow appends to this
     * list, and validation and addFrequentFlierNumbers read it back.
     */
    private List<EditText> frequentFlierInputs;

    /**
     * Null when adding a new traveller. The save click replaces it with the built profile, so a
     * second save on the same instance updates that profile instead of creating another.
     */
    private PassengerProfile passengerProfile;
    private String parentFragmentName;
    private String headerText;
    /**
     * Set either from the header prefix or from the type spinner selection. Lower-cased, it is the
     * lookup key into controlVisibilityMap, and the date picker uses it to choose its bounds.
     */
    private String travellerType;
    /**
     * When present in the booking flow, date-of-birth bounds and age checks are measured from this
     * departure date instead of from today.
     */
    private Date flightDepartDate;

    /**
     * Runs with loader id 2, so it does not replace the country loader on id 5.
     */
    LoaderManager.LoaderCallbacks paxSaveCallbacks = new LoaderManager.LoaderCallbacks() {

        @Override
        public Loader onCreateLoader(int i, Bundle bundle)
        {
            // The database is read here, when the loader is created. The save click writes the
            // profile before calling restartLoader, so the submitter receives a profile list that
            // already contains this save.
            return new TravellerSubmitter(getActivity(), TravelDatabaseHelper.loadProfiles(getActivity()));
        }

        @Override
        public void onLoadFinished(Loader objectLoader, Object o)
        {
            // Dismisses the dialog that the save click opened before the database write.
            hideProgress();
            if (paxSavedListener != null) {
                paxSavedListener.onPaxSaved(passengerProfile);
            }
            // The pop is posted to the main thread's queue. It therefore runs after this loader
            // callback has returned, not inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run()
                {
                    getFragmentManager().popBackStack();
                }
            });
        }

        @Override
        public void onLoaderReset(Loader objectLoader)
        {

        }
    };

    /**
     * Runs with loader id 5. It is started only when some traveller type requires a country field,
     * and it covers the progress dialog for the whole load.
     */
    private LoaderManager.LoaderCallbacks<HashMap<String, KeyValue>> countryLoaderCallbacks = new LoaderManager.LoaderCallbacks() {

        @Override
        public void onLoadFinished(Loader loader, Object data)
        {
            populateAdapters(loader, (HashMap<String, KeyValue>) data);
        }

        @Override
        public Loader<HashMap<String, KeyValue>> onCreateLoader(int id, Bundle args)
        {
            // The progress dialog opens when the loader is created and closes at the end of
            // populateAdapters.
            showProgress();
            return new CountryMappingLoader(getActivity());
        }

        @Override
        public void onLoaderReset(Loader loader)
        {

        }

        // Each of the four country inputs gets its own SuggestionAdapter built on the same data.
        // Each adapter therefore holds its own selected key and label, which the click listener,
        // validation and profile building read back per field.
        public void populateAdapters(Loader<HashMap<String, KeyValue>> loader, HashMap<String, KeyValue> data)
        {
            passportIssuingCountryInput.setAdapter(new SuggestionAdapter(getActivity(), android.R.layout.simple_list_item_1, data));
            passportIssuingCountryInput.setOnItemClickListener(countryItemClickListener);

            birthCountryInput.setAdapter(new SuggestionAdapter(getActivity(), android.R.layout.simple_list_item_1, data));
            birthCountryInput.setOnItemClickListener(countryItemClickListener);

            nationalityInput.setAdapter(new SuggestionAdapter(getActivity(), android.R.layout.simple_list_item_1, data));
            nationalityInput.setOnItemClickListener(countryItemClickListener);

            residentIdCardIssuingCountryInput.setAdapter(new SuggestionAdapter(getActivity(), android.R.layout.simple_list_item_1, data));
            residentIdCardIssuingCountryInput.setOnItemClickListener(countryItemClickListener);

            // The profile can only be filled after the adapters exist, because populateFields
            // looks up saved country keys through each adapter's getByKey.
            if (passengerProfile != null) {
                populateFields();
            }

            hideProgress();
        }
    };

    /**
     * Shared by all four country inputs. It reaches the right adapter through the AdapterView that
     * was clicked. It stores the chosen key for saving and the label that validation compares
     * against the typed text. If the user types a country without picking a suggestion, the label
     * does not match and a required country field fails validation.
     */
    AdapterView.OnItemClickListener countryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            Object item = adapterView.getItemAtPosition(position);
            // Suggestion items that are not KeyValue entries are ignored, leaving the previous key
            // and label in place.
            if (item instanceof KeyValue) {
                ((SuggestionAdapter) adapterView.getAdapter()).setSelectedKey(((KeyValue) item).getKey());
                ((SuggestionAdapter) adapterView.getAdapter()).setLabel(((KeyValue) item).getValue());
            }
        }
    };

    /**
     * This factory is the only shown way to create the fragment. onCreateView requires the Request
     * argument it sets.
     */
    public static AddFlightPaxFragment newInstance(Request request)
    {
        AddFlightPaxFragment fragment = new AddFlightPaxFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PASSENGER_PROFILE, request);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent container. Layout params from the XML root are not applied
        // against the container.
        View rootView = inflater.inflate(R.layout.ifl_fragment_add_flight_pax, null);
        // Every field of the Request is copied into the fragment before initViews runs, because
        // initViews branches on the header, parent name and airlines.
        AddFlightPaxFragment.Request request = (AddFlightPaxFragment.Request) getArguments().getSerializable(KEY_PASSENGER_PROFILE);
        passengerProfile = request.getPax();
        parentFragmentName = request.getParentFragment();
        headerText = request.getHeaderText();
        flightDepartDate = request.getFlightDepartDate();
        controlVisibilityMap = request.getControlVisibilityMap();
        airlines = request.getAirlines();
        initViews(rootView);

        // If no traveller type requires a country field, no adapters are attached and
        // populateFields skips every country branch. In that case the form can be filled
        // immediately.
        if (needsCountryData()) {
            // forceLoad starts the load right away instead of waiting for the loader to be started
            // by the LoaderManager.
            getLoaderManager().restartLoader(5, null, countryLoaderCallbacks).forceLoad();
        }
        else if (passengerProfile != null) {
            populateFields();
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // The keyboard is hidden while the activity is still reachable, before the fragment is
        // torn down.
        CommonUtils.hideKeyboard(getActivity());
        super.onDestroy();
    }

    /**
     * Wires every view and its listeners. Containers are looked up first because the header branch
     * below already changes the visibility of the date-of-birth container.
     */
    void initViews(View rootView)
    {
        initContainers(rootView);

        headerView = (TextView) rootView.findViewById(R.id.tv_header);

        titleSpinner = (Spinner) rootView.findViewById(R.id.spn_name_initials);
        // Starts with the full title list. Both modes below replace its contents once the
        // traveller type is known.
        final PaxDropdownAdapter titleAdapter = new PaxDropdownAdapter(getActivity(),
                R.layout.ifl_flight_pax_dropdown_row, PassengerProfile.Title.getTitles());
        titleSpinner.setAdapter(titleAdapter);

        travellerTypeSpinner = (Spinner) rootView.findViewById(R.id.spn_traveller_type);

        // Booking-flow mode needs both the FlightBookingFragment parent name and a non-empty
        // header. Without the header the user picks the type from the spinner instead.
        if (isFromParentFragment() && StringUtils.isNotNullOrEmpty(headerText)) {
            headerView.setText(headerText);

            yearsLabel = (TextView) rootView.findViewById(R.id.tv_years);
            yearsLabel.setVisibility(View.VISIBLE);

            List<String> travellerTypes = PassengerProfile.TravellerType.getTypeNames();

            // The first traveller type name that begins the header, ignoring case, wins. It sets
            // both the age label and travellerType. If no name matches, travellerType keeps its
            // earlier value.
            for(int i = 0; i < travellerTypes.size(); i++) {

                if(headerText.toLowerCase().startsWith(travellerTypes.get(i).toLowerCase())) {
                    yearsLabel.setText(CommonUtils.getTravellerAgeLabel(getActivity(), travellerTypes.get(i)));
                    travellerType = travellerTypes.get(i);
                    break;
                }
            }

            // The type is fixed by the header, so the type picker is hidden.
            rootView.findViewById(R.id.ll_traveller_type_container).setVisibility(View.GONE);
            final PaxDropdownAdapter adapter = (PaxDropdownAdapter) titleSpinner.getAdapter();
            // Adults lose the MSTR and MISS titles. Any other header loses MR, MRS and MS, and
            // shows the date of birth, as the type spinner does.
            if (headerText.toLowerCase().startsWith(PassengerProfile.TravellerType.ADULT.name().toLowerCase())) {

                List<String> title = PassengerProfile.Title.getTitles();
                title.remove(PassengerProfile.Title.MSTR.getTitle());
                title.remove(PassengerProfile.Title.MISS.getTitle());

                adapter.clear();
                adapter.addAll(title);
                dobContainer.setVisibility(View.GONE);
            }
            else {
                List<String> title = PassengerProfile.Title.getTitles();
                title.remove(PassengerProfile.Title.MR.getTitle());
                title.remove(PassengerProfile.Title.MRS.getTitle());
                title.remove(PassengerProfile.Title.MS.getTitle());

                adapter.clear();
                adapter.addAll(title);
                dobContainer.setVisibility(View.VISIBLE);
            }

            // Runs after the date-of-birth visibility above, so a map entry for "dob" overrides
            // that choice for this traveller type.
            applyControlVisibility();
        }
        else {
            // Free mode: travellerType, the date-of-birth visibility and the title list all follow
            // the spinner selection.
            List<String> travellerTypes = PassengerProfile.TravellerType.getTypeNames();

            final ArrayAdapter<String> travellerTypeAdapter = new PaxDropdownAdapter(getActivity(),
                    R.layout.ifl_flight_pax_dropdown_row, travellerTypes);

            travellerTypeSpinner.setAdapter(travellerTypeAdapter);
            travellerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // This listener is the only place travellerType is set in free mode.
                    travellerType = travellerTypeAdapter.getItem(position);
                    if (!PassengerProfile.TravellerType.ADULT.name().equalsIgnoreCase(travellerType)) {
                        dobContainer.setVisibility(View.VISIBLE);
                    }
                    else {
                        dobContainer.setVisibility(View.GONE);
                    }

                    final PaxDropdownAdapter adapter = (PaxDropdownAdapter) titleSpinner.getAdapter();
                    if (PassengerProfile.TravellerType.ADULT.name().equalsIgnoreCase(travellerType)) {
                        List<String> title = PassengerProfile.Title.getTitles();
                        title.remove(PassengerProfile.Title.MSTR.getTitle());
                        title.remove(PassengerProfile.Title.MISS.getTitle());

                        adapter.clear();
                        adapter.addAll(title);
                    }
                    else {

                        List<String> title = PassengerProfile.Title.getTitles();
                        title.remove(PassengerProfile.Title.MR.getTitle());
                        title.remove(PassengerProfile.Title.MRS.getTitle());
                        title.remove(PassengerProfile.Title.MS.getTitle());

                        adapter.clear();
                        adapter.addAll(title);
                    }

                    // The title list was just rebuilt, so positions have shifted. The saved title
                    // is looked up again by its text.
                    if (passengerProfile != null) {
                        int pos = adapter.getPosition(passengerProfile.getTitle());
                        titleSpinner.setSelection(pos, false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }

        firstNameInput = (EditText) rootView.findViewById(R.id.et_booking_first_name);
        lastNameInput = (EditText) rootView.findViewById(R.id.et_booking_last_name);

        dobInput = (EditText) rootView.findViewById(R.id.et_booking_dob);
        // Every date field opens the shared picker. The picker uses the field's view id to decide
        // its bounds and checks.
        dobInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showDatePicker((EditText) view);
            }
        });

        passportNoInput = (EditText) rootView.findViewById(R.id.et_passport_no);

        passportIssueDateInput = (EditText) rootView.findViewById(R.id.et_passport_issue_date);
        passportIssueDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showDatePicker((EditText) view);
            }
        });

        passportExpiryDateInput = (EditText) rootView.findViewById(R.id.et_passport_expiry_date);
        passportExpiryDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showDatePicker((EditText) v);
            }
        });

        passportIssuingCountryInput = (AutoCompleteTextView) rootView.findViewById(R.id.atv_passport_issuing_country);

        birthCountryInput = (AutoCompleteTextView) rootView.findViewById(R.id.atv_birth_country);

        nationalityInput = (AutoCompleteTextView) rootView.findViewById(R.id.atv_nationality);

        residentIdCardNoInput = (EditText) rootView.findViewById(R.id.et_resident_id_card_no);

        residentIdCardIssueDateInput = (EditText) rootView.findViewById(R.id.et_resident_id_card_issue_date);
        residentIdCardIssueDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showDatePicker((EditText) v);
            }
        });

        residentIdCardExpiryDateInput = (EditText) rootView.findViewById(R.id.et_resident_id_card_expiry_date);
        residentIdCardExpiryDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showDatePicker((EditText) v);
            }
        });

        residentIdCardIssuingCountryInput = (AutoCompleteTextView) rootView.findViewById(R.id.atv_resident_id_card_issuing_country);

        // Example: "XX,YY" gives two rows with the hints "XX (F.F Number)" and "YY (F.F Number)".
        // The parts are not trimmed, so a space after a comma stays part of the airline code and
        // its tag.
        if (airlines != null) {
            String[] airlineCodes = airlines.split(",");
            frequentFlierInputs = new ArrayList<>(airlineCodes.length);
            for (int i = 0; i < airlineCodes.length; i++) {
                View frequentFlerRow = createFrequentFlierRow(airlineCodes[i], null);
                frequentFlierInputContainer.addView(frequentFlerRow);
            }
        }

        ((CheckBox) rootView.findViewById(R.id.cb_frequent_flier))
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
                    {
                        // Only the row container is shown or hidden. The rows and their inputs
                        // stay in frequentFlierInputs either way.
                        if (checked) {
                            frequentFlierInputContainer.setVisibility(View.VISIBLE);
                        }
                        else {
                            frequentFlierInputContainer.setVisibility(View.GONE);
                        }
                    }
                });

        // Entry 0 is a prompt, not a visa type. Validation treats position 0 as "nothing chosen",
        // and profile building only stores positions other than 0.
        String[] visa = {
                "What kind of Visa do you have?",
                "Business",
                "Dependent",
                "Employment",
                "Migrant",
                "Resident",
                "Student",
                "Tourist",
                "Hajj",
                "Umrah",
                "Other"
        };

        visaTypeSpinner = (Spinner) rootView.findViewById(R.id.spn_visa_type);
        ArrayAdapter<String> visaAdapter = new PaxDropdownAdapter(getActivity(), R.layout.ifl_flight_pax_dropdown_row, Arrays.asList(visa));
        visaTypeSpinner.setAdapter(visaAdapter);

        idNumberInput = (EditText) rootView.findViewById(R.id.et_id_number);

        idTypeSpinner = (Spinner) rootView.findViewById(R.id.spn_id_type);
        // Spinner positions are compared with IdType ordinals below, so the readable-name list
        // must keep the enum's order.
        final PaxDropdownAdapter idTypeAdapter = new PaxDropdownAdapter(getActivity(),
                R.layout.ifl_flight_pax_dropdown_row, PassengerProfile.IdType.getReadableNames());
        idTypeSpinner.setAdapter(idTypeAdapter);
        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The id number section has no entry of its own in applyControlVisibility. It
                // appears once a type is selected, but only when the id type section is visible.
                if (idTypeContainer.getVisibility() == View.VISIBLE) {
                    idNumberContainer.setVisibility(View.VISIBLE);
                }
                // For the passport id type, the id number is prefilled from the saved passport
                // number first, or else from whatever is typed in the passport field. If both are
                // blank the current id number is left unchanged.
                if (PassengerProfile.IdType.PSPT.ordinal() == position) {
                    if (passengerProfile != null && StringUtils.isNotNullOrEmpty(passengerProfile.getPassportNumber())) {
                        idNumberInput.setText(passengerProfile.getPassportNumber());
                    }
                    else if (StringUtils.isNotNullOrEmpty(passportNoInput.getText().toString().trim())) {
                        idNumberInput.setText(passportNoInput.getText().toString().trim());
                    }
                }
                else {
                    // For any other type, the saved id number is restored only if the profile was
                    // saved with this same type. Otherwise the field is cleared so a number
                    // entered for one type is not kept for another.
                    if (passengerProfile != null && passengerProfile.getIdType() != null &&
                            passengerProfile.getIdType().ordinal() == position) {
                        idNumberInput.setText(passengerProfile.getIdNumber());
                    }
                    else {
                        idNumberInput.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A failed validation has already shown its own toast, so nothing else happens.
                if (validateInputs()) {
                    showProgress();

                    // A new traveller gets a fresh profile. An existing one is changed in place,
                    // so the listener later receives the same object that was passed in.
                    if (passengerProfile == null) {
                        passengerProfile = buildProfile();
                    }
                    else {
                        updateProfile();
                    }

                    // The database write happens before the loader restarts, because the submitter
                    // reads the stored profiles when it is created.
                    TravelDatabaseHelper.saveProfile(getActivity(), passengerProfile);
                    getLoaderManager().restartLoader(2, null, paxSaveCallbacks).forceLoad();
                }
            }
        });
    }

    /**
     * True only when the parent name equals FlightBookingFragment.TAG, ignoring case. Null or
     * empty names give false.
     */
    private boolean isFromParentFragment()
    {
        return StringUtils.isNotNullOrEmpty(parentFragmentName) && parentFragmentName.equalsIgnoreCase(FlightBookingFragment.TAG);
    }

    void initContainers(View rootView)
    {
        dobContainer = (LinearLayout) rootView.findViewById(R.id.ll_booking_dob_container);
        passportNoContainer = (LinearLayout) rootView.findViewById(R.id.ll_passport_no_container);
        passportIssueDateContainer = (LinearLayout) rootView.findViewById(R.id.ll_passport_issue_date_container);
        passportExpiryDateContainer = (LinearLayout) rootView.findViewById(R.id.ll_passport_expiry_date_container);
        residentIdCardNoContainer = (LinearLayout) rootView.findViewById(R.id.ll_resident_id_card_no_container);
        residentIdCardIssueDateContainer = (LinearLayout) rootView.findViewById(R.id.ll_resident_id_card_issue_date_container);
        residentIdCardExpiryDateContainer = (LinearLayout) rootView.findViewById(R.id.ll_resident_id_card_expiry_date_container);
        frequentFlierNoContainer = (LinearLayout) rootView.findViewById(R.id.ll_frequent_flier_no_container);
        frequentFlierInputContainer = (LinearLayout) rootView.findViewById(R.id.ll_frequent_flier_et_container);
        passportIssuingCountryContainer = (LinearLayout) rootView.findViewById(R.id.ll_passport_issuing_country_container);
        nationalityContainer = (LinearLayout) rootView.findViewById(R.id.ll_nationality_container);
        birthCountryContainer = (LinearLayout) rootView.findViewById(R.id.ll_birth_country_container);
        residentIdCardIssuingCountryContainer = (LinearLayout) rootView.findViewById(R.id.ll_resident_id_card_issuing_country_container);
        visaTypeContainer = (LinearLayout) rootView.findViewById(R.id.ll_visa_type_container);
        idTypeContainer = (LinearLayout) rootView.findViewById(R.id.ll_id_type_container);
        idNumberContainer = (LinearLayout) rootView.findViewById(R.id.ll_id_number_container);
    }

    /**
     * Sets each mapped section to visible for "YES" or "OPTIONAL" and hides it otherwise,
     * including when the key is missing for this traveller type. The id number and frequent flier
     * sections are not handled here.
     */
    private void applyControlVisibility()
    {
        if (controlVisibilityMap != null) {
            // Each lookup lower-cases travellerType to match the outer map's keys. Example: type
            // "CHILD" reads the entry for "child".
            setContainerVisibility(dobContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("dob"));
            setContainerVisibility(passportNoContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("passportNumber"));
            setContainerVisibility(passportIssueDateContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("passportIssueDate"));
            setContainerVisibility(passportExpiryDateContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("passportExpiryDate"));
            setContainerVisibility(passportIssuingCountryContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("passportIssuingCountry"));
            setContainerVisibility(nationalityContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("paxNationality"));
            setContainerVisibility(birthCountryContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("birthCountry"));
            setContainerVisibility(residentIdCardNoContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("residentIdCardNumber"));
            setContainerVisibility(residentIdCardIssueDateContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("residentIdCardIssueDate"));
            setContainerVisibility(residentIdCardExpiryDateContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("residentIdCardExpiryDate"));
            setContainerVisibility(residentIdCardIssuingCountryContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("residentIdCardIssuingCountry"));
            setContainerVisibility(visaTypeContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("visaType"));
            setContainerVisibility(idTypeContainer, controlVisibilityMap.get(travellerType.toLowerCase()).get("idType"));
        }
    }

    /**
     * Checks every traveller type in the map, not only the current one. Only "YES" counts, so
     * country fields that are merely "OPTIONAL" do not cause the country list to load.
     */
    private boolean needsCountryData()
    {
        if (controlVisibilityMap != null) {
            for (String key : controlVisibilityMap.keySet()) {
                if ("YES".equalsIgnoreCase(controlVisibilityMap.get(key).get("passportIssuingCountry"))
                        || "YES".equalsIgnoreCase(controlVisibilityMap.get(key).get("paxNationality"))
                        || "YES".equalsIgnoreCase(controlVisibilityMap.get(key).get("birthCountry"))
                        || "YES".equalsIgnoreCase(controlVisibilityMap.get(key).get("residentIdCardIssuingCountry"))) {

                    return true;
                }
            }
        }
        return false;
    }

    private void setContainerVisibility(View view, String value)
    {
        // Comparison ignores case and a null value counts as hidden. Example: "optional" shows the
        // section, while null or "NO" hides it.
        if ("YES".equalsIgnoreCase(value) || "OPTIONAL".equalsIgnoreCase(value)) {
            view.setVisibility(View.VISIBLE);
        }
        else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in form order and stop at the first failure. That failure shows one toast and
     * makes the method return false.
     */
    private boolean validateInputs()
    {
        boolean isValid = true;

        // Names are trimmed before the length test. Example: " A " trims to "A", which has length
        // 1 and fails; "Al" passes.
        if (StringUtils.isBlank(StringUtils.toStringOrNull(firstNameInput.getText())) || firstNameInput.getText().toString().trim().length() < 2) {
            Toast.makeText(getActivity().getApplicationContext(), "First name should be atleast two characters.", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (StringUtils.isBlank(StringUtils.toStringOrNull(lastNameInput.getText())) || lastNameInput.getText().toString().trim().length() < 2) {
            Toast.makeText(getActivity().getApplicationContext(), "Last name should be atleast two characters.", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (StringUtils.isBlank(StringUtils.toStringOrNull(dobInput.getText())) && dobContainer.getVisibility() == View.VISIBLE) {
            Toast.makeText(getActivity().getApplicationContext(), "Date of birth is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (StringUtils.isBlank(StringUtils.toStringOrNull(passportNoInput.getText())) && isFieldRequired("passportNumber")) {
            Toast.makeText(getActivity().getApplicationContext(), "Passport number is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (StringUtils.isBlank(StringUtils.toStringOrNull(passportIssueDateInput.getText())) && isFieldRequired("passportIssueDate")) {
            Toast.makeText(getActivity().getApplicationContext(), "Passport issue date is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (StringUtils.isBlank(StringUtils.toStringOrNull(passportExpiryDateInput.getText())) && isFieldRequired("passportExpiryDate")) {
            Toast.makeText(getActivity().getApplicationContext(), "Passport expiry date is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (isFieldRequired("passportIssuingCountry") && !((StringUtils.isNotBlank(StringUtils.toStringOrNull(passportIssuingCountryInput.getText()))) && passportIssuingCountryInput.getText().toString().equalsIgnoreCase(((SuggestionAdapter) passportIssuingCountryInput.getAdapter()).getLabel()))) {
            Toast.makeText(getActivity().getApplicationContext(), "Passport issuing country is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (isFieldRequired("birthCountry") && !((StringUtils.isNotBlank(StringUtils.toStringOrNull(birthCountryInput.getText()))) && birthCountryInput.getText().toString().equalsIgnoreCase(((SuggestionAdapter) birthCountryInput.getAdapter()).getLabel()))) {
            Toast.makeText(getActivity().getApplicationContext(), "Birth Country is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (isFieldRequired("paxNationality") && !((StringUtils.isNotBlank(StringUtils.toStringOrNull(nationalityInput.getText()))) && nationalityInput.getText().toString().equalsIgnoreCase(((SuggestionAdapter) nationalityInput.getAdapter()).getLabel()))) {
            Toast.makeText(getActivity().getApplicationContext(), "Nationality is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (StringUtils.isBlank(StringUtils.toStringOrNull(residentIdCardNoInput.getText())) && isFieldRequired("residentIdCardNumber")) {
            Toast.makeText(getActivity().getApplicationContext(), "Resident id card no. is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (StringUtils.isBlank(StringUtils.toStringOrNull(residentIdCardIssueDateInput.getText())) && isFieldRequired("residentIdCardIssueDate")) {
            Toast.makeText(getActivity().getApplicationContext(), "Resident id card issue date is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (StringUtils.isBlank(StringUtils.toStringOrNull(residentIdCardExpiryDateInput.getText())) && isFieldRequired("residentIdCardExpiryDate")) {
            Toast.makeText(getActivity().getApplicationContext(), "Resident id card expiry date is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else if (isFieldRequired("residentIdCardIssuingCountry") && !(StringUtils.isNotBlank(StringUtils.toStringOrNull(residentIdCardIssuingCountryInput.getText())) && residentIdCardIssuingCountryInput.getText().toString().equalsIgnoreCase(((SuggestionAdapter) residentIdCardIssuingCountryInput.getAdapter()).getLabel()))) {
            Toast.makeText(getActivity().getApplicationContext(), "Resident id card issuing country is invalid!", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        else {
            // When frequent flier numbers are required, every row must be filled. A blank row
            // returns false at once, skipping the visa and id number checks.
            if (isFieldRequired("frequentFlierNumber") && frequentFlierInputs != null && !frequentFlierInputs.isEmpty()) {
                for (EditText frequentFlierInput : frequentFlierInputs) {
                    if (StringUtils.isBlank(StringUtils.toStringOrNull(frequentFlierInput.getText()))) {
                        Toast.makeText(getActivity().getApplicationContext(), "Frequent-Flier no. is invalid!", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }

            // Position 0 is the visa prompt, so it counts as no visa chosen.
            if (visaTypeSpinner.getSelectedItemPosition() == 0 && isFieldRequired("visaType")) {
                Toast.makeText(getActivity().getApplicationContext(), "Please select a visa type.", Toast.LENGTH_LONG).show();
                isValid = false;
            }
            else if (StringUtils.isBlank(StringUtils.toStringOrNull(idNumberInput.getText())) && isFieldRequired("idNumber")) {
                Toast.makeText(getActivity().getApplicationContext(), "Id number is invalid!", Toast.LENGTH_LONG).show();
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Only "YES" makes a field required. "OPTIONAL", a missing key or a null map all give false.
     */
    private boolean isFieldRequired(String fieldKey)
    {
        return controlVisibilityMap != null && "YES".equalsIgnoreCase(controlVisibilityMap.get(travellerType.toLowerCase()).get(fieldKey));
    }

    /**
     * Builds a profile from the inputs. Blank inputs leave the profile field unset, and only
     * non-blank values are copied across.
     */
    private PassengerProfile buildProfile()
    {
        PassengerProfile passengerProfile = new PassengerProfile();
        passengerProfile.setTitle((String) titleSpinner.getSelectedItem());
        // Names and date of birth are stored as typed. Document numbers and dates are trimmed.
        passengerProfile.setFirstName(firstNameInput.getText().toString());
        passengerProfile.setLastName(lastNameInput.getText().toString());
        passengerProfile.setTravellerType(travellerType);

        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(dobInput.getText()))) {
            passengerProfile.setDob(dobInput.getText().toString());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(passportNoInput.getText()))) {
            passengerProfile.setPassportNumber(passportNoInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(passportIssueDateInput.getText()))) {
            passengerProfile.setPassportIssueDate(passportIssueDateInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(passportExpiryDateInput.getText()))) {
            passengerProfile.setPassportExpiryDate(passportExpiryDateInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(passportIssuingCountryInput.getText())) && needsCountryData()) {
            // The stored country is the selected key from the adapter, not the visible text. Without
            // the country list (no country field required) there is no key to store.
            passengerProfile.setPassportIssuingCountry(((SuggestionAdapter) passportIssuingCountryInput.getAdapter()).getSelectedKey());
        }
        // Country fields store the key from the adapter, not the visible label, and only when the
        // country list was loaded.
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(nationalityInput.getText())) && needsCountryData()) {
            passengerProfile.setPaxNationality(((SuggestionAdapter) nationalityInput.getAdapter()).getSelectedKey());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(birthCountryInput.getText())) && needsCountryData()) {
            passengerProfile.setBirthCountry(((SuggestionAdapter) birthCountryInput.getAdapter()).getSelectedKey());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(residentIdCardNoInput.getText()))) {
            passengerProfile.setResidentIdCardNumber(residentIdCardNoInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(residentIdCardIssueDateInput.getText()))) {
            passengerProfile.setResidentIdCardIssueDate(residentIdCardIssueDateInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(residentIdCardExpiryDateInput.getText()))) {
            passengerProfile.setResidentIdCardExpiryDate(residentIdCardExpiryDateInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(residentIdCardIssuingCountryInput.getText())) && needsCountryData()) {
            passengerProfile.setResidentIdCardIssuingCountry(((SuggestionAdapter) residentIdCardIssuingCountryInput.getAdapter()).getSelectedKey());
        }
        // A list is built and stored only when frequent flier rows exist.
        ArrayList<FrequentFlierNumber> freqFlierNumbers = new ArrayList<>();
        if (frequentFlierInputs != null && !frequentFlierInputs.isEmpty()) {
            addFrequentFlierNumbers(freqFlierNumbers, passengerProfile);
            passengerProfile.setFrequentFlierNumberList(freqFlierNumbers);
        }
        // A selection other than the prompt at position 0 is stored as the visa type text.
        if (visaTypeSpinner.getSelectedItemPosition() != 0) {
            passengerProfile.setVisaType((String) visaTypeSpinner.getSelectedItem());
        }
        // The id type is stored only together with a non-blank id number. It is taken from the
        // spinner's readable name.
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(idNumberInput.getText()))) {
            passengerProfile.setIdType(PassengerProfile.IdType.fromReadableName((String) idTypeSpinner.getSelectedItem()));
            passengerProfile.setIdNumber(idNumberInput.getText().toString().trim());
        }

        return passengerProfile;
    }

    /**
     * Same mapping as buildProfile, applied to the existing profile. Blank inputs skip their
     * setters, so a value saved earlier is kept rather than cleared.
     */
    private void updateProfile()
    {
        passengerProfile.setTitle((String) titleSpinner.getSelectedItem());
        passengerProfile.setFirstName(firstNameInput.getText().toString());
        passengerProfile.setLastName(lastNameInput.getText().toString());
        passengerProfile.setTravellerType(travellerType);

        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(dobInput.getText()))) {
            passengerProfile.setDob(dobInput.getText().toString());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(passportNoInput.getText()))) {
            passengerProfile.setPassportNumber(passportNoInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(passportIssueDateInput.getText()))) {
            passengerProfile.setPassportIssueDate(passportIssueDateInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(passportExpiryDateInput.getText()))) {
            passengerProfile.setPassportExpiryDate(passportExpiryDateInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(passportIssuingCountryInput.getText())) && needsCountryData()) {
            passengerProfile.setPassportIssuingCountry(((SuggestionAdapter) passportIssuingCountryInput.getAdapter()).getSelectedKey());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(nationalityInput.getText())) && needsCountryData()) {
            passengerProfile.setPaxNationality(((SuggestionAdapter) nationalityInput.getAdapter()).getSelectedKey());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(birthCountryInput.getText())) && needsCountryData()) {
            passengerProfile.setBirthCountry(((SuggestionAdapter) birthCountryInput.getAdapter()).getSelectedKey());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(residentIdCardNoInput.getText()))) {
            passengerProfile.setResidentIdCardNumber(residentIdCardNoInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(residentIdCardIssueDateInput.getText()))) {
            passengerProfile.setResidentIdCardIssueDate(residentIdCardIssueDateInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(residentIdCardExpiryDateInput.getText()))) {
            passengerProfile.setResidentIdCardExpiryDate(residentIdCardExpiryDateInput.getText().toString().trim());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(residentIdCardIssuingCountryInput.getText())) && needsCountryData()) {
            passengerProfile.setResidentIdCardIssuingCountry(((SuggestionAdapter) residentIdCardIssuingCountryInput.getAdapter()).getSelectedKey());
        }
        ArrayList<FrequentFlierNumber> freqFlierNumbers = new ArrayList<>();
        // When rows exist, the stored frequent flier list is replaced as a whole by the non-blank
        // rows.
        if (frequentFlierInputs != null && !frequentFlierInputs.isEmpty()) {
            addFrequentFlierNumbers(freqFlierNumbers, passengerProfile);
            passengerProfile.setFrequentFlierNumberList(freqFlierNumbers);
        }
        if (visaTypeSpinner.getSelectedItemPosition() != 0) {
            passengerProfile.setVisaType((String) visaTypeSpinner.getSelectedItem());
        }
        if (StringUtils.isNotBlank(StringUtils.toStringOrNull(idNumberInput.getText()))) {
            passengerProfile.setIdType(PassengerProfile.IdType.fromReadableName((String) idTypeSpinner.getSelectedItem()));
            passengerProfile.setIdNumber(idNumberInput.getText().toString().trim());
        }
    }

    /**
     * Appends one entry per non-blank row. The airline code is read from the EditText tag set in
     * createFrequentFlierRow, and each entry points back to the owning profile.
     */
    private void addFrequentFlierNumbers(ArrayList<FrequentFlierNumber> freqFlierNumbers, PassengerProfile passengerProfile)
    {
        for (EditText frequentFlierInput : frequentFlierInputs) {
            if (StringUtils.isNotBlank(frequentFlierInput.getText().toString())) {
                FrequentFlierNumber freqFlierNumber = new FrequentFlierNumber();
                freqFlierNumber.setAirlineCode((String) frequentFlierInput.getTag());
                freqFlierNumber.setFreqFlierNumber(frequentFlierInput.getText().toString().trim());
                freqFlierNumber.setPaxProfile(passengerProfile);
                freqFlierNumbers.add(freqFlierNumber);
            }
        }
    }

    /**
     * Copies a saved profile into the form. It is called after the country adapters exist when
     * countries are needed, and straight from onCreateView otherwise.
     */
    private void populateFields()
    {
        // In booking-flow mode the type spinner is hidden and has no adapter, so only free mode
        // selects the saved type.
        if (!isFromParentFragment()) {
            ArrayAdapter<String> travellerTypeAdapter = (ArrayAdapter<String>) travellerTypeSpinner.getAdapter();
            int pos = travellerTypeAdapter.getPosition(passengerProfile.getTravellerType());
            travellerTypeSpinner.setSelection(pos, false);
        }

        ArrayAdapter<String> titleAdapter = (ArrayAdapter<String>) titleSpinner.getAdapter();
        // Looks up the saved title in whatever title list is currently loaded.
        int pos = titleAdapter.getPosition(passengerProfile.getTitle());
        titleSpinner.setSelection(pos, false);

        firstNameInput.setText(passengerProfile.getFirstName());
        lastNameInput.setText(passengerProfile.getLastName());

        if (StringUtils.isNotNullOrEmpty(passengerProfile.getDob())) {
            dobInput.setText(passengerProfile.getDob());
        }
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getPassportNumber())) {
            passportNoInput.setText(passengerProfile.getPassportNumber());
        }
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getPassportIssueDate())) {
            passportIssueDateInput.setText(passengerProfile.getPassportIssueDate());
        }
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getPassportExpiryDate())) {
            passportExpiryDateInput.setText(passengerProfile.getPassportExpiryDate());
        }
        // A saved country key is turned back into its label through the adapter. The key and label
        // are also restored on the adapter, so validation and saving treat the field as picked
        // from the suggestions.
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getPassportIssuingCountry()) && needsCountryData()) {
            SuggestionAdapter adapter = ((SuggestionAdapter) passportIssuingCountryInput.getAdapter());
            KeyValue kv = adapter.getByKey(passengerProfile.getPassportIssuingCountry());
            passportIssuingCountryInput.setText(kv.getValue());
            adapter.setSelectedKey(kv.getKey());
            adapter.setLabel(kv.getValue());
        }
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getPaxNationality()) && needsCountryData()) {
            SuggestionAdapter adapter = ((SuggestionAdapter) nationalityInput.getAdapter());
            KeyValue kv = adapter.getByKey(passengerProfile.getPaxNationality());
            nationalityInput.setText(kv.getValue());
            adapter.setSelectedKey(kv.getKey());
            adapter.setLabel(kv.getValue());
        }
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getBirthCountry()) && needsCountryData()) {
            SuggestionAdapter adapter = ((SuggestionAdapter) birthCountryInput.getAdapter());
            KeyValue kv = adapter.getByKey(passengerProfile.getBirthCountry());
            birthCountryInput.setText(kv.getValue());
            adapter.setSelectedKey(kv.getKey());
            adapter.setLabel(kv.getValue());
        }
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getResidentIdCardNumber())) {
            residentIdCardNoInput.setText(passengerProfile.getResidentIdCardNumber());
        }
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getResidentIdCardIssueDate())) {
            residentIdCardIssueDateInput.setText(passengerProfile.getResidentIdCardIssueDate());
        }
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getResidentIdCardExpiryDate())) {
            residentIdCardExpiryDateInput.setText(passengerProfile.getResidentIdCardExpiryDate());
        }
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getResidentIdCardIssuingCountry()) && needsCountryData()) {
            SuggestionAdapter adapter = ((SuggestionAdapter) residentIdCardIssuingCountryInput.getAdapter());
            KeyValue kv = adapter.getByKey(passengerProfile.getResidentIdCardIssuingCountry());
            residentIdCardIssuingCountryInput.setText(kv.getValue());
            adapter.setSelectedKey(kv.getKey());
            adapter.setLabel(kv.getValue());
        }
        // A saved frequent flier list replaces the rows built from the airline codes. The input
        // list is recreated first because createFrequentFlierRow appends to it.
        if (passengerProfile.getFrequentFlierNumberList() != null && !passengerProfile.getFrequentFlierNumberList().isEmpty()) {
            frequentFlierInputs = new ArrayList<>();
            frequentFlierInputContainer.removeAllViews();
            for (FrequentFlierNumber freqFlierNumber : passengerProfile.getFrequentFlierNumberList()) {
                frequentFlierInputContainer.addView(
                        createFrequentFlierRow(freqFlierNumber.getAirlineCode(), freqFlierNumber.getFreqFlierNumber()));
            }
        }
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getVisaType())) {
            ArrayAdapter<String> visaTypeAdapter = (ArrayAdapter<String>) visaTypeSpinner.getAdapter();
            // The saved visa text is found in the visa list by value. The prompt at position 0 is
            // not used here.
            int visaTypePosition = visaTypeAdapter.getPosition(passengerProfile.getVisaType());
            visaTypeSpinner.setSelection(visaTypePosition, false);
        }
        if (passengerProfile.getIdType() != null) {
            ArrayAdapter<String> idTypeAdapter = (ArrayAdapter<String>) idTypeSpinner.getAdapter();
            // The id type is matched by its readable name, the same text the spinner shows.
            int idTypePosition = idTypeAdapter.getPosition(passengerProfile.getIdType().getReadableName());
            idTypeSpinner.setSelection(idTypePosition, false);
        }
        // The id number is written after the id type selection, so the saved number ends up in the
        // field.
        if (StringUtils.isNotNullOrEmpty(passengerProfile.getIdNumber())) {
            idNumberInput.setText(passengerProfile.getIdNumber());
        }
    }

    /**
     * Builds one row: a vertical layout holding a TextInputLayout with the number input, followed
     * by a 1-pixel divider. The airline code is stored as the input's tag, which is how saving
     * knows which airline each number belongs to.
     */
    private View createFrequentFlierRow(String airlineCode, String freqFlierNumber)
    {
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(llayoutParams);

        TextInputLayout textInputLayout = new TextInputLayout(getContext());
        textInputLayout.setLayoutParams(llayoutParams);

        EditText freqFlierNumberInput = new EditText(getContext());
        // Example: airline code "XX" gives the hint "XX (F.F Number)". A saved number, when
        // present, fills the field.
        freqFlierNumberInput.setHint(airlineCode + " (F.F Number)");
        freqFlierNumberInput.setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));
        freqFlierNumberInput.setLayoutParams(llayoutParams);
        freqFlierNumberInput.setBackgroundResource(android.R.color.transparent);
        freqFlierNumberInput.setTextSize(16f);
        freqFlierNumberInput.setTag(airlineCode);
        if (StringUtils.isNotNullOrEmpty(freqFlierNumber)) {
            freqFlierNumberInput.setText(freqFlierNumber);
        }
        // Left padding is 16 dp and the other three sides are 10 dp, each converted to pixels for
        // this device.
        int padding10 = CommonUtils.dpToPx(getContext(), 10);
        freqFlierNumberInput.setPadding(CommonUtils.dpToPx(getContext(), 16), padding10, padding10, padding10);

        // Callers must create frequentFlierInputs first: initViews does when airlines is non-null,
        // populateFields when the profile has frequent flier numbers.
        frequentFlierInputs.add(freqFlierNumberInput);

        textInputLayout.addView(freqFlierNumberInput);
        rootLayout.addView(textInputLayout);

        View divider = new View(getContext());
        LinearLayout.LayoutParams dividerLayoutParams = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The divider is 1 pixel high with a 15 dp gap below it, separating this row from the
        // next.
        dividerLayoutParams.bottomMargin = CommonUtils.dpToPx(getContext(), 15);
        divider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ifl_gray_light));
        divider.setLayoutParams(dividerLayoutParams);
        rootLayout.addView(divider);

        return rootLayout;
    }

    /**
     * Output looks like 05/03/2024: day and month zero-padded to two digits, English locale. The
     * age checks in showDatePicker use this same pattern.
     */
    private String formatDate(Date date)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        return formatter.format(date);
    }

    /**
     * Opens a date dialog for the given field and writes the chosen date back as dd/MM/yyyy.
     * Date-of-birth fields get age bounds that depend on travellerType and, in booking-flow mode,
     * on the departure date.
     */
    public void showDatePicker(final EditText editText)
    {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day)
            {
                // The Calendar keeps the current time of day, so choosing today is not rejected.
                // The "now" it is compared with is created a moment later.
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                // Dates after now are allowed only for the passport and resident card expiry
                // fields. Any other date field is cleared when a future date is chosen.
                if (editText.getId() != R.id.et_passport_expiry_date && editText.getId() != R.id.et_resident_id_card_expiry_date
                        && cal.after(Calendar.getInstance())) {
                    Toast.makeText(getActivity().getApplicationContext(), "Date cannot exceed today's date.", Toast.LENGTH_LONG).show();
                    editText.setText("");
                }
                else {
                    if (editText.getId() == R.id.et_booking_dob) {
                        // In booking-flow mode with a departure date, age is checked against that
                        // date. A failing date clears the field and returns before anything is
                        // written.
                        if (isFromParentFragment() && flightDepartDate != null &&
                                !CommonUtils.isAgeValid(travellerType, DateUtils.formatDateOrNull(cal.getTime(),
                                "dd/MM/yyyy"), flightDepartDate)) {
                            Toast.makeText(getActivity().getApplicationContext(), "Invalid date. Please check DOB" +
                                    " rules for child,infant and adult.", Toast.LENGTH_LONG).show();
                            editText.setText("");
                            return;
                        }
                        else if (!isFromParentFragment() && !CommonUtils.isAgeValid(travellerType,
                                DateUtils.formatDateOrNull(cal.getTime(), "dd/MM/yyyy"), null)) {
                            Toast.makeText(getActivity().getApplicationContext(), "Invalid date. Please check DOB" +
                                    " rules for child,infant and adult.", Toast.LENGTH_LONG).show();
                            editText.setText("");
                            return;
                        }
                    }
                    editText.setText(formatDate(cal.getTime()));
                }
            }
        };

        // The dialog always opens on today. The bounds set below only limit which dates can be
        // chosen.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Departure-relative bounds apply only to the date-of-birth field, in booking-flow mode,
        // with a known departure date.
        if (editText.getId() == R.id.et_booking_dob && isFromParentFragment() && flightDepartDate != null) {

            Calendar departCalendar = Calendar.getInstance();
            departCalendar.setTime(flightDepartDate);
            int departYear = departCalendar.get(Calendar.YEAR);
            int departMonth = departCalendar.get(Calendar.MONTH);
            int departDay = departCalendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);

            Calendar minCalendar = Calendar.getInstance();
            Calendar maxCalendar = Calendar.getInstance();
            if (travellerType.equalsIgnoreCase(PassengerProfile.TravellerType.CHILD.name())) {
                // Lenient Calendar rolls departDay + 1 past the month end, so a departure on the 31st
                // gives a minimum on the 1st of the next month. Example: departure D/M/Y allows a
                // child born from (D+1)/M/(Y-12) through D/M/(Y-2), both measured from departure
                // rather than from today.
                minCalendar.set(departYear - 12, departMonth, departDay + 1);
                maxCalendar.set(departYear - 2, departMonth, departDay);

                dialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
                dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
            }
            else if (travellerType.equalsIgnoreCase(PassengerProfile.TravellerType.INFANT.name())) {
                // Infants must be born after the day that is two years before departure, and no
                // later than today rather than the departure date.
                minCalendar.set(departYear - 2, departMonth, departDay + 1);
                maxCalendar.set(year, month, day);

                dialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
                dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
            }
            else if (travellerType.equalsIgnoreCase(PassengerProfile.TravellerType.ADULT.name())) {
                // Adults get only an upper bound: at least twelve years before departure, with no
                // lower limit.
                maxCalendar.set(departYear - 12, departMonth, departDay);

                dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
            }

            dialog.show();
        }
        else {
            // Used for every other date field, and for date of birth when the booking-flow
            // conditions do not hold. Bounds are then measured from today.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
            if (editText.getId() == R.id.et_booking_dob) {
                Calendar minCalendar = Calendar.getInstance();
                Calendar maxCalendar = Calendar.getInstance();
                if (travellerType.equalsIgnoreCase(PassengerProfile.TravellerType.CHILD.name())) {
                    // Example: if today is D/M/Y, a child may be born from (D-1)/M/(Y-12) through
                    // D/M/(Y-2). The minimum here is one day earlier than the minimum in the
                    // departure-relative branch.
                    minCalendar.set(year - 12, month, day - 1);
                    maxCalendar.set(year - 2, month, day);

                    dialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
                    dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                }
                else if (travellerType.equalsIgnoreCase(PassengerProfile.TravellerType.INFANT.name())) {
                    // Infant bounds run from the same day two years ago through today.
                    minCalendar.set(year - 2, month, day);
                    maxCalendar.set(year, month, day);

                    dialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
                    dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                }
                else if (travellerType.equalsIgnoreCase(PassengerProfile.TravellerType.ADULT.name())) {
                    // In free mode adults are limited to at least twelve years before today, with
                    // no lower limit.
                    maxCalendar.set(year - 12, month, day);

                    dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                }
            }
            dialog.show();
        }
    }

    /**
     * Creates the dialog lazily and shows it only if it is not already showing. Calling this for
     * both the country load and the save therefore never stacks two dialogs.
     */
    private void showProgress()
    {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The dialog is dropped after dismissal, so the next showProgress builds a fresh one.
     */
    public void hideProgress()
    {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public void setPaxSavedListener(PaxSavedListener paxSavedListener)
    {
        this.paxSavedListener = paxSavedListener;
    }

    /**
     * Carries every input that newInstance needs in one Serializable object, stored under
     * KEY_PASSENGER_PROFILE in the fragment arguments. A null pax means a new traveller.
     */
    public static class Request implements Serializable {

        private PassengerProfile pax;
        private String parentFragment;
        private String headerText;
        private Date flightDepartDate;
        /**
         * Same structure as the fragment's controlVisibilityMap field: a lower-cased traveller
         * type maps to field keys with "YES" or "OPTIONAL".
         */
        private HashMap<String, HashMap<String, String>> controlVisibilityMap;
        private String airlines;

        public Request(PassengerProfile pax, String parentFragment, String headerText, Date flightDepartDate,
                       HashMap<String, HashMap<String, String>> controlVisibilityMap, String airlines)
        {
            this.pax = pax;
            this.parentFragment = parentFragment;
            this.headerText = headerText;
            this.flightDepartDate = flightDepartDate;
            this.controlVisibilityMap = controlVisibilityMap;
            this.airlines = airlines;
        }

        public PassengerProfile getPax()
        {
            return pax;
        }

        public String getParentFragment()
        {
            return parentFragment;
        }

        public String getHeaderText()
        {
            return headerText;
        }

        public Date getFlightDepartDate()
        {
            return flightDepartDate;
        }

        public HashMap<String, HashMap<String, String>> getControlVisibilityMap()
        {
            return controlVisibilityMap;
        }

        public String getAirlines()
        {
            return airlines;
        }
    }

    /**
     * Called once per successful save, with the new or updated profile, before the fragment pops
     * itself.
     */
    public interface PaxSavedListener {
        void onPaxSaved(PassengerProfile passengerProfile);
    }
}
