/*
 * Collects a flight booking reference and the passenger details that a chosen airline or booking
 * site needs, looks the trip up in the background, and stores the result in the local ORM
 * database. onViewCreated binds the views and builds the booking-site list, sorted and ending with
 * an Other Website entry. It also wires pickers for airline, departure airport and date, restores
 * the saved name and email, and pre-fills the form from an itinerary passed through newInstance.
 * The two renderRequiredFields overloads share the provider and airline fields and decide which
 * inputs are shown, and the add button checks only the visible ones. fetchPnrDetails packs the
 * inputs into a Bundle for FlightPnrLookupLoader; the loader callbacks then either report a failed
 * lookup or replace any stored itinerary with the same PNR and notify the host.
 */
package com.jalrono.mypnrlib.fragment;

import com.jalrono.lib.utils.CalendarUtils;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.common.PnrEventsTracker;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.model.Provider;
import com.jalrono.mypnrlib.model.ProviderFactory;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.flight.AirlineAutoCompleterEntity;
import com.jalrono.mypnrlib.model.flight.AirlineProvider;
import com.jalrono.mypnrlib.model.flight.AirportAutoCompleterEntity;
import com.jalrono.mypnrlib.model.flight.AutoCompleterEntity;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightProvider;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Hosts set the listener with setCallbacks; it is not kept in the arguments, so after the fragment
 * is recreated it stays null until set again, and every notification is skipped.
 */
public class FlightPnrFormFragment extends Fragment {

    public static final String TAG = FlightPnrFormFragment.class.getSimpleName();
    public static final String TAG2 = FlightPnrFormFragment.class.getCanonicalName();

    /**
     * Argument key for the FlightItinerary used to pre-fill the form; newInstance stores it and
     * initializeFragment reads it back.
     */
    public static final String TRIP_INFO = "com.jalrono.mypnr.TRIP";

    /**
     * fetchPnrDetails sends this and DUMMY_EMAIL in place of a blank first name, last name,
     * departure airport or email. onLoadFinished compares against them so that these values are
     * left out of the failure event.
     */
    private static final String DUMMY = "dummy";
    private static final String DUMMY_EMAIL = "dummy@dummy.com";

    /**
     * On an empty lookup, CREATE_NEW shows a dialog offering flight tracking and AUGMENT shows
     * only a toast; on success both modes save the itinerary the same way.
     */
    public static enum Mode {
        CREATE_NEW, AUGMENT
    }

    private static final String KEY_MODE = "KEY_MODE";

    /**
     * Booking sites sorted by website, always ending with the Other Website entry appended in
     * onViewCreated, so the last index is the fallback initializeFragment uses.
     */
    private List<FlightProvider> providerList;
    /**
     * Airlines from ProviderFactory; the last element is used whenever a selected or pre-filled
     * airline code has no match.
     */
    private List<AirlineProvider> airlines;
    /**
     * Current booking site; it starts as the Other Website entry and is replaced by a dialog
     * choice or by a matching website from the passed itinerary. This is what the loader receives
     * as its provider.
     */
    private FlightProvider provider;
    /**
     * Selected airline; the add button refuses to go on while it is null. renderRequiredFields may
     * overwrite it with the airline tied to an airline-type booking site.
     */
    private AirlineProvider airline;
    /**
     * Raw airline code kept when that code has no AirlineProvider, so that fetchPnrDetails sends
     * it instead of the fallback airline's code; it is cleared on each new airline pick.
     */
    private String airlineCodeDefault = null;
    /**
     * Set only by the date picker; when no date is chosen it stays null and is passed to the
     * loader as null.
     */
    private Date departDate;

    /**
     * Shown by fetchPnrDetails, then dismissed and nulled in onLoadFinished.
     */
    private ProgressDialog progressDialog;

    private TextInputLayout etPnr;
    private TextInputLayout etFirstName;
    private TextInputLayout etLastName;
    private TextInputLayout etEmail;
    private TextInputLayout etAirline;
    private TextInputLayout etDepartAirport;
    private TextInputLayout etBookingProvider;
    private TextInputLayout etDepartDate;

    private AppCompatButton btnAddTrip;

    private Callbacks callbacks;

    /**
     * Keys for the loader Bundle; PNR is also the column name used in the ORM queries on flight
     * itineraries.
     */
    private static final String PNR = "pnr";
    private static final String AIRLINE_CODE = "airlineCode";
    private static final String PROVIDER = "provider";
    private static final String DEPART_DATE = "departDate";

    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String EMAIL = "email";
    private static final String DEPART_AIRPORT = "depart";

    /**
     * Both values travel as fragment arguments, so they survive recreation. itinerary may be null,
     * in which case initializeFragment leaves the form as it is.
     */
    public static FlightPnrFormFragment newInstance(Mode mode, FlightItinerary itinerary) {
        FlightPnrFormFragment fragment = new FlightPnrFormFragment();

        Bundle b = new Bundle();
        b.putSerializable(TRIP_INFO, itinerary);
        b.putSerializable(KEY_MODE, mode);
        fragment.setArguments(b);

        return fragment;
    }

    public FlightPnrFormFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flight_pnr_form, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view fields must be bound first, because every step below uses them.
        findAllViewsById(view);

        // Copied into a new list, so the sort and the appended entry do not reorder the list
        // returned by ProviderFactory.
        providerList = new ArrayList<>();
        providerList.addAll(ProviderFactory.getAllFlightProviders(getActivity()));
        // Sorted by website text with String.compareTo, so the ordering is case-sensitive and
        // upper-case letters come before lower-case ones.
        Collections.sort(providerList, new Comparator<Provider<FlightItinerary>>() {
            @Override
            public int compare(Provider<FlightItinerary> first, Provider<FlightItinerary> second) {
                return first.getWebsite().compareTo(second.getWebsite());
            }
        });

        // Appended after sorting, so it is always the last entry, and also set as the default
        // provider.
        provider = new FlightProvider();
        provider.setWebsite("Other Website");
        providerList.add(provider);

        // The dialog labels use each provider's toString. The same text is written into the
        // booking field, and fetchPnrDetails later reads it back to find the provider by site.
        CharSequence[] providers = new String[providerList.size()];
        for (int i = 0; i < providerList.size(); i++) {
            providers[i] = providerList.get(i).toString();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(providers, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog index matches providerList order, because the labels were built from
                // that list in the same order.
                provider = providerList.get(which);
                // Applied before the field text is set; an airline-type site hides the airline
                // input and replaces airline.
                renderRequiredFields(provider);
                etBookingProvider.getEditText().setText(provider.toString());
            }
        });

        final AlertDialog providerDialog = builder.create();

        etBookingProvider.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                providerDialog.show();
            }
        });

        // Loaded on each view creation and used both for the fallback airline and for matching the
        // pre-filled itinerary.
        airlines = ProviderFactory.getAllAirlines(getActivity());

        etAirline = (TextInputLayout) view.findViewById(R.id.til_airline);
        etAirline.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picker is added over android.R.id.content and put on the back stack, so Back
                // closes it and returns to this form.
                Fragment airportFragment = AirportAirlineAutoCompleterFragment.newInstance(AirportAirlineAutoCompleterFragment.Mode.AIRLINE, null);
                (( AirportAirlineAutoCompleterFragment ) airportFragment).setCallbacks(new AirportAirlineAutoCompleterFragment.Callbacks() {

                    @Override
                    public void onResultSelected(AutoCompleterEntity entity) {
                        // AIRLINE mode is expected to deliver an AirlineAutoCompleterEntity; any
                        // other type here throws ClassCastException.
                        AirlineAutoCompleterEntity airlineEntry = (AirlineAutoCompleterEntity) entity;

                        etAirline.getEditText().setText(airlineEntry.getAirlineName());
                        // Reset first, so that a code kept from an earlier unknown airline is not
                        // reused for a known one.
                        airlineCodeDefault = null;
                        airline = ProviderFactory.getAirlineByCode(getActivity(), airlineEntry.getAirlineCode());
                        // Unknown code: the last airline in the list supplies the field layout,
                        // and the picked code is kept so the lookup still uses it. For example,
                        // picking code XY with no provider shows the fallback airline's fields but
                        // sends XY.
                        if ( airline == null ) {
                            airline = airlines.get(airlines.size() - 1);
                            airlineCodeDefault = airlineEntry.getAirlineCode();
                        }
                        // Shows the airline's fields, then applies the booking site's rules again.
                        renderRequiredFields(airline, true);
                    }
                });

                getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, airportFragment, AirportAirlineAutoCompleterFragment.TAG2)
                        .addToBackStack(AirportAirlineAutoCompleterFragment.TAG2).commit();
            }
        });

        etDepartAirport.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Fragment airportFragment = AirportAirlineAutoCompleterFragment.newInstance(AirportAirlineAutoCompleterFragment.Mode.AIRPORT,
                        AirportAirlineAutoCompleterFragment.AirportMode.DEPARTURE);
                (( AirportAirlineAutoCompleterFragment ) airportFragment).setCallbacks(new AirportAirlineAutoCompleterFragment.Callbacks() {

                    @Override
                    public void onResultSelected(AutoCompleterEntity entity) {
                        // Only the airport code is written, and that text is what fetchPnrDetails
                        // sends as the departure airport.
                        etDepartAirport.getEditText().setText(((AirportAutoCompleterEntity) entity).getAirportCode());
                    }
                });

                getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, airportFragment, AirportAirlineAutoCompleterFragment.TAG2)
                        .addToBackStack(AirportAirlineAutoCompleterFragment.TAG2).commit();

            }
        });

        etDepartDate.getEditText().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickDepartureDate();
            }
        });

        // Runs before initializeFragment, which sets only the PNR, booking and airline texts, so
        // pre-filling never overwrites the restored name and email.
        restoreFormState();

        initializeFragment();

        btnAddTrip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed only; the upper-casing happens in fetchPnrDetails, so this database
                // check uses the text as typed.
                String pnr = StringUtils.trim(etPnr.getEditText().getText());

                // The format check by MyPNR comes before any database or network work.
                if (!MyPNR.isFlightPNR(pnr)) {
                    SuperToast.create(getActivity(), getString(R.string.invalid_flight_pnr), 3500).show();
                } else {
                    // check if the trip already exists
                    FlightItinerary editTrip = null;
                    try {
                        // A query failure is only printed and leaves editTrip null, which lets the
                        // lookup go ahead.
                        editTrip = OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao().queryBuilder().where().eq(PNR, pnr).queryForFirst();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }

                    // A stored trip blocks a new lookup only if it is not deleted, is valid and
                    // has at least one passenger. In every other case the form is checked and
                    // fetched again, and createOrUpdateItinerary later replaces the stored row.
                    if (null == editTrip || editTrip.isDeleted() || !editTrip.isValid() || null == editTrip.getPassengers() || editTrip.getPassengers().isEmpty()) {
                        boolean isALLRequiredFieldsFilled = true;

                        // checking all required fields are filled
                        for (InputFields f : InputFields.values()) {
                            int refId = f.getUiRef();

                            if (((TextInputLayout) getView().findViewById(refId)).getVisibility() == View.VISIBLE) {
                                TextView tvRequiredField = ((TextInputLayout) getView().findViewById(refId)).getEditText();
                                String strRequiredField = null;
                                if (tvRequiredField.getText() != null)
                                    strRequiredField = tvRequiredField.getText().toString();
                                if (StringUtils.isBlank(strRequiredField)) {
                                    isALLRequiredFieldsFilled = false;
                                    break;
                                }
                            }
                        }

                        // Besides the visible inputs, an airline must have been resolved, whether
                        // picked, pre-filled or taken from an airline-type booking site.
                        if (null == airline || !isALLRequiredFieldsFilled) {
                            SuperToast.create(getActivity(), getString(R.string.error_form), 3500).show();
                        } else {
                            // Connectivity is checked last, so format and form errors are still
                            // reported while offline.
                            if (!NetworkUtils.isConnected(getActivity())) {
                                AppUtils.showNoInternetMessage(getActivity());
                            } else {
                                fetchPnrDetails();
                            }
                        }

                    } else {
                        // With no callback registered, an existing trip is silently ignored.
                        if (null != callbacks) {
                            callbacks.onTripAlreadyExists(editTrip);
                        }
                    }
                }
            }
        });
    }

    /**
     * The dialog opens on today's date and allows only dates from now to one year ahead.
     */
    private void pickDepartureDate() {
        int mYear, mMonth, mDay;
        // Shared by the listener and the range setup. By the time a date is picked, c has been
        // moved a year forward, but set(year, month, day) overwrites those fields and keeps the
        // current time of day.
        final Calendar c = Calendar.getInstance();
        android.app.DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                c.set(year, month, day);
                departDate = c.getTime();
                // Shown with an English month abbreviation, a two-digit day and a four-digit year,
                // whatever the device locale.
                etDepartDate.getEditText().setText(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(departDate));
            }
        };

        c.setTime(CalendarUtils.getCurrentCalendar().getTime());
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.AppCompatAlertDialogStyle, dateListener, mYear, mMonth, mDay);
        // The minimum is the current instant, so earlier days cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());

        // Moved one year forward after the minimum was read, which gives the upper limit.
        c.add(Calendar.YEAR, 1);
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Pre-fills the PNR, booking site and airline from the argument itinerary, then applies the
     * visibility rules; with no itinerary it changes nothing.
     */
    private void initializeFragment() {
        FlightItinerary tripInfo = (FlightItinerary) getArguments().getSerializable(TRIP_INFO);

        if (tripInfo != null) {
            etPnr.getEditText().setText(tripInfo.getPnr());

            if (tripInfo.getBookingWebsite() != null) {

                // Matches by exact website equality; on a match, provider is replaced and the
                // field shows it.
                for (int i = 0; i < providerList.size(); i++) {
                    FlightProvider candidate = providerList.get(i);
                    if (candidate.getWebsite().equals(tripInfo.getBookingWebsite())) {
                        provider = candidate;
                        etBookingProvider.getEditText().setText(provider.toString());
                        break;
                    }
                }
                // When nothing matched, provider still holds the default Other Website entry, so
                // the field shows the last entry's text.
                if (!provider.getWebsite().equals(tripInfo.getBookingWebsite())) {
                    etBookingProvider.getEditText().setText(providerList.get(providerList.size() - 1).toString());
                }
            } else {
                // The itinerary has no booking website: the field shows the Other Website entry,
                // which provider already holds.
                etBookingProvider.getEditText().setText(providerList.get(providerList.size() - 1).toString());
            }

            // Each AirlineProvider code is upper-cased with Locale.US before it is compared with
            // the segment's code, which is compared as stored.
            for (int i = 0; i < airlines.size(); i++) {
                AirlineProvider candidateAirline = airlines.get(i);

                if (tripInfo.getCurrentTripSegment() != null
                        && candidateAirline.getCode().toUpperCase(Locale.US).equals(tripInfo.getCurrentTripSegment().getAirlineCode())) {
                    airline = candidateAirline;
                    break;
                }
            }

            // No match or no current segment: the last airline is used, and the segment's code, if
            // any, is kept for the lookup.
            if (airline == null) {
                airline = airlines.get(airlines.size() - 1);
                etAirline.getEditText().setText(airline.getName());
                airlineCodeDefault = tripInfo.getCurrentTripSegment() != null ? tripInfo.getCurrentTripSegment().getAirlineCode() : null;
            } else {
                // A known airline is shown as its code in parentheses followed by its name, unlike
                // the picker, which writes the name alone.
                etAirline.getEditText().setText("(" + airline.getCode() + ") " + airline.getName());
            }

            renderRequiredFields(airline, true);
        }
    }

    /**
     * Binds every input; this must run before any other method here uses the fields.
     */
    private void findAllViewsById(View v) {
        etPnr = ( TextInputLayout ) v.findViewById(R.id.til_pnr);
        etFirstName = ( TextInputLayout ) v.findViewById(R.id.til_first_name);
        etLastName = ( TextInputLayout ) v.findViewById(R.id.til_last_name);
        etEmail = ( TextInputLayout ) v.findViewById(R.id.til_email);
        etAirline = ( TextInputLayout ) v.findViewById(R.id.til_airline);
        etDepartAirport = ( TextInputLayout ) v.findViewById(R.id.til_depart_airport);
        etBookingProvider = ( TextInputLayout ) v.findViewById(R.id.til_booking_provider);
        etDepartDate = ( TextInputLayout ) v.findViewById(R.id.til_depart_date);
        btnAddTrip = ( AppCompatButton ) v.findViewById(R.id.btn_add_flight_trip);
    }

    /**
     * Reads the values saveFormState writes to the same preferences file; a missing key gives
     * empty text.
     */
    private void restoreFormState() {
        SharedPreferences prefs = getActivity().getSharedPreferences( "pnrform", Context.MODE_PRIVATE);
        etFirstName.getEditText().setText(prefs.getString(FIRST_NAME, ""));
        etLastName.getEditText().setText(prefs.getString(LAST_NAME, ""));
        etEmail.getEditText().setText(prefs.getString(EMAIL, ""));
    }

    /**
     * Applies the booking-site rules on top of the airline rules. An airline-type site hides the
     * airline input and takes its airline from the site's code, and a site with its own booking
     * address hides the email input. A null provider changes nothing.
     */
    private void renderRequiredFields(FlightProvider provider) {
        if (provider != null) {
            if (provider.isAirline()) {
                int refId = InputFields.AIRLINE.getUiRef();
                getView().findViewById(refId).setVisibility(View.GONE);
                // Overwrites any airline the user picked. If ProviderFactory returns null, airline
                // becomes null and the add button will then refuse the form.
                airline = ProviderFactory.getAirlineByCode(getActivity(), provider.getAirlineCode());
                // false stops the airline overload from calling back into this method, which would
                // otherwise recurse.
                renderRequiredFields(airline, false);
            } else {
                int refId = InputFields.AIRLINE.getUiRef();
                getView().findViewById(refId).setVisibility(View.VISIBLE);
            }

            // Either a single booking address or a non-empty per-airline map counts here.
            if ((StringUtils.isNotBlank(provider.getBookingEmail()) || (provider.getBookingEmails() != null && provider.getBookingEmails().size() > 0))) {
                etEmail.setVisibility(View.GONE);
            } else if (airline == null || airline.getFields().contains(InputFields.EMAIL.getLabel())) {
                etEmail.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Hides every InputFields input, then shows those named in the airline's field list; a null
     * airline leaves visibility unchanged. When isRenderProvider is true, the booking-site rules
     * are applied afterwards and can hide the airline and email inputs again.
     */
    private void renderRequiredFields(AirlineProvider airlineProvider, boolean isRenderProvider) {
        if (airlineProvider != null) {
            // Entries are matched to InputFields by getLabel, the upper-case key such as
            // DEPART_DATE; an unknown entry gives 0 and is skipped.
            List<String> fields = airlineProvider.getFields();
            for (InputFields inputField : InputFields.values()) {
                int refId = inputField.getUiRef();
                getView().findViewById(refId).setVisibility(View.GONE);
            }

            for (String field : fields) {
                int refId = InputFields.getFieldRef(field);
                if (refId > 0) {
                    getView().findViewById(refId).setVisibility(View.VISIBLE);
                }
            }
        }

        if (isRenderProvider)
            renderRequiredFields(this.provider);
    }

    /**
     * Reads the form, fills blanks with defaults, works out which email to send and starts the
     * lookup loader. Its only caller has already checked that airline is not null.
     */
    private void fetchPnrDetails() {
        AppUtils.hideKeyboard(getActivity());

        progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.loading_trip_details), true, true);
        // Upper-cased with Locale.US, so the result does not depend on the device language.
        String pnr = StringUtils.trim(etPnr.getEditText().getText()).toUpperCase(Locale.US);

        // A code kept from an unknown airline takes priority over the fallback airline's code.
        String airLineCode = airlineCodeDefault != null ? airlineCodeDefault : airline.getCode();

        String providerText = etBookingProvider.getEditText().getText().toString();

        // Blank inputs are replaced by DUMMY or DUMMY_EMAIL, so the loader never gets empty text
        // for these four values.
        String firstName = StringUtils.isNotBlank(etFirstName.getEditText().getText().toString())
                ? etFirstName.getEditText().getText().toString() : DUMMY;
        String lastName = StringUtils.isNotBlank(etLastName.getEditText().getText().toString()) ? etLastName.getEditText().getText().toString()
                : DUMMY;
        String email = StringUtils.isNotBlank(etEmail.getEditText().getText().toString()) ? etEmail.getEditText().getText().toString() : DUMMY_EMAIL;
        String departAirport = StringUtils.isNotBlank(etDepartAirport.getEditText().getText().toString())
                ? etDepartAirport.getEditText().getText().toString() : DUMMY;

        // the booking provider's own e-mail takes precedence over the one entered
        String bookingEmail = null;
        // A booking text containing OTHER, in any case, skips the provider's addresses; otherwise
        // the provider is looked up by the displayed site text.
        if (!providerText.toUpperCase(Locale.ENGLISH).contains("OTHER")) {
            FlightProvider providerObj = (FlightProvider) ProviderFactory.getProviderBySite(getActivity(), providerText);
            if (providerObj.getBookingEmails() != null && providerObj.getBookingEmails().size() > 0) {
                // The per-airline map is keyed by airline code, and when it has no entry for this
                // code the single booking address is tried next. For example, code AB with map
                // entries only for CD falls through to getBookingEmail.
                bookingEmail = providerObj.getBookingEmails().get(airLineCode);
            }
            if (bookingEmail == null && (StringUtils.isNotBlank(providerObj.getBookingEmail()))) {
                bookingEmail = providerObj.getBookingEmail();
            }
        }

        Bundle b = new Bundle();
        b.putString(PNR, pnr);
        b.putString(AIRLINE_CODE, airLineCode);
        // The provider field is sent here, not the object found by site text above.
        b.putSerializable(PROVIDER, provider);
        b.putSerializable(DEPART_DATE, departDate);
        b.putString(FIRST_NAME, firstName);
        b.putString(LAST_NAME, lastName);
        b.putString(DEPART_AIRPORT, departAirport);

        // A booking-site address replaces whatever email was typed; if it is blank, the typed text
        // or DUMMY_EMAIL is sent.
        if (StringUtils.isNotBlank(bookingEmail)) {
            b.putString(EMAIL, bookingEmail);
        } else {
            b.putString(EMAIL, email);
        }

        // restartLoader discards any earlier loader with id 1 and builds a new one from this
        // Bundle; forceLoad is what actually starts the AsyncTaskLoader.
        getLoaderManager().restartLoader(1, b, loaderCallbacks).forceLoad();
    }

    /**
     * Builds the lookup loader and handles its result on the main thread; it is held in a field so
     * LoaderManager always gets the same object.
     */
    private LoaderManager.LoaderCallbacks<FlightItinerary> loaderCallbacks = new LoaderManager.LoaderCallbacks<FlightItinerary>() {

        // Kept from onCreateLoader so that a failure report can use the values that were sent.
        private Bundle args;

        @Override
        public Loader<FlightItinerary> onCreateLoader(int id, Bundle args) {
            this.args = args;
            // Every value comes from the Bundle built in fetchPnrDetails, so the keys must match
            // the ones used there.
            return new FlightPnrLookupLoader(getActivity(), args.getString(PNR), args.getString(AIRLINE_CODE), (Provider) args.getSerializable(PROVIDER), (Date) args.getSerializable(DEPART_DATE), args
                    .getString(FIRST_NAME), args.getString(LAST_NAME), args.getString(EMAIL),
                    args.getString(DEPART_AIRPORT));
        }

        @Override
        public void onLoadFinished(Loader<FlightItinerary> loader, FlightItinerary trip) {

            // Dismissed before anything else, so the spinner does not stay up after either
            // outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Null means the lookup threw or found nothing. The failure event always carries the
            // PNR and airline code, and carries the names or email only when they differ from the
            // defaults.
            if (null == trip) {
                Map<String, String> params = new HashMap<>();
                params.put("PNR", args.getString(PNR));
                params.put("Airline Code", args.getString(AIRLINE_CODE));

                if (!DUMMY.equalsIgnoreCase(args.getString(FIRST_NAME))) {
                    params.put("First Name", args.getString(FIRST_NAME));
                }
                if (!DUMMY.equalsIgnoreCase(args.getString(LAST_NAME))) {
                    params.put("Last Name", args.getString(LAST_NAME));
                }

                if (!DUMMY_EMAIL.equalsIgnoreCase(args.getString(EMAIL))) {
                    params.put("Email", args.getString(EMAIL));
                }

                FlurryAgent.logEvent("flight_pnr_lookup_failed", params);

                // The mode is read from the fragment arguments; only CREATE_NEW offers to switch
                // to tracking the flight.
                if (Mode.CREATE_NEW == getArguments().getSerializable(KEY_MODE)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.we_couldnot_find_information));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (null != callbacks) {
                                callbacks.onTrackFlightRequested();
                            }
                        }
                    });
                    // No listener is set, so No just closes the dialog.
                    builder.setNegativeButton(R.string.no, null);

                    builder.create().show();
                } else if (Mode.AUGMENT == getArguments().getSerializable(KEY_MODE)) {
                    SuperToast.create(getActivity(), getString(R.string.error_flight_pnr_search), 3500).show();
                }

            } else {
                // Both modes save the result the same way.
                if (Mode.CREATE_NEW == getArguments().getSerializable(KEY_MODE)) {
                    createOrUpdateItinerary(trip);
                } else if (Mode.AUGMENT == getArguments().getSerializable(KEY_MODE)) {
                    createOrUpdateItinerary(trip);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<FlightItinerary> loader) {
        }

    };

    /**
     * Saves a fetched itinerary, replacing any stored row with the same PNR, then reports it to
     * analytics, the host and local listeners.
     */
    private void createOrUpdateItinerary(FlightItinerary tripInfo) {
        try {
            Dao<FlightItinerary, Integer> dao = OrmDatabaseHelper.getInstance(getActivity()).getFlightItineraryDao();

            FlightItinerary existingItinerary = dao.queryBuilder().where().eq(PNR, tripInfo.getPnr()).queryForFirst();
            if (null != existingItinerary) {
                // SMS sender, date and text are carried over to the new row only when the stored
                // row has SMS text.
                if (!StringUtils.isEmpty(existingItinerary.getSmsText())) {
                    tripInfo.setSmsSender(existingItinerary.getSmsSender());
                    tripInfo.setSmsDate(existingItinerary.getSmsDate());
                    tripInfo.setSmsText(existingItinerary.getSmsText());
                }

                // The stored row is deleted rather than updated, and the new row is then created
                // from tripInfo.
                dao.delete(existingItinerary);

            }

            dao.create(tripInfo);
            Map<String, String> params = new HashMap<>();
            params.put("type", "Flight");
            FlurryAgent.logEvent("pnr_added", params);
            PnrEventsTracker.trackFlightTripAddition(tripInfo);

            if (null != callbacks) {
                callbacks.onTripDetailsReceived(tripInfo);
            }

            // The same broadcast action the loader sends, fired again after the row is written so
            // that listeners see the saved data.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saving on every pause keeps the name and email for restoreFormState to fill in next time.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveFormState();
    }

    private void saveFormState() {

        // commit writes synchronously, so the values are stored before onPause returns.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("pnrform", Context.MODE_PRIVATE).edit();
        editor.putString(FIRST_NAME, etFirstName.getEditText().getText().toString());
        editor.putString(LAST_NAME, etLastName.getEditText().getText().toString());
        editor.putString(EMAIL, etEmail.getEditText().getText().toString());
        editor.commit();

    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Each method is called only when a callback has been set, and every call comes from a
     * main-thread listener or loader callback.
     */
    public interface Callbacks {

        public void onTripAlreadyExists(FlightItinerary trip);

        public void onTripDetailsReceived(FlightItinerary trip);

        public void onTrackFlightRequested();
    }

    /**
     * Runs the flight lookup off the main thread. The airline code chooses which provider does the
     * fetch, and the booking site only supplies its id.
     */
    public static class FlightPnrLookupLoader extends AsyncTaskLoader<FlightItinerary> {

        private String firstName;
        private String lastName;
        private String email;
        private Date departDate;
        private String pnr;
        private String airlineCode;
        private String depart;
        private Provider<FlightItinerary> provider;

        /**
         * Builds the loader from a stored itinerary, using its current segment's airline code, its
         * journey date and the first segment's departure airport. The itinerary therefore needs a
         * current segment and at least one segment.
         */
        public FlightPnrLookupLoader(Context context, FlightItinerary itinerary, Provider<FlightItinerary> thirdPartyProvider) {
            this(context, itinerary.getPnr(), itinerary.getCurrentTripSegment().getAirlineCode(), thirdPartyProvider, itinerary.getJourneyDate(),
                    itinerary.getFirstName(), itinerary.getLastName(), itinerary.getEmail(),
                    itinerary.getSegments().iterator().next().getDepartAirportCode());
        }

        public FlightPnrLookupLoader(Context context, String pnr, String airlineCode, Provider<FlightItinerary> provider, Date departDate, String firstName,
                String lastName, String email, String departAirport) {
            super(context);

            this.pnr = pnr;
            this.airlineCode = airlineCode;
            this.provider = provider;
            this.departDate = departDate;

            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.depart = departAirport;
        }

        /**
         * Returns the fetched itinerary, or null after any exception. On failure, every input plus
         * the user's email is attached to the crash report before the exception is logged.
         */
        @Override
        public FlightItinerary loadInBackground() {

            FlightItinerary itinerary = null;

            try {
                // A null provider sends a null id.
                Integer providerId = (null != provider) ? provider.getId() : null;
                itinerary = (FlightItinerary) ProviderFactory.getProviderByAirlineCode(getContext(), airlineCode)
                        .fetchTripDetails(getContext(), pnr, providerId, firstName, lastName, email, departDate, depart, airlineCode);

                // Sent on success, before the result reaches onLoadFinished.
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.jalrono.mypnrlib.BROADCAST_TRIPS_UPDATED"));
            } catch (Exception ex) {
                com.crashlytics.android.Crashlytics.setString( "type", TravelItinerary.TripType.FLIGHT.toString());
                com.crashlytics.android.Crashlytics.setString( "pnr", pnr);
                com.crashlytics.android.Crashlytics.setString( "airlineCode", airlineCode);
                com.crashlytics.android.Crashlytics.setString( "firstName", firstName);
                com.crashlytics.android.Crashlytics.setString( "lastName", lastName);
                com.crashlytics.android.Crashlytics.setString( "email", email);

                // departDate is optional, so it is recorded only when present; the same applies to
                // provider below.
                if (departDate != null) {
                    com.crashlytics.android.Crashlytics.setString( "departDate", departDate.toString());
                }

                com.crashlytics.android.Crashlytics.setString( "depart", depart);

                if (provider != null) {
                    com.crashlytics.android.Crashlytics.setString( "provider", provider.getName());
                }

                com.crashlytics.android.Crashlytics.setString( "userEmail", AppUtils.getUserEmail(getContext()));
                com.crashlytics.android.Crashlytics.logException( ex);
                itinerary = null;
            }

            return itinerary;
        }
    }

    /**
     * Maps each form input that can be required to its view id; getLabel gives the key that
     * airline field lists use.
     */
    public static enum InputFields {
        AIRLINE( "AIRLINE", "Airline", R.id.til_airline), DEPART_DATE("DEPART_DATE", "Depart Date",R.id.til_depart_date), FIRST_NAME( "FIRST_NAME","First Name", R.id.til_first_name), LAST_NAME("LAST_NAME", "Last Name",R.id.til_last_name), EMAIL("EMAIL", "Email",R.id.til_email), DEPART( "DEPART","Depart Airport", R.id.til_depart_airport);

        final private String name;
        final private String label;
        final private int uiRef;

        /**
         * The first argument is stored as label and the second as name, so getLabel returns the
         * upper-case key such as EMAIL and getName returns display text such as Email.
         */
        InputFields(final String name,final String label, final int uiRef) {
            this.name = label;
            this.label = name;
            this.uiRef = uiRef;
        }

        public String getName() {
            return this.name;
        }

        public String getLabel() {
            return this.label;
        }

        public int getUiRef() {
            return this.uiRef;
        }

        /**
         * A linear search by getLabel that returns 0 when nothing matches, which
         * renderRequiredFields treats as no view. A null label throws NullPointerException.
         */
        public static int getFieldRef(final String label) {
            int uiRef = 0;
            for (InputFields f : InputFields.values()) {
                if (label.equals(f.getLabel())) {
                    uiRef = f.getUiRef();
                    break;
                }
            }
            return uiRef;
        }
    }
}
