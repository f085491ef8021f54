/*
 * Shows a form for entering or changing one traveller's profile and saves it through a background
 * loader. newInstance packs a Request and a Mode into the arguments. onCreateView unpacks them
 * into a working copy of the traveller, and onViewCreated wires every picker, dialog and the save
 * button. When the booking's field rules require any country field, a country list is loaded first
 * and its result fills the form and applies field visibility; otherwise that happens at once, in
 * both cases with populateForm (edit mode only) before initializeForm. The chosen traveller type
 * and title live as tags on their input layouts and drive the title choices, date-of-birth bounds
 * and required-field lookups. Save runs an ordered chain of checks, copies the fields into the
 * traveller, and on the loader's result notifies the listener and pops the back stack.
 */
package com.jalrono.sdk.flight.ui.booking.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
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
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.sdk.flight.base.booking.async.AddTravellerLoader;
import com.jalrono.sdk.flight.base.booking.async.EditTravellerLoader;
import com.jalrono.sdk.flight.base.booking.async.GetCountryListLoader;
import com.jalrono.sdk.flight.base.booking.entity.BookingFields;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.sdk.flight.base.entity.Airline;
import com.jalrono.sdk.flight.base.entity.KeyValue;
import com.jalrono.sdk.flight.base.entity.FrequentFlierNumber;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.jalrono.sdk.flight.base.framework.LoaderResult;
import com.jalrono.sdk.flight.base.ui.LoadingIndicator;
import com.jalrono.sdk.flight.ui.R;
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
import java.util.Map;
import java.util.Set;

public class AddFlightTravellerFragment extends Fragment {

    public static final String TAG = AddFlightTravellerFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = AddFlightTravellerFragment.class.getCanonicalName();

    private LinearLayout frequentFlierNoContainer;
    private LinearLayout passportIssuingCountryContainer;
    private LinearLayout nationalityContainer;
    private LinearLayout birthCountryContainer;
    private LinearLayout residentIdCardIssuingCountryContainer;
    /**
     * The tag on travellerTypeLayout holds the current PassengerProfile.TravellerType, and the tag on
     * paxTitleLayout holds the current PassengerProfile.Title.
     */
    TextInputLayout travellerTypeLayout;
    TextInputLayout paxTitleLayout;
    TextInputLayout visaTypeLayout;
    TextInputLayout idTypeLayout;
    private Button saveButton;
    private CheckBox frequentFlierCheckBox;
    private LinearLayout passportNumberContainer;
    private LinearLayout passportIssueDateContainer;
    private LinearLayout passportExpiryDateContainer;
    private LinearLayout residentIdCardNumberContainer;
    private LinearLayout residentIdCardIssueDateContainer;
    private LinearLayout residentIdCardExpiryDateContainer;
    EditText firstNameField;
    EditText lastNameField;
    EditText dobField;
    EditText passportNumberField;
    EditText passportIssueDateField;
    EditText passportExpiryDateField;
    EditText residentIdCardNumberField;
    EditText residentIdCardIssueDateField;
    EditText residentIdCardExpiryDateField;
    EditText idNumberField;
    AutoCompleteTextView passportIssuingCountryField;
    AutoCompleteTextView nationalityField;
    AutoCompleteTextView birthCountryField;
    AutoCompleteTextView residentIdCardIssuingCountryField;
    LinearLayout dobContainer;
    LinearLayout frequentFlierEtContainer;
    LinearLayout idNumberContainer;
    /**
     * Null unless the request is a BookingRequest or populateForm adds saved rows.
     */
    List<EditText> frequentFlierEditTexts;
    /**
     * Set only through setListener. A fragment recreated by the system starts with it null, so the
     * save callback checks for null before calling it.
     */
    TravellerSavedListener listener;
    /**
     * Working copy that populateForm reads and the save handler writes. It is a clone of the
     * request's traveller, or a fresh profile when the request has none.
     */
    PassengerProfile traveller;
    /**
     * Read from the arguments in onCreateView. EDIT fills the form from the traveller and saves
     * with the edit loader; ADD saves with the add loader.
     */
    Mode mode;

    private String travellerTypeText;
    private Request request;
    /**
     * Taken from a BookingRequest only. For a plain Request it stays null, so isFieldRequired
     * returns false for every field and the country list is never loaded.
     */
    private BookingFields bookingFields;
    /**
     * Bundle key under which the save handler puts the traveller and the loader callback reads it
     * back.
     */
    private final String travellerKey = "KEY_TRAVELLER";
    /**
     * The two loader ids differ so the save loader and the country loader can exist side by side
     * in this fragment's LoaderManager.
     */
    private static final int ADD_TRAVELLER_LOADER_ID = 7;
    private static final int GET_COUNTRY_LOADER_ID = 5;

    // Saves the traveller (add or edit) and closes the screen afterwards
    LoaderManager.LoaderCallbacks<LoaderResult<String>> travellerLoaderCallback =
            new LoaderManager.LoaderCallbacks<LoaderResult<String>>() {

                // These shadow the fragment's traveller and mode. They hold the values read from
                // the loader's arguments in onCreateLoader and are used when the result arrives.
                private PassengerProfile traveller;
                private Mode mode;

                @Override
                public androidx.loader.content.Loader<LoaderResult<String>> onCreateLoader(int id,
                        Bundle args) {
                    // The mode picks the loader class here and decides whether onLoadFinished
                    // takes a new id from the result.
                    mode = (Mode) args.getSerializable("KEY_MODE");
                    traveller = (PassengerProfile) args.getSerializable(travellerKey);
                    return mode == Mode.EDIT ? new EditTravellerLoader(getActivity(), traveller)
                            : new AddTravellerLoader(getActivity(), traveller);
                }

                @Override
                public void onLoadFinished(androidx.loader.content.Loader<LoaderResult<String>> loader,
                        LoaderResult<String> data) {
                    // Hides the indicator that the save handler showed before starting this
                    // loader.
                    LoadingIndicator.hide(getActivity());
                    // In add mode the result string is the id of the newly stored traveller; it is
                    // parsed as a decimal integer and set on the local copy. In edit mode a
                    // successful result's data is not read.
                    if (data.hasData() && mode == Mode.ADD) {
                        traveller.setId(Integer.parseInt(data.getData()));
                    } else if (data.hasException()) {
                        Toast.makeText(getContext(), data.getException().getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                    // Only a result without an exception updates the fragment's traveller and
                    // reaches the listener. A failure is reported by the toast above and nothing
                    // is passed on.
                    if (!data.hasException()) {
                        AddFlightTravellerFragment.this.traveller = traveller;
                        if (listener != null) {
                            listener.onTravellerSaved(traveller);
                        }
                    }
                    // The back stack is popped on success and on failure alike. Posting the pop
                    // runs it after this callback has returned rather than from inside the
                    // loader's result delivery.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // popBackStack throws IllegalStateException once the fragment manager
                            // has saved its state. The exception is caught and printed so a late
                            // result does not crash the app.
                            try {
                                getFragmentManager().popBackStack();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onLoaderReset(androidx.loader.content.Loader<LoaderResult<String>> loader) {

                }
            };
    /**
     * Loads the country map used by all four country fields, then fills and sets up the form. It
     * is started only when requiresCountryFields is true.
     */
    LoaderManager.LoaderCallbacks<HashMap<String, KeyValue>> countryLoaderCallback =
            new LoaderManager.LoaderCallbacks<HashMap<String, KeyValue>>() {

                @Override
                public androidx.loader.content.Loader<HashMap<String, KeyValue>> onCreateLoader(
                        int id,
                        Bundle args) {
                    // Shown here and hidden in onLoadFinished, so the form stays covered until the
                    // country adapters exist.
                    LoadingIndicator.show(getActivity());
                    return new GetCountryListLoader(getActivity());
                }

                @Override
                public void onLoadFinished(
                        androidx.loader.content.Loader<HashMap<String, KeyValue>> loader,
                        HashMap<String, KeyValue> data) {
                    LoadingIndicator.hide(getActivity());
                    // Each country field gets its own SuggestionAdapter because the chosen key and
                    // value are stored on the adapter. One shared adapter would let a pick in one
                    // field overwrite the others.
                    passportIssuingCountryField.setAdapter(
                            new SuggestionAdapter(getActivity(), android.R.layout.simple_list_item_1,
                                    data));
                    passportIssuingCountryField.setOnItemClickListener(countryItemClickListener);

                    birthCountryField.setAdapter(
                            new SuggestionAdapter(getActivity(), android.R.layout.simple_list_item_1,
                                    data));
                    birthCountryField.setOnItemClickListener(countryItemClickListener);

                    nationalityField.setAdapter(
                            new SuggestionAdapter(getActivity(), android.R.layout.simple_list_item_1,
                                    data));
                    nationalityField.setOnItemClickListener(countryItemClickListener);

                    residentIdCardIssuingCountryField.setAdapter(
                            new SuggestionAdapter(getActivity(), android.R.layout.simple_list_item_1,
                                    data));
                    residentIdCardIssuingCountryField.setOnItemClickListener(countryItemClickListener);

                    // populateForm looks up saved country keys through the adapters set above, so
                    // it must run after them. It runs before initializeForm so that
                    // setTravellerType sees no previous type tag and leaves the restored date of
                    // birth in place.
                    if (Mode.EDIT == mode) {
                        populateForm(traveller);
                    }
                    initializeForm();
                }

                @Override
                public void onLoaderReset(
                        androidx.loader.content.Loader<HashMap<String, KeyValue>> loader) {

                }
            };
    /**
     * Shared by all four country fields. It records the picked entry on the adapter behind the
     * clicked list, so each field keeps its own selection.
     */
    AdapterView.OnItemClickListener countryItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is checked to be a KeyValue before its key and value are stored. Save later
            // compares the field text to the stored value and writes the stored key.
            Object countryEntity = parent.getItemAtPosition(position);
            if (countryEntity instanceof KeyValue) {
                ((SuggestionAdapter) parent.getAdapter()).setSelectedKey(
                        ((KeyValue) countryEntity).getKey());
                ((SuggestionAdapter) parent.getAdapter()).setSelectedValue(
                        ((KeyValue) countryEntity).getValue());
            }
        }
    };

    /**
     * Request and mode travel in the argument Bundle, so both must be Serializable and the
     * fragment can be rebuilt from them.
     */
    public static AddFlightTravellerFragment newInstance(Request request, Mode mode) {
        AddFlightTravellerFragment fragment = new AddFlightTravellerFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_REQUEST", request);
        args.putSerializable("KEY_MODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without the container; the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.ifl_fragment_add_flight_pax, null);
        Bundle args = getArguments();
        request = (Request) args.getSerializable("KEY_REQUEST");
        mode = (Mode) args.getSerializable("KEY_MODE");
        // A null traveller means a new profile. Otherwise a clone is edited, so the caller's
        // object is untouched until the saved copy is handed to the listener. If clone throws, the
        // request's own object is kept and edited directly.
        traveller = request.getTraveller();
        if (traveller == null) {
            traveller = new PassengerProfile();
        } else {
            try {
                traveller = (PassengerProfile) traveller.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Booking fields are copied out here because isFieldRequired, requiresCountryFields and
        // initializeForm read this field rather than the request.
        if (request instanceof BookingRequest) {
            bookingFields = ((BookingRequest) request).getBookingFields();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title depends on the mode. The navigation button goes through the activity's back
        // handling rather than popping the fragment directly.
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (mode == Mode.ADD) {
            toolbar.setTitle(getString(R.string.ifl_add_traveller));
        } else if (mode == Mode.EDIT) {
            toolbar.setTitle(getString(R.string.ifl_edit_traveller));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        dobContainer = (LinearLayout) view.findViewById(R.id.ll_booking_dob_container);
        passportNumberContainer = (LinearLayout) view.findViewById(R.id.ll_passport_no_container);
        passportIssueDateContainer = (LinearLayout) view.findViewById(
                R.id.ll_passport_issue_date_container);
        passportExpiryDateContainer = (LinearLayout) view.findViewById(
                R.id.ll_passport_expiry_date_container);
        residentIdCardNumberContainer = (LinearLayout) view.findViewById(
                R.id.ll_resident_id_card_no_container);
        residentIdCardIssueDateContainer = (LinearLayout) view.findViewById(
                R.id.ll_resident_id_card_issue_date_container);
        residentIdCardExpiryDateContainer = (LinearLayout) view.findViewById(
                R.id.ll_resident_id_card_expiry_date_container);
        frequentFlierNoContainer = (LinearLayout) view.findViewById(
                R.id.ll_frequent_flier_no_container);
        frequentFlierEtContainer = (LinearLayout) view.findViewById(
                R.id.ll_frequent_flier_et_container);
        passportIssuingCountryContainer = (LinearLayout) view.findViewById(
                R.id.ll_passport_issuing_country_container);
        nationalityContainer = (LinearLayout) view.findViewById(R.id.ll_nationality_container);
        birthCountryContainer = (LinearLayout) view.findViewById(R.id.ll_birth_country_container);
        residentIdCardIssuingCountryContainer = (LinearLayout) view.findViewById(
                R.id.ll_resident_id_card_issuing_country_container);
        visaTypeLayout = (TextInputLayout) view.findViewById(R.id.til_visa_type_container);
        idTypeLayout = (TextInputLayout) view.findViewById(R.id.til_id_type_container);
        idNumberContainer = (LinearLayout) view.findViewById(R.id.ll_id_number_container);

        travellerTypeLayout = (TextInputLayout) view.findViewById(R.id.til_traveller_type_container);
        paxTitleLayout = (TextInputLayout) view.findViewById(R.id.til_pax_title_container);
        firstNameField = (EditText) view.findViewById(R.id.et_booking_first_name);
        lastNameField = (EditText) view.findViewById(R.id.et_booking_last_name);
        dobField = (EditText) view.findViewById(R.id.et_booking_dob);
        passportNumberField = (EditText) view.findViewById(R.id.et_passport_no);
        passportIssueDateField = (EditText) view.findViewById(R.id.et_passport_issue_date);
        passportExpiryDateField = (EditText) view.findViewById(R.id.et_passport_expiry_date);
        passportIssuingCountryField = (AutoCompleteTextView) view.findViewById(
                R.id.atv_passport_issuing_country);
        birthCountryField = (AutoCompleteTextView) view.findViewById(R.id.atv_birth_country);
        nationalityField = (AutoCompleteTextView) view.findViewById(R.id.atv_nationality);
        residentIdCardNumberField = (EditText) view.findViewById(R.id.et_resident_id_card_no);
        residentIdCardIssueDateField = (EditText) view.findViewById(
                R.id.et_resident_id_card_issue_date);
        residentIdCardExpiryDateField = (EditText) view.findViewById(
                R.id.et_resident_id_card_expiry_date);
        residentIdCardIssuingCountryField = (AutoCompleteTextView) view.findViewById(
                R.id.atv_resident_id_card_issuing_country);
        idNumberField = (EditText) view.findViewById(R.id.et_id_number);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        frequentFlierCheckBox = (CheckBox) view.findViewById(R.id.cb_frequent_flier);

        // Opens a list of every traveller type. The choice goes through setTravellerType, which
        // updates the title, date-of-birth visibility and the type tag together.
        travellerTypeLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TravellerTypeAdapter adapter = new TravellerTypeAdapter(getActivity(),
                        Arrays.asList(PassengerProfile.TravellerType.values()));
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setAdapter(adapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setTravellerType(adapter.getItem(which));
                            }
                        });
                alert.show();
            }
        });

        paxTitleLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<String> titleList = new ArrayList<>();

                // The titles offered follow the current type tag. An adult gets MR, MRS and MS;
                // any other type, and a form with no type yet, gets MSTR and MISS.
                if (PassengerProfile.TravellerType.ADULT == travellerTypeLayout.getTag()) {
                    titleList.add(PassengerProfile.Title.MR.getTitle());
                    titleList.add(PassengerProfile.Title.MRS.getTitle());
                    titleList.add(PassengerProfile.Title.MS.getTitle());
                } else {
                    titleList.add(PassengerProfile.Title.MSTR.getTitle());
                    titleList.add(PassengerProfile.Title.MISS.getTitle());
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setItems(titleList.toArray(new String[titleList.size()]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The display string is turned back into a Title, so fromTitle
                                // must accept every getTitle value offered here.
                                setPaxTitle(PassengerProfile.Title.fromTitle(titleList.get(which)));
                            }
                        });
                alert.show();
            }
        });

        // Not focusable, so a tap opens the date picker instead of the keyboard.
        dobField.setFocusable(false);
        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDobPicker();
            }
        });

        // Today at midnight, computed once when the view is created. The passport and
        // resident-card pickers open on this day and use it as a bound.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        passportIssueDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                        R.style.AppCompatAlertDialogStyle,
                        createDateSetListener((EditText) v), year, month, day);
                // An issue date can be at most today.
                datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                datePicker.show();
            }
        });

        passportExpiryDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                        R.style.AppCompatAlertDialogStyle,
                        createDateSetListener((EditText) v), year, month, day);
                // An expiry date can be no earlier than today.
                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePicker.show();
            }
        });

        residentIdCardIssueDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                        R.style.AppCompatAlertDialogStyle,
                        createDateSetListener((EditText) v), year, month, day);
                // Same upper bound as the passport issue date.
                datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                datePicker.show();
            }
        });
        residentIdCardExpiryDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                        R.style.AppCompatAlertDialogStyle,
                        createDateSetListener((EditText) v), year, month, day);
                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
                // Same lower bound as the passport expiry date.
                datePicker.show();
            }
        });

        // Booking requests get one frequent flier row per airline. For a plain Request
        // frequentFlierEditTexts stays null until populateForm adds saved rows.
        if (request instanceof BookingRequest) {
            Set<Airline> airlines = ((BookingRequest) request).getAirlines();
            // The list is created before any row because createFrequentFlyerRow appends each new
            // EditText to it. Each airline gets one empty row tagged with its code.
            frequentFlierEditTexts = new ArrayList<>(airlines.size());
            for (Airline airline : airlines) {
                frequentFlierEtContainer.addView(
                        createFrequentFlyerRow(airline.getCode(), null)
                );
            }
        }

        // The checkbox only shows or hides the rows. Save validates and stores the row contents
        // whatever the checkbox state.
        frequentFlierCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    frequentFlierEtContainer.setVisibility(View.VISIBLE);
                } else {
                    frequentFlierEtContainer.setVisibility(View.GONE);
                }
            }
        });

        visaTypeLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed list. The chosen string is written to the field as shown, and the save
                // handler stores that text verbatim.
                final String[] visaTypes = new String[]{
                        "Business", "Dependent", "Employment", "Migrant", "Resident", "Student",
                        "Tourist", "Hajj", "Umrah", "Other"};

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setItems(visaTypes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                visaTypeLayout.getEditText().setText(visaTypes[which]);
                            }
                        });
                alert.show();
            }
        });

        idTypeLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are added in IdType declaration order, so the dialog index equals the enum
                // ordinal, which the checks below compare against.
                final List<String> idTypes = new ArrayList<>();
                for (PassengerProfile.IdType tempIdType : PassengerProfile.IdType.values()) {
                    idTypes.add(tempIdType.getReadableName());
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setItems(idTypes.toArray(new String[idTypes.size()]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The number field is revealed only while the id type field itself
                                // is shown.
                                if (idTypeLayout.getVisibility() == View.VISIBLE) {
                                    idNumberContainer.setVisibility(View.VISIBLE);
                                }
                                // Choosing passport prefills the number. In edit mode it first
                                // takes the saved passport number, then any non-blank text now in
                                // the passport number field overrides it.
                                if (PassengerProfile.IdType.PSPT.ordinal() == which) {
                                    if (mode == Mode.EDIT && StringUtils.isNotEmpty(
                                            traveller.getPassportNumber())) {
                                        idNumberField.setText(traveller.getPassportNumber());
                                    }
                                    if (StringUtils.isNotEmpty(
                                            passportNumberField.getText().toString().trim())) {
                                        idNumberField.setText(
                                                passportNumberField.getText().toString().trim());
                                    }
                                } else {
                                    // For other types, edit mode restores the saved id number only
                                    // when the same type is chosen again. Any other choice, and
                                    // any choice in add mode, clears the field.
                                    if (mode == Mode.EDIT) {

                                        if (traveller.getIdType() != null
                                                && traveller.getIdType().ordinal() == which) {
                                            idNumberField.setText(traveller.getIdNumber());
                                        } else {
                                            idNumberField.setText("");
                                        }
                                    } else if (mode == Mode.ADD) {
                                        idNumberField.setText("");
                                    }
                                }
                                // The field shows the readable name, and save parses it back with
                                // IdType.fromReadableName.
                                idTypeLayout.getEditText().setText(idTypes.get(which));
                            }
                        });
                alert.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failure is reported. isDataValid
                // becomes true only when every check passes.
                boolean isDataValid = false;
                // Names are trimmed before the length check, so a single letter padded with spaces
                // fails while two letters pass.
                if (StringUtils.isBlank(
                        StringUtils.asString(firstNameField.getText()))
                        || firstNameField.getText().toString().trim().length() < 2) {
                    Toast.makeText(getActivity(),
                            "First name should be atleast two characters.",
                            Toast.LENGTH_LONG).show();
                } else if (StringUtils.isBlank(
                        StringUtils.asString(lastNameField.getText()))
                        || lastNameField.getText().toString().trim().length() < 2) {
                    Toast.makeText(getActivity(),
                            "Last name should be atleast two characters.",
                            Toast.LENGTH_LONG).show();
                } else if (StringUtils.isBlank(StringUtils.asString(dobField.getText()))
                        && dobContainer.getVisibility() == View.VISIBLE) {
                    // Date of birth is required whenever its row is visible, whatever the
                    // booking-field rules say. setTravellerType hides the row for adults, and
                    // initializeForm can show or hide it from the rules.
                    Toast.makeText(getActivity(), "Date of birth is invalid!", Toast.LENGTH_LONG)
                            .show();
                } else if (StringUtils.isBlank(
                        StringUtils.asString(passportNumberField.getText()))
                        && isFieldRequired("passportNumber")) {
                    // Blank-text checks like this one apply only when the current traveller type's
                    // map marks the key REQUIRED.
                    Toast.makeText(getActivity(), "Passport number is invalid!", Toast.LENGTH_LONG)
                            .show();
                } else if (StringUtils.isBlank(
                        StringUtils.asString(passportIssueDateField.getText()))
                        && isFieldRequired("passportIssueDate")) {
                    Toast.makeText(getActivity(), "Passport issue date is invalid!",
                            Toast.LENGTH_LONG).show();
                } else if (StringUtils.isBlank(
                        StringUtils.asString(passportExpiryDateField.getText()))
                        && isFieldRequired("passportExpiryDate")) {
                    Toast.makeText(getActivity(), "Passport expiry date is invalid!",
                            Toast.LENGTH_LONG).show();
                } else if (isFieldRequired("passportIssuingCountry") && (!StringUtils.isNotBlank(
                        StringUtils.asString(passportIssuingCountryField.getText()))
                        || !passportIssuingCountryField.getText().toString().equalsIgnoreCase(
                        ((SuggestionAdapter) passportIssuingCountryField.getAdapter()).getSelectedValue()))) {
                    // A required country fails when its text is blank or differs, ignoring case,
                    // from the value last picked from the suggestions, so a typed name that was
                    // never picked is rejected. The adapter cast is reached only when
                    // isFieldRequired is true for a country key, which implies
                    // requiresCountryFields was true and the country loader was started to set the
                    // adapters.
                    Toast.makeText(getActivity(), "Passport issuing country is invalid!",
                            Toast.LENGTH_LONG).show();
                } else if (isFieldRequired("birthCountry") && (!StringUtils.isNotBlank(
                        StringUtils.asString(birthCountryField.getText()))
                        || !birthCountryField.getText().toString().equalsIgnoreCase(
                        ((SuggestionAdapter) birthCountryField.getAdapter()).getSelectedValue()))) {
                    Toast.makeText(getActivity(), "Birth Country is invalid!",
                            Toast.LENGTH_LONG).show();
                } else if (isFieldRequired("paxNationality") && (!StringUtils.isNotBlank(
                        StringUtils.asString(nationalityField.getText()))
                        || !nationalityField.getText().toString().equalsIgnoreCase(
                        ((SuggestionAdapter) nationalityField.getAdapter()).getSelectedValue()))) {
                    Toast.makeText(getActivity(), "Nationality is invalid!",
                            Toast.LENGTH_LONG).show();
                } else if (StringUtils.isBlank(StringUtils.asString(residentIdCardNumberField.getText()))
                        && isFieldRequired("residentIdCardNumber")) {
                    Toast.makeText(getActivity(), "Resident id card no. is invalid!",
                            Toast.LENGTH_LONG).show();
                } else if (StringUtils.isBlank(
                        StringUtils.asString(residentIdCardIssueDateField.getText()))
                        && isFieldRequired("residentIdCardIssueDate")) {
                    Toast.makeText(getActivity(), "Resident id card issue date is invalid!",
                            Toast.LENGTH_LONG).show();
                } else if (StringUtils.isBlank(
                        StringUtils.asString(residentIdCardExpiryDateField.getText()))
                        && isFieldRequired("residentIdCardExpiryDate")) {
                    Toast.makeText(getActivity(), "Resident id card expiry date is invalid!",
                            Toast.LENGTH_LONG).show();
                } else if (isFieldRequired("residentIdCardIssuingCountry") && (!StringUtils.isNotBlank(
                        StringUtils.asString(residentIdCardIssuingCountryField.getText()))
                        || !residentIdCardIssuingCountryField.getText()
                        .toString()
                        .equalsIgnoreCase(
                                ((SuggestionAdapter) residentIdCardIssuingCountryField.getAdapter())
                                        .getSelectedValue()))) {
                    Toast.makeText(getActivity(), "Resident id card issuing country is invalid!",
                            Toast.LENGTH_LONG).show();
                } else if (isFieldRequired("frequentFlierNumber")
                        && frequentFlierEditTexts != null && !frequentFlierEditTexts.isEmpty()) {
                    // When frequent flier numbers are required, every row must be non-blank. The
                    // first blank row shows a toast and ends the click handler.
                    for (EditText frequentFlyer : frequentFlierEditTexts) {
                        if (StringUtils.isBlank(
                                StringUtils.asString(frequentFlyer.getText()))) {
                            Toast.makeText(getActivity(), "Frequent-Flier no. is invalid!",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // The visa and id checks are repeated here because this branch of the else-if
                    // chain would otherwise skip them. When frequent flier numbers are required
                    // but there are no rows, the chain falls through to the same checks below.
                    if (StringUtils.isEmpty(visaTypeLayout.getEditText().getText().toString())
                            && isFieldRequired("visaType")) {
                        Toast.makeText(getActivity(), "Please select a visa type.",
                                Toast.LENGTH_LONG).show();
                    } else if (StringUtils.isBlank(StringUtils.asString(idNumberField.getText()))
                            && isFieldRequired("idNumber")) {
                        Toast.makeText(getActivity(), "Id number is invalid!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        isDataValid = true;
                    }
                } else if (StringUtils.isEmpty(visaTypeLayout.getEditText().getText().toString())
                        && isFieldRequired("visaType")) {
                    Toast.makeText(getActivity(), "Please select a visa type.",
                            Toast.LENGTH_LONG).show();
                } else if (StringUtils.isBlank(StringUtils.asString(idNumberField.getText()))
                        && isFieldRequired("idNumber")) {
                    Toast.makeText(getActivity(), "Id number is invalid!",
                            Toast.LENGTH_LONG).show();
                } else {
                    isDataValid = true;
                }
                if (isDataValid) {
                    // Hidden again in travellerLoaderCallback.onLoadFinished.
                    LoadingIndicator.show(getActivity());
                    // Title and type come from the layout tags, not from the visible text.
                    traveller.setTitle(((PassengerProfile.Title) paxTitleLayout.getTag()).getTitle());
                    traveller.setFirstName(firstNameField.getText().toString());
                    traveller.setLastName(lastNameField.getText().toString());
                    traveller.setType((PassengerProfile.TravellerType) travellerTypeLayout.getTag());
                    // Each optional value is written only when its field is non-blank, so a field
                    // left empty keeps whatever value the traveller already had. The stored date
                    // of birth is cleared by setTravellerType when the type switches to adult.
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(dobField.getText()))) {
                        traveller.setDob(dobField.getText().toString());
                    }
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(passportNumberField.getText()))) {
                        traveller.setPassportNumber(passportNumberField.getText().toString().trim());
                    }
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(passportIssueDateField.getText()))) {
                        traveller.setPassportIssueDate(
                                passportIssueDateField.getText().toString().trim());
                    }
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(passportExpiryDateField.getText()))) {
                        traveller.setPassportExpiryDate(
                                passportExpiryDateField.getText().toString().trim());
                    }
                    // A country is stored as the adapter's selected key, not as the displayed
                    // name.
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(passportIssuingCountryField.getText()))
                            && passportIssuingCountryField.getAdapter() != null) {
                        traveller.setPassportIssuingCountry(
                                ((SuggestionAdapter) passportIssuingCountryField.getAdapter()).getSelectedKey());
                    }
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(nationalityField.getText()))
                            && nationalityField.getAdapter() != null) {
                        traveller.setPaxNationality(
                                ((SuggestionAdapter) nationalityField.getAdapter()).getSelectedKey());
                    }
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(birthCountryField.getText()))
                            && birthCountryField.getAdapter() != null) {
                        traveller.setBirthCountry(
                                ((SuggestionAdapter) birthCountryField.getAdapter()).getSelectedKey());
                    }
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(residentIdCardNumberField.getText()))) {
                        traveller.setResidentIdCardNumber(
                                residentIdCardNumberField.getText().toString().trim());
                    }
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(residentIdCardIssueDateField.getText()))) {
                        traveller.setResidentIdCardIssueDate(
                                residentIdCardIssueDateField.getText().toString().trim());
                    }
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(residentIdCardExpiryDateField.getText()))) {
                        traveller.setResidentIdCardExpiryDate(
                                residentIdCardExpiryDateField.getText().toString().trim());
                    }
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(residentIdCardIssuingCountryField.getText()))
                            && residentIdCardIssuingCountryField.getAdapter() != null) {
                        traveller.setResidentIdCardIssuingCountry(
                                ((SuggestionAdapter) residentIdCardIssuingCountryField.getAdapter()).getSelectedKey());
                    }

                    // In add mode new entries are appended to a copy of the existing list, so
                    // entries already on the traveller are kept. In edit mode the rows already hold
                    // the saved entries, so the list is built from the rows alone. The list is set
                    // back only when frequent flier rows exist.
                    List<FrequentFlierNumber> frequentFlyerInfos;
                    if (traveller.getFrequentFlierNumberList() == null || mode == Mode.EDIT) {
                        frequentFlyerInfos = new ArrayList<>();
                    } else {
                        frequentFlyerInfos = new ArrayList<>(
                                traveller.getFrequentFlierNumberList()
                        );
                    }
                    // For example, in add mode a traveller with a saved entry for one airline and
                    // a filled row for another ends up with both entries. Blank rows add nothing.
                    if (frequentFlierEditTexts != null && !frequentFlierEditTexts.isEmpty()) {
                        addFrequentFlyerInfos(frequentFlyerInfos);
                        traveller.setFrequentFlierNumberList(frequentFlyerInfos);
                    }

                    // The visa type is stored exactly as shown in the field.
                    if (StringUtils.isNotEmpty(visaTypeLayout.getEditText().getText().toString())) {
                        traveller.setVisaType(visaTypeLayout.getEditText().getText().toString());
                    }
                    if (StringUtils.isNotBlank(
                            StringUtils.asString(idNumberField.getText()))) {
                        // The id type is parsed back from the field's readable name. It is saved
                        // only together with a non-blank id number.
                        traveller.setIdType(PassengerProfile.IdType.fromReadableName(
                                StringUtils.asString(idTypeLayout.getEditText().getText())));
                        traveller.setIdNumber(idNumberField.getText().toString().trim());
                    }

                    // The loader reads these two values back in onCreateLoader.
                    Bundle args = new Bundle();
                    args.putSerializable(travellerKey, traveller);
                    args.putSerializable("KEY_MODE", mode);
                    // restartLoader drops any earlier loader with this id, so each accepted tap on
                    // save starts a new request, and forceLoad starts it running.
                    getLoaderManager().restartLoader(ADD_TRAVELLER_LOADER_ID, args,
                            travellerLoaderCallback)
                            .forceLoad();
                }
            }
        });

        // Country lists are only loaded when some traveller type requires a country field
        if (requiresCountryFields()) {
            // The country loader's result calls populateForm and initializeForm. It takes no
            // arguments.
            getLoaderManager().restartLoader(GET_COUNTRY_LOADER_ID, null,
                    countryLoaderCallback).forceLoad();
        } else {
            // Without country fields the form is filled and set up at once, in the same order as
            // in the country callback.
            if (Mode.EDIT == mode) {
                populateForm(traveller);
            }
            initializeForm();
        }

    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard when the fragment goes away.
        CommonUtils.hideKeyboard(getActivity());
        super.onDestroy();
    }



    private void setTravellerType(PassengerProfile.TravellerType type) {
        // First call, with no type tag yet: a default title is applied only if the traveller has
        // no title of its own, which keeps an edited traveller's title.
        if (travellerTypeLayout.getTag() == null && traveller.getTitle() == null) {
            setDefaultTitle(type);
        }
        // Later calls reset the title to the default when switching into or out of ADULT, because
        // the two groups offer different titles. Switching between CHILD and INFANT keeps the
        // current title.
        if (travellerTypeLayout.getTag() != null
                && type != travellerTypeLayout.getTag()
                && (PassengerProfile.TravellerType.ADULT == type
                || PassengerProfile.TravellerType.ADULT == travellerTypeLayout.getTag())) {
            setDefaultTitle(type);
        }
        // Date-of-birth handling runs only when the type changes. Switching to ADULT hides the row
        // and, if there was a previous type, clears both the stored and the shown date. Switching
        // to a non-adult type clears the shown date if there was a previous type, and shows the
        // row.
        if (type != travellerTypeLayout.getTag()
                && PassengerProfile.TravellerType.ADULT == type) {
            dobContainer.setVisibility(View.GONE);
            if (travellerTypeLayout.getTag() != null) {
                traveller.setDob(null);
                dobField.setText("");
            }
        } else if (type != travellerTypeLayout.getTag()) {
            if (travellerTypeLayout.getTag() != null) {
                dobField.setText("");
            }
            dobContainer.setVisibility(View.VISIBLE);
        }
        // The tag is updated last because every check above compares against the previous type.
        travellerTypeText = type.getType();
        travellerTypeLayout.getEditText().setText(travellerTypeText);
        travellerTypeLayout.setTag(type);
    }

    private void setPaxTitle(PassengerProfile.Title title) {
        paxTitleLayout.getEditText().setText(title.getTitle());
        paxTitleLayout.setTag(title);
    }

    private void setDefaultTitle(PassengerProfile.TravellerType type) {
        // Adults default to MR and every other type to MSTR, the first entry of each list that the
        // title dialog offers.
        if (PassengerProfile.TravellerType.ADULT == type) {
            paxTitleLayout.getEditText().setText(PassengerProfile.Title.MR.getTitle());
            paxTitleLayout.setTag(PassengerProfile.Title.MR);
        } else {
            paxTitleLayout.getEditText().setText(PassengerProfile.Title.MSTR.getTitle());
            paxTitleLayout.setTag(PassengerProfile.Title.MSTR);
        }
    }

    private boolean requiresCountryFields() {
        // True when any of the adult, child or infant maps marks a country key REQUIRED, so the
        // list is loaded even if only another traveller type needs it.
        return bookingFields != null && (hasRequiredCountryField(bookingFields.getAdultFieldToType())
                || hasRequiredCountryField(bookingFields.getChildFieldToType())
                || hasRequiredCountryField(bookingFields.getInfantFieldToType()));
    }

    private static boolean hasRequiredCountryField(Map<String, BookingFields.Type> travellerFields) {
        // A key absent from the map gives null, which counts as not required.
        return (BookingFields.Type.REQUIRED == travellerFields.get("passportIssuingCountry")
                || BookingFields.Type.REQUIRED == travellerFields.get("paxNationality")
                || BookingFields.Type.REQUIRED == travellerFields.get("birthCountry")
                || BookingFields.Type.REQUIRED == travellerFields.get(
                "residentIdCardIssuingCountry"));
    }

    private static void setFieldVisibility(View field, BookingFields.Type fieldType) {
        // REQUIRED and OPTIONAL both show the view. Anything else, including a key missing from
        // the map, hides it.
        if (BookingFields.Type.REQUIRED == fieldType
                || BookingFields.Type.OPTIONAL == fieldType) {
            field.setVisibility(View.VISIBLE);
        } else {
            field.setVisibility(View.GONE);
        }
    }

    /**
     * The map is chosen from the selected traveller type. Anything other than CHILD or INFANT,
     * null included, uses the adult map. A missing booking-fields object makes every field
     * optional.
     */
    private boolean isFieldRequired(String fieldName) {
        // For example, with CHILD selected and the child map giving passportNumber as OPTIONAL,
        // the result for passportNumber is false.
        boolean isFieldRequired = false;
        if (bookingFields != null) {
            Map<String, BookingFields.Type> travellerFields = bookingFields.getAdultFieldToType();
            if (PassengerProfile.TravellerType.CHILD == travellerTypeLayout.getTag()) {
                travellerFields = bookingFields.getChildFieldToType();
            } else if (PassengerProfile.TravellerType.INFANT == travellerTypeLayout.getTag()) {
                travellerFields = bookingFields.getInfantFieldToType();
            }
            isFieldRequired = bookingFields != null
                    && travellerFields.get(fieldName) == BookingFields.Type.REQUIRED;
        }
        return isFieldRequired;
    }

    private void addFrequentFlyerInfos(List<FrequentFlierNumber> frequentFlyerInfos) {
        // Rows with blank text are skipped. Each other row adds one entry, with the row's tag as
        // airline code and its trimmed text as number, appended in row order to the given list.
        for (EditText frequentFlyerEt : frequentFlierEditTexts) {
            if (StringUtils.isNotBlank(frequentFlyerEt.getText().toString())) {
                FrequentFlierNumber frequentFlyerInfo = new FrequentFlierNumber();
                frequentFlyerInfo.setAirlineCode((String) frequentFlyerEt.getTag());
                frequentFlyerInfo.setFreqFlierNumber(frequentFlyerEt.getText().toString().trim());
                frequentFlyerInfos.add(frequentFlyerInfo);
            }
        }
    }

    private void populateForm(PassengerProfile traveller) {
        // Called only in edit mode, before initializeForm.
        firstNameField.setText(traveller.getFirstName());
        lastNameField.setText(traveller.getLastName());
        // A saved date of birth that fails the age check for the traveller's type is shown with an
        // error, and the field becomes focusable in touch mode. A valid one keeps the field
        // non-focusable, so taps still open the picker.
        if (StringUtils.isNotEmpty(traveller.getDob())) {
            if (!CommonUtils.isAgeValid(traveller.getTravellerType(), traveller.getDob(), null)) {
                dobField.setError(getString(R.string.ifl_error_invalid_dob));
                dobField.setFocusableInTouchMode(true);
            } else {
                dobField.setFocusable(false);
            }
            dobField.setText(traveller.getDob());
        }

        if (StringUtils.isNotEmpty(traveller.getPassportNumber())) {
            passportNumberField.setText(traveller.getPassportNumber());
        }
        if (StringUtils.isNotEmpty(traveller.getPassportIssueDate())) {
            passportIssueDateField.setText(traveller.getPassportIssueDate());
        }
        if (StringUtils.isNotEmpty(traveller.getPassportExpiryDate())) {
            passportExpiryDateField.setText(traveller.getPassportExpiryDate());
        }
        // Country fields are restored only when the country loader has set the adapters. The saved
        // key is looked up to get the display name, and the adapter's selection is primed so that
        // save's text-against-selection check passes if the user leaves the field unchanged.
        if (StringUtils.isNotEmpty(traveller.getPassportIssuingCountry())
                && requiresCountryFields()) {
            SuggestionAdapter adapter = (SuggestionAdapter) passportIssuingCountryField.getAdapter();
            KeyValue country = adapter.getByKey(traveller.getPassportIssuingCountry());
            passportIssuingCountryField.setText(country.getValue());
            adapter.setSelectedKey(country.getKey());
            adapter.setSelectedValue(country.getValue());
        }
        if (StringUtils.isNotEmpty(traveller.getPaxNationality())
                && requiresCountryFields()) {
            SuggestionAdapter adapter = (SuggestionAdapter) nationalityField.getAdapter();
            KeyValue country = adapter.getByKey(traveller.getPaxNationality());
            nationalityField.setText(country.getValue());
            adapter.setSelectedKey(country.getKey());
            adapter.setSelectedValue(country.getValue());
        }
        if (StringUtils.isNotEmpty(traveller.getBirthCountry())
                && requiresCountryFields()) {
            SuggestionAdapter adapter = (SuggestionAdapter) birthCountryField.getAdapter();
            KeyValue country = adapter.getByKey(traveller.getBirthCountry());
            birthCountryField.setText(country.getValue());
            adapter.setSelectedKey(country.getKey());
            adapter.setSelectedValue(country.getValue());
        }
        if (StringUtils.isNotEmpty(traveller.getResidentIdCardNumber())) {
            residentIdCardNumberField.setText(traveller.getResidentIdCardNumber());
        }
        if (StringUtils.isNotEmpty(traveller.getResidentIdCardIssueDate())) {
            residentIdCardIssueDateField.setText(traveller.getResidentIdCardIssueDate());
        }
        if (StringUtils.isNotEmpty(traveller.getResidentIdCardExpiryDate())) {
            residentIdCardExpiryDateField.setText(traveller.getResidentIdCardExpiryDate());
        }
        if (StringUtils.isNotEmpty(traveller.getResidentIdCardIssuingCountry())
                && requiresCountryFields()) {
            SuggestionAdapter adapter = (SuggestionAdapter) residentIdCardIssuingCountryField.getAdapter();
            KeyValue country = adapter.getByKey(traveller.getResidentIdCardIssuingCountry());
            residentIdCardIssuingCountryField.setText(country.getValue());
            adapter.setSelectedKey(country.getKey());
            adapter.setSelectedValue(country.getValue());
        }
        // Only a non-empty saved list replaces the rows built from the booking's airlines. With a
        // null or empty list those rows stay.
        if (traveller.getFrequentFlierNumberList() != null
                && !traveller.getFrequentFlierNumberList().isEmpty()) {
            // The list and the rows are cleared before rows for saved entries are added, so the
            // form shows and saves only those rows, not the ones built from the booking's airlines.
            if (frequentFlierEditTexts != null) {
                frequentFlierEditTexts.clear();
            } else {
                frequentFlierEditTexts = new ArrayList<>();
            }
            // Rows are rebuilt from the saved entries, each prefilled with its number.
            frequentFlierEtContainer.removeAllViews();
            for (FrequentFlierNumber freqFlyerInfo : traveller.getFrequentFlierNumberList()) {
                frequentFlierEtContainer.addView(
                        createFrequentFlyerRow(freqFlyerInfo.getAirlineCode(),
                                freqFlyerInfo.getFreqFlierNumber())
                );
            }
        }
        if (StringUtils.isNotEmpty(traveller.getVisaType())) {
            visaTypeLayout.getEditText().setText(traveller.getVisaType());
        }
        if (traveller.getIdType() != null) {
            idTypeLayout.getEditText().setText(traveller.getIdType().getReadableName());
            // populateForm runs before initializeForm applies booking-field visibility, so this
            // check sees the id type field's visibility as inflated.
            if (idTypeLayout.getVisibility() == View.VISIBLE) {
                idNumberContainer.setVisibility(View.VISIBLE);
            }
        }
        // Restored after the id type. The id type dialog's own prefill runs only on a later pick.
        if (StringUtils.isNotEmpty(traveller.getIdNumber())) {
            idNumberField.setText(traveller.getIdNumber());
        }
    }

    private void initializeForm() {
        // Edit mode sets the title before the type, and setTravellerType then adds a default title
        // only when the traveller has none.
        if (mode == Mode.EDIT) {
            setPaxTitle(PassengerProfile.Title.fromTitle(traveller.getTitle()));
            setTravellerType(traveller.getType());
        } else if (mode == Mode.ADD) {
            // Exact class checks: a plain Request starts as ADULT, and a BookingRequest starts
            // with its own traveller type.
            if (request.getClass() == Request.class) {
                setTravellerType(PassengerProfile.TravellerType.ADULT);
            } else if (request.getClass() == BookingRequest.class) {
                setTravellerType(((BookingRequest) request).getTravellerType());
            }
        }
        // Booking requests show each field according to the rules for the request's traveller
        // type, then lock the type field.
        if (request instanceof BookingRequest) {
            if (bookingFields != null) {
                // The map is chosen from the request's type, which in add mode is also the type
                // just set.
                Map<String, BookingFields.Type> travellerFields = bookingFields.getAdultFieldToType();
                if (PassengerProfile.TravellerType.CHILD == ((BookingRequest) request).getTravellerType()) {
                    travellerFields = bookingFields.getChildFieldToType();
                } else if (PassengerProfile.TravellerType.INFANT == ((BookingRequest) request).getTravellerType()) {
                    travellerFields = bookingFields.getInfantFieldToType();
                }
                // This overrides the date-of-birth visibility that setTravellerType chose.
                setFieldVisibility(dobContainer, travellerFields.get("dob"));

                setFieldVisibility(passportNumberContainer,
                        travellerFields.get("passportNumber"));
                setFieldVisibility(passportIssueDateContainer,
                        travellerFields.get("passportIssueDate"));
                setFieldVisibility(passportExpiryDateContainer,
                        travellerFields.get("passportExpiryDate"));
                setFieldVisibility(passportIssuingCountryContainer,
                        travellerFields.get("passportIssuingCountry"));
                setFieldVisibility(nationalityContainer,
                        travellerFields.get("paxNationality"));
                setFieldVisibility(birthCountryContainer,
                        travellerFields.get("birthCountry"));

                setFieldVisibility(residentIdCardNumberContainer,
                        travellerFields.get("residentIdCardNumber"));
                setFieldVisibility(residentIdCardIssueDateContainer,
                        travellerFields.get("residentIdCardIssueDate"));
                setFieldVisibility(residentIdCardExpiryDateContainer,
                        travellerFields.get("residentIdCardExpiryDate"));
                setFieldVisibility(residentIdCardIssuingCountryContainer,
                        travellerFields.get("residentIdCardIssuingCountry"));
                setFieldVisibility(visaTypeLayout, travellerFields.get("visaType"));
                setFieldVisibility(idTypeLayout, travellerFields.get("idType"));
            }

            // The type cannot be changed for a booking: the field is disabled, greyed out and
            // stripped of its compound drawables.
            travellerTypeLayout.setEnabled(false);
            travellerTypeLayout.getEditText()
                    .setTextColor(
                            androidx.core.content.ContextCompat.getColor(getActivity(),
                                    R.color.ifl_text_light_black_color));
            travellerTypeLayout.getEditText()
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private View createFrequentFlyerRow(String airlineCode, String freqFlyerNumber) {
        // Builds one vertical row: a TextInputLayout holding the number field, followed by a
        // one-pixel divider.
        LinearLayout frequentFlyerRow = new LinearLayout(getContext());
        frequentFlyerRow.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        frequentFlyerRow.setLayoutParams(rowParams);

        TextInputLayout frequentFlyerTil = new TextInputLayout(getContext());
        frequentFlyerTil.setLayoutParams(rowParams);

        // The hint names the airline; for code XY it reads "XY (F.F Number)".
        EditText frequentFlyerEt = new EditText(getContext());
        frequentFlyerEt
                .setHint(airlineCode + " (F.F Number)");
        frequentFlyerEt.setTextColor(
                androidx.core.content.ContextCompat.getColor(getActivity(),
                        R.color.ifl_text_dark_black_color));
        frequentFlyerEt.setLayoutParams(rowParams);
        frequentFlyerEt.setBackgroundResource(android.R.color.transparent);
        // setTextSize without a unit takes scaled pixels.
        frequentFlyerEt.setTextSize(16);
        // The tag carries the airline code that addFrequentFlyerInfos writes into each saved
        // entry.
        frequentFlyerEt.setTag(airlineCode);
        if (StringUtils.isNotEmpty(freqFlyerNumber)) {
            frequentFlyerEt.setText(freqFlyerNumber);
        }

        // Padding of 10dp on the top, right and bottom and 16dp on the left, converted to pixels.
        int padding = CommonUtils.dpToPx(getContext(), 10);
        frequentFlyerEt.setPadding(CommonUtils.dpToPx(getContext(), 16), padding,
                padding, padding);
        // Requires frequentFlierEditTexts to be non-null; both callers create or clear it first.
        // Every row made here takes part in validation and saving.
        frequentFlierEditTexts.add(frequentFlyerEt);
        frequentFlyerTil.addView(frequentFlyerEt);
        frequentFlyerRow.addView(frequentFlyerTil);

        View frequentFlyerDivider = new View(getContext());
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Leaves 15dp of space below each divider.
        dividerParams.bottomMargin = CommonUtils.dpToPx(getContext(), 15);
        frequentFlyerDivider.setBackgroundColor(
                androidx.core.content.ContextCompat.getColor(getActivity(),
                        R.color.ifl_gray_light));
        frequentFlyerDivider.setLayoutParams(dividerParams);
        frequentFlyerRow.addView(frequentFlyerDivider);

        return frequentFlyerRow;
    }

    public void showDobPicker() {

        // Today at midnight. The picker always opens on today.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                R.style.AppCompatAlertDialogStyle, createDateSetListener(dobField), year, month, day);

        // Both bounds start at today's midnight and are narrowed below by traveller type. Setting
        // only year, month and day afterwards keeps the time at zero.
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.set(minCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.MONTH),
                minCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        minCalendar.set(Calendar.MILLISECOND, 0);

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH),
                maxCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        maxCalendar.set(Calendar.MILLISECOND, 0);


        // With a booking date, ages are measured against that date.
        if (request instanceof BookingRequest
                && ((BookingRequest) request).getDate() != null) {
            Calendar bookingCalendar = Calendar.getInstance();
            bookingCalendar.setTime(((BookingRequest) request).getDate());

            final int bookingYear = bookingCalendar.get(Calendar.YEAR);
            final int bookingMonth = bookingCalendar.get(Calendar.MONTH);
            final int bookingDay = bookingCalendar.get(Calendar.DAY_OF_MONTH);
            if (PassengerProfile.TravellerType.CHILD == travellerTypeLayout.getTag()) {
                // A child must be born after the booking date 12 years back and no later than the
                // booking date 2 years back. Calendar is lenient, so day + 1 rolls over at a
                // month's end; day 31 of a 31-day month becomes the 1st of the next month.
                minCalendar.set(bookingYear - 12, bookingMonth, bookingDay
                        + 1);
                maxCalendar.set(bookingYear - 2, bookingMonth, bookingDay);
                datePicker.getDatePicker()
                        .setMinDate(minCalendar.getTimeInMillis());
                datePicker.getDatePicker().setMaxDate(
                        maxCalendar.getTimeInMillis());
            } else if (PassengerProfile.TravellerType.INFANT == travellerTypeLayout.getTag()) {
                // An infant must be born after the booking date 2 years back. The upper bound is
                // today, not the booking date.
                minCalendar.set(bookingYear - 2, bookingMonth, bookingDay + 1);
                maxCalendar.set(year, month, day);
                datePicker.getDatePicker()
                        .setMinDate(minCalendar.getTimeInMillis());
                datePicker.getDatePicker().setMaxDate(
                        maxCalendar.getTimeInMillis());
            } else if (PassengerProfile.TravellerType.ADULT == travellerTypeLayout.getTag()) {
                // An adult has only an upper bound, 12 years before the booking date. Any other or
                // missing type leaves the picker without bounds.
                maxCalendar.set(bookingYear - 12, bookingMonth, bookingDay);
                datePicker.getDatePicker().setMaxDate(
                        maxCalendar.getTimeInMillis());
            }

            datePicker.show();
        } else {
            // With no booking date the bounds count from today. A child's lower bound is one day
            // after today's date 12 years back, and its upper bound is today's date 2 years back.
            if (PassengerProfile.TravellerType.CHILD == travellerTypeLayout.getTag()) {
                minCalendar.set(year - 12, month, day + 1);
                maxCalendar.set(year - 2, month, day);
                datePicker.getDatePicker()
                        .setMinDate(minCalendar.getTimeInMillis());
                datePicker.getDatePicker().setMaxDate(
                        maxCalendar.getTimeInMillis());
            } else if (PassengerProfile.TravellerType.INFANT == travellerTypeLayout.getTag()) {
                // Without a booking date, an infant's range runs from today's date 2 years back,
                // that day included, up to today.
                minCalendar.set(year - 2, month, day);
                maxCalendar.set(year, month, day);
                datePicker.getDatePicker()
                        .setMinDate(minCalendar.getTimeInMillis());
                datePicker.getDatePicker().setMaxDate(
                        maxCalendar.getTimeInMillis());
            } else if (PassengerProfile.TravellerType.ADULT == travellerTypeLayout.getTag()) {
                // An adult must be born no later than today's date 12 years back.
                maxCalendar.set(year - 12, month, day);
                datePicker.getDatePicker().setMaxDate(
                        maxCalendar.getTimeInMillis());
            }
            datePicker.show();
        }
    }

    private DatePickerDialog.OnDateSetListener createDateSetListener(
            final EditText editText) {
        return new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year,
                    int monthOfYear, int dayOfMonth) {
                // The English locale keeps digits and layout fixed whatever the device language;
                // day 5 of month 3 is written as "05/03/" followed by the four-digit year.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
                        Locale.ENGLISH);
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // The chosen day is checked again against the picker's own bounds. A day outside
                // them shows a toast naming the limit and empties the field.
                Date minDate = new Date(datePicker.getMinDate());
                Date maxDate = new Date(datePicker.getMaxDate());
                if (calendar.getTime().after(maxDate)) {
                    Toast.makeText(getActivity(),
                            getString(
                                    R.string.ifl_error_date_cannot_exceed_max_date,
                                    sdf.format(maxDate)), Toast.LENGTH_LONG).show();
                    editText.setText("");
                } else if (calendar.getTime().before(minDate)) {
                    Toast.makeText(getActivity(),
                            getString(
                                    R.string.ifl_error_date_cannot_be_less_than_min_date,
                                    sdf.format(minDate)), Toast.LENGTH_LONG).show();
                    editText.setText("");
                } else {
                    // A valid date is written as text, and the save handler stores that string on
                    // the traveller.
                    editText.setText(sdf.format(calendar.getTime()));
                }

            }
        };
    }

    /**
     * Must be set again after the fragment is recreated, because the listener is kept only in a
     * field.
     */
    public void setListener(TravellerSavedListener listener) {
        this.listener = listener;
    }

    /**
     * Used for the traveller type dialog. Each row shows the type name and its age-range string.
     */
    public static final class TravellerTypeAdapter extends ArrayAdapter<PassengerProfile.TravellerType> {

        public TravellerTypeAdapter(Context context, List<PassengerProfile.TravellerType> objects) {
            // Resource id 0 because getView inflates its own row layout.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the list has no view to hand back for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.ifl_flight_pax_dropdown_row, null);
            }

            TextView tvPaxTitle = (TextView) convertView.findViewById(R.id.tv_dropdown_row_item);
            tvPaxTitle.setVisibility(View.VISIBLE);
            tvPaxTitle.setText(getItem(position).getType());

            TextView tvDobYears = (TextView) convertView.findViewById(
                    R.id.tv_dropdown_row_dob_years);
            tvDobYears.setVisibility(View.VISIBLE);
            Context context = getContext();
            PassengerProfile.TravellerType type = getItem(position);
            // Types other than the three known ones get an empty age line.
            String dobYears = PassengerProfile.TravellerType.ADULT == type
                    ? context.getString(R.string.ifl_adult_age)
                    : PassengerProfile.TravellerType.CHILD == type ? context.getString(R.string.ifl_child_age)
                            : PassengerProfile.TravellerType.INFANT == type
                                    ? context.getString(R.string.ifl_infant_age)
                                    : "";
            tvDobYears.setText(dobYears);

            return convertView;
        }
    }

    /**
     * Input for the screen: the traveller to edit, or null for a new one. The subclass adds
     * booking context.
     */
    public static class Request implements Serializable {
        private PassengerProfile traveller;

        public PassengerProfile getTraveller() {
            return traveller;
        }

        public void setTraveller(PassengerProfile traveller) {
            this.traveller = traveller;
        }
    }

    /**
     * Adds what a booking needs: the travel date for date-of-birth bounds, field rules for
     * visibility and required checks, the airlines for frequent flier rows, and the traveller type
     * that fixes the type field.
     */
    public static class BookingRequest extends Request {
        private Date date;
        private BookingFields bookingFields;
        private Set<Airline> airlines;
        private PassengerProfile.TravellerType travellerType;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public BookingFields getBookingFields() {
            return bookingFields;
        }

        public void setBookingFields(BookingFields bookingFields) {
            this.bookingFields = bookingFields;
        }

        public Set<Airline> getAirlines() {
            return airlines;
        }

        public void setAirlines(Set<Airline> airlines) {
            this.airlines = airlines;
        }

        public PassengerProfile.TravellerType getTravellerType() {
            return travellerType;
        }

        public void setTravellerType(PassengerProfile.TravellerType travellerType) {
            this.travellerType = travellerType;
        }
    }

    /**
     * Receives the saved traveller, carrying its new id in add mode, after a save whose result had
     * no exception.
     */
    public interface TravellerSavedListener {
        void onTravellerSaved(PassengerProfile updatedTraveller);
    }

    /**
     * ADD creates a traveller through the add loader. EDIT fills the form from the existing
     * traveller and saves through the edit loader.
     */
    public enum Mode {
        ADD, EDIT
    }
}
