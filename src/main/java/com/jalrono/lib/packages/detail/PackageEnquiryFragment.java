/*
 * Runs a package enquiry form: it fills contact fields from the signed-in profile, the device
 * account and the SIM, finds the destination and departure city through loaders and pickers,
 * narrows the budget choices to the package price, and sends the enquiry. One PackageEnquiry
 * object is the shared state. Spinner listeners, pickers and loader callbacks write into it, and
 * PackageEnquiryLoader receives it when loaders 1 (OTP) and 4 (submit) are created. onCreate
 * starts loader 3, whose callback fills the destination views that onCreateView binds. Leaving a
 * contact field asks for an OTP, an incoming SMS can fill in the code, and the submit button
 * checks every field before starting loader 4.
 */
package com.jalrono.lib.packages.detail;

import com.jalrono.lib.utils.CalendarUtils;
import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.Toolbar;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.packages.R;
import com.jalrono.lib.packages.common.PackageDialogs;
import com.jalrono.lib.packages.common.PackageTracker;
import com.jalrono.lib.packages.common.PackageUrls;
import com.jalrono.lib.packages.common.entity.City;
import com.jalrono.sdk.flight.base.entity.CountriesList;
import com.jalrono.sdk.flight.base.entity.Country;
import com.jalrono.lib.packages.common.entity.PackageEnquiryResponse;
import com.jalrono.lib.packages.common.entity.PackageBudget;
import com.jalrono.lib.packages.common.entity.PackageEnquiry;
import com.jalrono.lib.packages.detail.loaders.CityByLocationLoader;
import com.jalrono.lib.packages.detail.loaders.PackageEnquiryLoader;
import com.jalrono.lib.packages.detail.model.DestinationCity;
import com.jalrono.lib.packages.detail.model.SourceCity;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.PlayServicesUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.IOException;
import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageEnquiryFragment extends BaseFragment {

    public static String TAG = PackageEnquiryFragment.class.getSimpleName();

    public static String CANONICAL_NAME = PackageEnquiryFragment.class.getCanonicalName();

    /**
     * Shared-preferences key that the submit handler writes after each passing check. It holds the
     * departure city's display text, a tilde and its id, for example "Pune, Maharashtra,
     * India~42".
     */
    public static String PREFERRED_DEPARTURE_CITY_KEY = "KEY_USER_PREFFERED_DEPARTURE_CITY";

    /**
     * The enquiry being built. It comes from the arguments, or is created empty in onCreate.
     * Listeners and loader callbacks write into it, and PackageEnquiryLoader is handed this same
     * object.
     */
    private PackageEnquiry enquiry;

    private EditText fullNameField;

    private EditText emailField;

    private EditText mobileField;

    private TextView destinationView;

    private TextView departureCityView;

    private EditText durationField;

    /**
     * Holds the last picked departure date and starts as now. The date picker opens on it and
     * onDateSet writes into it, so a reopened picker starts at the earlier choice.
     */
    private Calendar calendar;

    private TextView departureDateView;

    private Spinner budgetSpinner;

    private Spinner personCountSpinner;

    private TextView prefixField;

    private View destinationCityContainer;

    private View currentCityContainer;

    /**
     * Set only on the permission paths that register a receiver; onDestroy unregisters it when it
     * is non-null.
     */
    private SmsReceiver smsReceiver;

    /**
     * Dialling country used until the SIM's country or the country picker replaces it through
     * setCountry. Its code is copied into the enquiry during validation.
     */
    private Country selectedCountry = new Country("in", "India", 91);

    private Button submitButton;

    /**
     * Contact values cached by prefillUserDetails and validateContactDetails, alongside the copies
     * kept in the enquiry.
     */
    private String email;

    private String mobile;

    private String countryCode;

    private EditText verificationCodeField;

    /**
     * Set from each OTP response. When true, the submit check refuses an empty verification code.
     */
    private boolean verificationRequired;

    private Button resendSmsButton;

    /**
     * Budget ranges the spinner offers, read live by BudgetSpinnerAdapter. applyDestination and
     * applyCurrentCity clear and refill it, then set a new adapter. Spinner position p shows
     * element p - 1, because position 0 is the hint row.
     */
    private List<PackageBudget> budgetOptions = new ArrayList<PackageBudget>() {

        private static final long serialVersionUID = -2771604117407223583L;

        {
            add(PackageBudget.RANGE1);
            add(PackageBudget.RANGE2);
            add(PackageBudget.RANGE3);
            add(PackageBudget.RANGE4);
            add(PackageBudget.RANGE5);
            add(PackageBudget.RANGE6);
            add(PackageBudget.RANGE7);
            add(PackageBudget.RANGE8);
        }
    };

    /**
     * Choices behind the persons spinner, shown after the hint row at position 0.
     */
    private List<PersonCount> personCountOptions = new ArrayList<PersonCount>() {

        private static final long serialVersionUID = -2771604117407223583L;

        {
            add(PersonCount.COUNT2);
            add(PersonCount.COUNT4);
            add(PersonCount.COUNT6);
            add(PersonCount.COUNT8);

        }
    };

    /**
     * Each choice pairs the label shown in the spinner with the number sent in the enquiry. The
     * last one shows "more than 8" but sends 10.
     */
    private enum PersonCount {

        COUNT2("2", 2),
        COUNT4("4", 4),
        COUNT6("6", 6),
        COUNT8("more than 8", 10);

        String name;

        int value;

        PersonCount(String name, int value) {
            this.name = name;

            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Handles the answer to the SMS and fine-location permission request. Depending on what was
     * granted, it registers the SMS receiver, starts the location lookup, or shows a settings
     * snackbar.
     */
    MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {

        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            // Dexter may answer after the fragment has been detached or while the activity is
            // closing; the method stops there because getActivity() and resources are then
            // unusable.
            if (!isAdded()) {
                return;
            }
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // With every permission granted, it listens for incoming SMS so the OTP can be filled
            // in, and looks up the current city from the device location.
            if (report.areAllPermissionsGranted()) {
                IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                smsReceiver = new SmsReceiver();
                getActivity().registerReceiver(smsReceiver, filter);
                requestLocation();
            } else {
                // When location is granted without the full set, only the location lookup runs and
                // the method returns. The READ_SMS check below is therefore reached only when
                // location was not granted.
                if (isGranted(report, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestLocation();
                    return;
                }
                // With READ_SMS granted, the receiver is registered so the code can be read.
                // Otherwise a snackbar's action opens the system settings page for this app.
                if (isGranted(report, Manifest.permission.READ_SMS)) {
                    IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                    smsReceiver = new SmsReceiver();
                    getActivity().registerReceiver(smsReceiver, filter);
                } else {

                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.sms_permission_text), Snackbar.LENGTH_LONG).setAction(getString(R.string.settings),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Opens the application details settings for this package.
                                    // FLAG_ACTIVITY_NEW_TASK lets that screen start in its own
                                    // task.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();

                }
            }
        }

        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            if (!isAdded()) {
                return;
            }
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Continues the request without showing a rationale, so the system permission dialog
            // appears straight away.
            token.continuePermissionRequest();
        }
    };

    /*
     * Loads the source cities, then returns the destination city whose mid or xid
     * matches the given one, with its price per source city.
     */
    private static final class SourceCityLoader extends AsyncTaskLoader<SourceCity> {

        /**
         * Holds the id passed as KEY_CITY; the loader compares it with each destination's mid and
         * xid.
         */
        private String sourceCityName;

        /**
         * Source cities keyed by mid, built during each load. A later entry with the same mid
         * replaces the earlier one.
         */
        private Map<String, SourceCity> cityMap;

        public SourceCityLoader(Context context, String sourceCityName) {
            super(context);
            this.sourceCityName = sourceCityName;

        }

        @Override
        public SourceCity loadInBackground() {
            try {

                // Blocking fetch on the loader's background thread. A null response ends the load
                // with null.
                JSONObject cityResponse = CacheManager.getInstance().fetch(
                        JSONObject.class, PackageUrls.getSourcesUrl(), 1);
                if (cityResponse == null) {
                    return null;
                }
                JSONArray sourceCityArray = JsonUtils.getJsonArray(cityResponse, "data");
                if (sourceCityArray != null) {
                    cityMap = new HashMap<>();
                    for (int i = 0; i < sourceCityArray.length(); i++) {
                        JSONObject sourceCity = sourceCityArray.getJSONObject(i);
                        SourceCity aCity = new SourceCity();
                        aCity.setName(JsonUtils.getString(sourceCity, "name"));
                        aCity.setMid(JsonUtils.getString(sourceCity, "mid"));
                        aCity.setXid(JsonUtils.getString(sourceCity, "xid"));
                        aCity.setState(JsonUtils.getStringOrDefault(sourceCity, "state", ""));
                        aCity.setCountry(JsonUtils.getStringOrDefault(sourceCity, "country", ""));
                        // A city counts as international when its country is set and is not
                        // "india" in any letter case, or when the country is null and the name is
                        // not "india". For example, country "Thailand" gives true and "INDIA"
                        // gives false.
                        if ((aCity.getCountry() != null && !aCity.getCountry().equalsIgnoreCase("india"))
                                || (aCity.getCountry() == null && aCity.getName() != null && !aCity.getName().equalsIgnoreCase("india"))) {
                            aCity.setInternational(true);
                        } else {
                            aCity.setInternational(false);
                        }

                        cityMap.put(aCity.getMid(), aCity);
                    }
                }

                // Second fetch, for the destination list; an absent response also ends the load
                // with null.
                JSONObject destinationCityResponse = CacheManager.getInstance().fetch(
                        JSONObject.class, PackageUrls.getDestinationsUrl(), 1);
                if (destinationCityResponse == null) {
                    return null;
                }
                JSONArray destinationArray = JsonUtils.getJsonArray(destinationCityResponse,
                        "data");
                if (destinationArray != null) {
                    for (int i = 0; i < destinationArray.length(); i++) {
                        JSONObject destination = destinationArray.getJSONObject(i);
                        DestinationCity destinationCity = new DestinationCity();
                        destinationCity.setName(JsonUtils.getString(destination, "name"));
                        destinationCity.setMid(JsonUtils.getString(destination, "mid"));
                        destinationCity.setXid(JsonUtils.getString(destination, "xid"));
                        // Only the first destination whose mid or xid equals the requested id is
                        // filled in and returned; other entries are read and passed over. If none
                        // matches, the loop ends and the loader returns null.
                        if (destinationCity.getMid().equals(sourceCityName)
                                || destinationCity.getXid().equals(sourceCityName)) {
                            destinationCity.setState(JsonUtils.getStringOrDefault(destination, "state", ""));
                            destinationCity.setCountry(JsonUtils.getStringOrDefault(destination, "country", ""));
                            // A missing fixedPrice becomes 0. applyCurrentCity puts 0 in the
                            // under-10000 band, which offers every budget range.
                            destinationCity.setFixedPrice(JsonUtils.getIntegerOrDefault(destination,
                                    "fixedPrice", 0));
                            destinationCity.setFixedSource(JsonUtils.getString(
                                    destination, "fixedSource"));
                            if ((destinationCity.getCountry() != null && !destinationCity.getCountry().equalsIgnoreCase("india"))
                                    || (destinationCity.getCountry() == null && destinationCity.getName() != null && !destinationCity.getName().equalsIgnoreCase("india"))) {
                                destinationCity.setInternational(true);
                            } else {
                                destinationCity.setInternational(false);
                            }
                            // pricesMap maps source-city mids to prices, and each key is looked up
                            // in cityMap, so the result is keyed by SourceCity objects. Keys not
                            // in cityMap and values that are not ints are skipped. For example,
                            // {"42": 18000} becomes {city with mid 42 -> 18000}.
                            JSONObject priceMapObj = JsonUtils.getJsonObject(destination, "pricesMap");
                            if (priceMapObj != null) {
                                Map<SourceCity, Integer> priceMap = new HashMap<>();
                                Iterator<String> iterator = priceMapObj.keys();
                                while (iterator.hasNext()) {
                                    String cityKey = iterator.next();
                                    try {
                                        int price = priceMapObj.getInt(cityKey);
                                        if (cityMap.containsKey(cityKey)) {
                                            priceMap.put(cityMap.get(cityKey), price);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                                destinationCity.setPriceMap(priceMap);
                            }

                            // The full source-city list travels with the destination, so the
                            // departure-city picker and applyDestination can search it.
                            destinationCity.setListAllSourceCities(new ArrayList<>(cityMap.values()));
                            return destinationCity;

                        }
                    }
                }

            } catch (IOException e) {

                // IO and JSON failures are printed and the load returns null, which the callback
                // treats as no destination.
                e.printStackTrace();
            } catch (JSONException e) {

                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Callbacks for loader 3, the destination lookup started in onCreate.
     */
    private LoaderManager.LoaderCallbacks<SourceCity> sourceCityLoaderCallbacks = new LoaderManager.LoaderCallbacks<SourceCity>() {

        @Override
        public void onLoaderReset(Loader<SourceCity> loader) {


        }

        @Override
        public void onLoadFinished(Loader<SourceCity> loader, SourceCity sourceCity) {
            onSourceCityLoaded(loader, sourceCity);
        }

        @Override
        public Loader<SourceCity> onCreateLoader(int id,
                                                 Bundle args) {

            // The id is read from the KEY_CITY string. onCreate always passes a bundle, but the
            // key may be missing from it.
            return new SourceCityLoader(getActivity(), args.getString(
                    "KEY_CITY"));



        }

        public void onSourceCityLoaded(Loader<SourceCity> loader,
                                       SourceCity sourceCity) {

            // A found destination fills the form. A null result clears the destination text and
            // the enquiry's destination name, id and international flag.
            if (sourceCity != null) {
                applyDestination(sourceCity);
            } else {
                destinationView.setText(null);
                enquiry.setPackageDest(null);
                enquiry.setPackageDestinationId(null);
                enquiry.setInternational(false);
            }
        }
    };

    /**
     * Callbacks for loader 2, which turns the device location into a city.
     */
    private LoaderManager.LoaderCallbacks<City> currentCityLoaderCallbacks = new LoaderManager.LoaderCallbacks<City>() {

        @Override
        public void onLoaderReset(Loader<City> loader) {


        }

        @Override
        public void onLoadFinished(Loader<City> loader, City result) {
            onCurrentCityLoaded(loader, result);
        }

        @Override
        public Loader<City> onCreateLoader(int id,
                                           Bundle args) {

            return new CityByLocationLoader(getActivity(),
                    args.getDouble("KEY_LATITUDE"),
                    args.getDouble("KEY_LONGITUDE"));
        }

        public void onCurrentCityLoaded(Loader<City> loader, City currentCity) {

            // Fills the departure city from the looked-up city, and a null result leaves any
            // earlier value in place. Budget narrowing is not run here; only applyCurrentCity does
            // that.
            if (currentCity != null) {
                departureCityView.setText(currentCity.getText());
                enquiry.setCityOfResidence(currentCity.getText());
                enquiry.setResidentCityId(currentCity.getId());
            }
        }

    };

    /**
     * Callbacks for loader 1, which sends the contact details so the server can decide whether an
     * OTP is needed.
     */
    private LoaderManager.LoaderCallbacks<PackageEnquiryResponse> otpLoaderCallbacks = new LoaderManager.LoaderCallbacks<PackageEnquiryResponse>() {

        private boolean resendOtp;

        @Override
        public void onLoaderReset(Loader<PackageEnquiryResponse> loader) {
        }

        @Override
        public void onLoadFinished(Loader<PackageEnquiryResponse> loader, PackageEnquiryResponse result) {
            onOtpLoaded(loader, result);
        }

        @Override
        public Loader<PackageEnquiryResponse> onCreateLoader(int id,
                                                  Bundle args) {
            // Read from the arguments and handed to the loader; requestOtp always sets it to true.
            resendOtp = args.getBoolean("KEY_RESEND_OTP", false);
            return new PackageEnquiryLoader(getActivity(), enquiry, resendOtp, args.getBoolean("KEY_PARTIAL_HIT", false));
        }

        public void onOtpLoaded(Loader<PackageEnquiryResponse> loader,
                                PackageEnquiryResponse response) {

            // A null response changes nothing. Otherwise the OTP-required flag decides whether the
            // code field shows and whether submit demands a code. The invalid-mobile flag shows a
            // toast whether or not the response carries an error.
            if (response != null) {
                if (!response.hasError()) {
                    if (response.isOtpRequired()) {
                        verificationRequired = true;
                        verificationCodeField.setVisibility(View.VISIBLE);
                    } else {
                        verificationRequired = false;
                        verificationCodeField.setVisibility(View.GONE);
                        resendSmsButton.setVisibility(View.GONE);
                    }
                    if (response.isInvalidMobile()) {
                        SuperToast.create(getActivity(), getString(R.string.enter_valid_mobile), 2750).show();
                    }
                } else {
                    if (response.isInvalidMobile()) {
                        SuperToast.create(getActivity(), getString(R.string.enter_valid_mobile), 2750).show();
                    }
                }
            }
        }
    };

    /**
     * Callbacks for loader 4, the final submission started by the submit button.
     */
    private LoaderManager.LoaderCallbacks<PackageEnquiryResponse> submitLoaderCallbacks = new LoaderManager.LoaderCallbacks<PackageEnquiryResponse>() {

        @Override
        public void onLoaderReset(Loader<PackageEnquiryResponse> loader) {

        }

        @Override
        public void onLoadFinished(Loader<PackageEnquiryResponse> loader, PackageEnquiryResponse result) {
            onSubmitLoaded(loader, result);
        }

        @Override
        public Loader<PackageEnquiryResponse> onCreateLoader(int id,
                                                  Bundle args) {
            return new PackageEnquiryLoader(getActivity(), enquiry, args.getBoolean("KEY_RESEND_OTP", false), args.getBoolean("KEY_PARTIAL_HIT", false));
        }

        public void onSubmitLoaded(Loader<PackageEnquiryResponse> loader,
                                   PackageEnquiryResponse response) {

            if (response != null) {
                if (!response.hasError()) {

                    // Tracking needs a whole-number duration and person count. Integer.parseInt
                    // throws on a blank or non-numeric text such as "3 days"; the catch skips only
                    // the tracking, so the confirmation still appears.
                    try {
                        PackageTracker.trackEnquiry(getActivity(), enquiry.getPackageTitle(), enquiry.getPackageId(), enquiry.getCityOfResidence(), enquiry.getPackageDest(),
                                Integer.parseInt(enquiry.getDuration()), enquiry.getBudget(),
                                Integer.parseInt(enquiry.getPersonCount()));
                    } catch (Exception e) {
                    }

                    // Once the user confirms the message, the hosting activity is finished.
                    PackageDialogs.showConfirmedMessage(getActivity(),
                            new PackageDialogs.ConfirmCallback() {

                                @Override
                                public void onConfirmed() {
                                    getActivity().finish();
                                }
                            });

                } else {
                    // On an error response only the invalid-mobile case is reported. Other errors
                    // leave the form as it is, with no message.
                    if (response.isInvalidMobile()) {
                        SuperToast.create(getActivity(), getString(R.string.enter_valid_mobile), 2750).show();
                    }
                }
            }
        }
    };

    /**
     * Creates the fragment for an existing enquiry; its destination id drives the destination
     * lookup in onCreate.
     */
    public static PackageEnquiryFragment newInstance(
            PackageEnquiry enquiry) {
        PackageEnquiryFragment fragment = new PackageEnquiryFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_PACKAGE_ENQUIRY", enquiry);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also carries a city, but onCreate uses that city's id only when the enquiry argument is
     * null.
     */
    public static PackageEnquiryFragment newInstance(
            PackageEnquiry enquiry, City sourceCity) {
        PackageEnquiryFragment fragment = new PackageEnquiryFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_PACKAGE_ENQUIRY", enquiry);
        args.putSerializable("KEY_CITY", sourceCity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the enquiry argument; if it is missing, a new empty enquiry is created below.
        enquiry = (PackageEnquiry) getArguments().getSerializable(
                "KEY_PACKAGE_ENQUIRY");
        calendar = Calendar.getInstance();

        Bundle sourceCityArgs = new Bundle();

        if (enquiry != null) {
            sourceCityArgs.putString("KEY_CITY",
                    enquiry.getPackageDestinationId());
        } else {
            enquiry = new PackageEnquiry();
            if (getArguments() != null && getArguments().getSerializable("KEY_CITY") != null) {
                City sourceCity = (City) getArguments()
                        .getSerializable("KEY_CITY");
                if (sourceCity != null) {
                    sourceCityArgs.putString("KEY_CITY", sourceCity.getId());
                }
            }
        }

        // restartLoader drops any earlier loader 3, and forceLoad starts the new one at once; its
        // result reaches onSourceCityLoaded.
        getLoaderManager().restartLoader(3, sourceCityArgs,
                sourceCityLoaderCallbacks).forceLoad();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the form and wires the toolbar's navigation icon to the activity's back
        // handling.
        View view = inflater.inflate(R.layout.fragment_package_enquiry,
                container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.package_enquiry);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        initViews(view);
        return view;
    }

    /**
     * Binds the form views and installs their listeners. It ends with prefillUserDetails, which
     * needs every view bound first.
     */
    private void initViews(View view) {
        fullNameField = (EditText) view.findViewById(R.id.et_full_name);
        emailField = (EditText) view.findViewById(R.id.et_email);
        mobileField = (EditText) view.findViewById(R.id.et_mobile_number);
        prefixField = (EditText) view.findViewById(R.id.et_prefix);
        // Tapping the prefix opens a country list; the chosen country updates the prefix text and
        // selectedCountry.
        prefixField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CountryDialogFragment countryPickerDialog = CountryDialogFragment
                        .newInstance();
                countryPickerDialog
                        .setOnCountrySelectedListener(new CountryDialogFragment.OnCountrySelectedListener() {

                            @Override
                            public void onCountrySelected(Country country) {
                                setCountry(country);
                            }
                        });
                countryPickerDialog.show(getActivity()
                                .getSupportFragmentManager(),
                        CountryDialogFragment.CANONICAL_NAME);
            }
        });

        submitButton = (Button) view
                .findViewById(R.id.btn_submit_enquiry);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submit checks connectivity first, then validateAndCollectEnquiry. Only a
                // complete form saves the departure-city preference and starts loader 4, with no
                // resend and no partial hit.
                if (!NetworkUtils.isConnected(getActivity())) {
                    AppUtils.showNoNetworkMessage(getActivity());
                } else {

                    if (validateAndCollectEnquiry()) {

                        // commit() writes the preference synchronously, before the request is
                        // started.
                        PreferenceManager
                                .getDefaultSharedPreferences(getActivity())
                                .edit()
                                .putString(
                                        PREFERRED_DEPARTURE_CITY_KEY,
                                        enquiry.getCityOfResidence()
                                                + "~"
                                                + enquiry.getResidentCityId())
                                .commit();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("KEY_RESEND_OTP", false);
                        bundle.putBoolean("KEY_PARTIAL_HIT", false);
                        getLoaderManager().restartLoader(4, bundle, submitLoaderCallbacks).forceLoad();
                    }
                }
            }
        });

        budgetSpinner = (Spinner) view.findViewById(R.id.spn_budget_per_person);
        budgetSpinner.setAdapter(new BudgetSpinnerAdapter(getActivity()));
        budgetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 is the hint row and clears the budget. Position 2 stores the value of
                // budgetOptions[1]. Because budgetOptions can be narrowed, the same position may
                // mean a different range after the departure city changes.
                enquiry.setBudget(position == 0 ? null
                        : budgetOptions.get(position - 1).getValue());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        personCountSpinner = (Spinner) view.findViewById(R.id.spn_no_of_person);
        personCountSpinner.setAdapter(new PersonCountSpinnerAdapter(getActivity()));
        personCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // The hint row leaves any earlier person count in the enquiry. A real choice
                // stores its number as text; for example, "more than 8" stores "10".
                PersonCount count = position == 0 ? null
                        : personCountOptions.get(position - 1);

                if (count != null) {
                    enquiry.setPersonCount("" + count.getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        durationField = (EditText) view.findViewById(R.id.et_pkg_duration);

        departureDateView = (TextView) view
                .findViewById(R.id.tv_departure_date);
        departureDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        destinationView = (TextView) view.findViewById(R.id.tv_destination);
        departureCityView = (TextView) view
                .findViewById(R.id.tv_departure_city);
        destinationCityContainer = view.findViewById(R.id.view_destination_city);
        currentCityContainer = view.findViewById(R.id.view_current_city);
        verificationCodeField = (EditText) view.findViewById(R.id.ed_verification_code);
        resendSmsButton = (Button) view.findViewById(R.id.btn_resend_sms);

        // A signed-in and authenticated user needs no code, so the code field and resend button
        // are hidden and no resend listener is installed.
        if (SocialManager.getInstance().isLoggedIn() && SocialManager.getInstance().isAuthenticated()) {
            verificationCodeField.setVisibility(View.GONE);
            resendSmsButton.setVisibility(View.GONE);
        } else {

            resendSmsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Queues the button's reappearance 25000 ms (25 s) later, then asks for a new
                    // OTP. The hide runs after requestOtp, so it overrides the VISIBLE that
                    // validateContactDetails sets.
                    resendSmsButton.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            resendSmsButton.setVisibility(View.VISIBLE);
                        }
                    }, 25000);
                    requestOtp(true);
                    resendSmsButton.setVisibility(View.GONE);
                }
            });
        }

        // A user who is signed in but not authenticated is asked for an OTP as soon as the form is
        // built, with partialHit false.
        if (SocialManager.getInstance().isLoggedIn()
                && !SocialManager.getInstance().isAuthenticated()) {
            requestOtp(false);
        }
        // Leaving the name, email or mobile field asks for an OTP with partialHit true. requestOtp
        // goes no further unless the contact details pass validation.
        fullNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    requestOtp(true);
                }
            }
        });

        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    requestOtp(true);
                }
            }
        });

        mobileField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    requestOtp(true);
                }
            }
        });

        prefillUserDetails();
    }

    /**
     * Mostly silent check run before an OTP request; only an email that fails the pattern shows a
     * toast. It needs a name (from the enquiry when signed in, else from the field), an email
     * matching the pattern, and a mobile. When all pass, it copies the contact values into the
     * enquiry and the cache fields and shows the code field and resend button.
     */
    private boolean validateContactDetails() {
        if ((SocialManager.getInstance().isLoggedIn() && StringUtils.isEmpty(enquiry.getFullName()))
                || (!SocialManager.getInstance().isLoggedIn() && (fullNameField == null || StringUtils
                .isEmpty(fullNameField.getText().toString().trim())))) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(emailField.getText()
                .toString().trim());
        if (StringUtils.isEmpty(emailField.getText().toString()
                .trim())) {
            return false;
        }
        if (!matcher.matches()) {
            SuperToast.create(getActivity(), getString(R.string.enter_valid_email), 2750).show();
            return false;
        }

        // The condition holds only when the trimmed text is empty, since empty text always has
        // length 0, so any non-empty mobile passes here.
        if (StringUtils.isEmpty(mobileField.getText().toString().trim()) && mobileField.getText().toString().trim().length() <= 13) {
            return false;
        }

        if (fullNameField != null) {
            enquiry.setFullName(fullNameField.getText().toString()
                    .trim());
        }
        enquiry.setEmail(emailField.getText().toString()
                .trim());
        email = enquiry.getEmail();
        enquiry.setMobileNumber(mobileField.getText()
                .toString().trim());
        mobile = enquiry.getMobileNumber();
        enquiry.setCountryCode(selectedCountry.getCountryCode());
        countryCode = selectedCountry.getCountryCode();

        verificationCodeField.setVisibility(View.VISIBLE);
        resendSmsButton.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Fills the form from the profile, the device account and the SIM, and wires the destination
     * and departure-city rows. When the enquiry already has a departure-city name and id, that row
     * is greyed and given no click listener, and the duration prefill and permission request are
     * skipped.
     */
    private void prefillUserDetails() {
        String sid = SocialManager.getInstance().getProfileId();
        if (StringUtils.isNotEmpty(SocialManager.getInstance()
                .getEmail())) {
            String fullName = SocialManager.getInstance().getEmail() + " "
                    + (sid == null ? "" : sid);
            if (fullNameField != null) {
                fullNameField.setText(fullName);
            }
            enquiry.setFullName(fullName);
        }
        // The email comes from the profile user name, falling back to the device account email
        // when that is empty.
        String email = SocialManager.getInstance().getUserName();
        if (StringUtils.isEmpty(email)) {
            email = AppUtils.getAccountEmail(getActivity());
        }
        emailField.setText(email);
        this.email = email;

        // The SIM's country ISO code chooses the dialling prefix. countryCode is set to that ISO
        // string even when no country matches it.
        TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (manager != null) {
            String iso = manager.getSimCountryIso();
            selectCountryByIso(iso);
            this.countryCode = iso;
        }
        if (SocialManager.getInstance().isLoggedIn()) {
            String authSecret = SocialManager.getInstance().getAuthSecret();
            if (StringUtils.isNotEmpty(authSecret)) {
                mobileField.setText(authSecret);
                this.mobile = authSecret;
            }
        }
        if (StringUtils.isNotEmpty(enquiry.getPackageDest())) {
            destinationView.setText(enquiry.getPackageDest());
        }

        destinationCityContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(getActivity())) {
                    showDestinationPicker();
                } else {
                    AppUtils.showNoNetworkMessage(getActivity());
                }
            }
        });
        // With a known departure city, the row gets a #f1f1f1 background and no click listener, so
        // the user cannot change it.
        if (StringUtils.isNotEmpty(enquiry.getCityOfResidence()) && StringUtils.isNotEmpty(enquiry.getResidentCityId())) {
            currentCityContainer.setBackgroundColor(Color.parseColor("#f1f1f1"));
        } else {
            currentCityContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isConnected(getActivity())) {
                        showCurrentCityPicker();
                    } else {
                        AppUtils.showNoNetworkMessage(getActivity());
                    }
                }
            });

            if (StringUtils.isNotEmpty(enquiry.getDuration())) {

                // The ChoiceFormat limits {0, just above 1} give the singular for values from 0 up
                // to 1 and the plural above that. Duration "1" shows "1 " plus pkg_day, and "5"
                // shows "5 " plus pkg_days. Integer.parseInt throws on a non-numeric duration.
                durationField.setText(enquiry.getDuration() + " "
                        + new ChoiceFormat(new double[]{0, ChoiceFormat.nextDouble(1)}, new String[]{getString(R.string.pkg_day),
                        getString(R.string.pkg_days)}).format(Integer.parseInt(enquiry.getDuration())));
            } else {
                durationField.setEnabled(true);
            }

            // Resume a pending permission request, or ask for the SMS and location permissions
            if (Dexter.isRequestOngoing()) {
                Dexter.continuePendingRequestsIfPossible(permissionListener);
            } else {
                Dexter.checkPermissions(permissionListener, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * Asks the Play Services helper for the device location. Errors and the requested state are
     * ignored, and a received fix starts loader 2 with its latitude and longitude.
     */
    private void requestLocation() {
        PlayServicesUtils.getInstance(getActivity()).fetchLocation(new PlayServicesUtils.LocationCallback() {

            @Override
            public void onError() {
            }

            @Override
            public void onLocationRequested() {
            }

            @Override
            public void onLocationReceived(Location location) {
                // The fix can arrive after the fragment has been removed, when getLoaderManager
                // and the activity can no longer be used.
                if (getActivity() == null || getActivity().isFinishing() || isRemoving() || !isAdded()) {
                    return;
                }

                if (location != null) {
                    Bundle b = new Bundle();
                    b.putDouble("KEY_LATITUDE", location.getLatitude());
                    b.putDouble("KEY_LONGITUDE", location.getLongitude());
                    getLoaderManager().restartLoader(2, b, currentCityLoaderCallbacks).forceLoad();
                }
            }
        });
    }

    /**
     * Opens the city search in mode 1 with no preset list, added over the activity content and
     * onto the back stack. The picked city goes through applyDestination.
     */
    private void showDestinationPicker() {
        CityAutocompleteFragment cityFragment = CityAutocompleteFragment.newInstance(getString(R.string.enter_destination), 1, null);
        cityFragment.setOnCitySelectedListener(new CityAutocompleteFragment.OnCitySelectedListener() {

            @Override
            public void onCitySelected(final SourceCity selectedCity) {
                applyDestination(selectedCity);
            }
        });
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, cityFragment,
                        CityAutocompleteFragment.CANONICAL_NAME)
                .addToBackStack(CityAutocompleteFragment.CANONICAL_NAME).commit();
    }

    private void showCurrentCityPicker() {

        // The departure-city picker needs the destination's source-city list, which is kept in
        // destinationView's tag. Without a destination, a toast is shown instead.
        if (destinationView.getTag() == null) {
            SuperToast.create(getActivity(), getString(R.string.choose_dest_first), 2000).show();

        } else {
            DestinationCity destinationCity = (DestinationCity) destinationView.getTag();
            // Opens the city search in mode 2, offering the destination's source cities as the
            // choices.
            CityAutocompleteFragment cityFragment = CityAutocompleteFragment.newInstance(getString(R.string.pkg_enter_current_city), 2, destinationCity.getListAllSourceCities());
            cityFragment.setOnCitySelectedListener(new CityAutocompleteFragment.OnCitySelectedListener() {

                @Override
                public void onCitySelected(final SourceCity selectedCity) {
                    applyCurrentCity(selectedCity);
                }
            });
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, cityFragment,
                            CityAutocompleteFragment.CANONICAL_NAME)
                    .addToBackStack(CityAutocompleteFragment.CANONICAL_NAME).commit();


        }


    }

    /**
     * Expects a DestinationCity passed as a SourceCity, from loader 3 or the destination picker;
     * the cast throws for a plain SourceCity. It stores the text "name, state, country", the mid
     * and the international flag. The object goes into destinationView's tag for the
     * departure-city picker and for budget narrowing.
     */
    private void applyDestination(SourceCity sourceCity) {
        final DestinationCity destinationCity = (DestinationCity) sourceCity;
        StringBuilder destinationString = new StringBuilder(
                destinationCity.getName());
        // A null state or country is left out, but an empty string still adds ", ".
        destinationString.append(destinationCity.getState() != null ? ", " + destinationCity.getState()
                : "");
        destinationString.append(destinationCity.getCountry() != null ? ", "
                + destinationCity.getCountry() : "");
        destinationView.setText(destinationString.toString());
        enquiry.setPackageDest(destinationString.toString());
        enquiry.setPackageDestinationId(destinationCity.getMid());
        enquiry.setInternational(destinationCity.isInternational());
        destinationView.setTag(destinationCity);
        // Runs 500 ms later on this thread's looper. Without a departure city, it clears that city
        // and restores all eight budget ranges. With one, it looks for that city in the new
        // destination's list by mid or xid and applies it again, so the budgets follow the new
        // price. If no city matches, the budgets stay as they were.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {


                if (StringUtils.isEmpty(enquiry.getCityOfResidence()) || StringUtils.isEmpty(enquiry.getResidentCityId())) {

                    departureCityView.setText(null);
                    enquiry.setCityOfResidence(null);
                    enquiry.setResidentCityId(null);

                    /*
                     * No departure city yet, so offer every budget range
                     */

                    {
                        budgetOptions.clear();
                        budgetOptions.add(PackageBudget.RANGE1);
                        budgetOptions.add(PackageBudget.RANGE2);
                        budgetOptions.add(PackageBudget.RANGE3);
                        budgetOptions.add(PackageBudget.RANGE4);
                        budgetOptions.add(PackageBudget.RANGE5);
                        budgetOptions.add(PackageBudget.RANGE6);
                        budgetOptions.add(PackageBudget.RANGE7);
                        budgetOptions.add(PackageBudget.RANGE8);

                        budgetSpinner.setAdapter(new BudgetSpinnerAdapter(getActivity()));
                    }

                    return;
                }
                for (SourceCity sourceCity : destinationCity.getListAllSourceCities()) {
                    if (sourceCity.getMid().equals(enquiry.getResidentCityId()) || sourceCity.getXid().equals(enquiry.getResidentCityId())) {
                        applyCurrentCity(sourceCity);
                        break;
                    }
                }
            }
        }, 500);

    }

    /**
     * Shows and stores the departure city as "name, state, country" with its mid. 500 ms later it
     * narrows the budget ranges to the price from this city, if a destination is set.
     */
    private void applyCurrentCity(SourceCity sourceCity) {
        final SourceCity selectedCity = sourceCity;
        final StringBuilder currenCityString = new StringBuilder(
                selectedCity.getName());
        currenCityString.append(selectedCity.getState() != null ? ", "
                + selectedCity.getState() : "");
        currenCityString.append(selectedCity.getCountry() != null ? ", "
                + selectedCity.getCountry() : "");
        departureCityView.setText(currenCityString.toString());
        enquiry.setCityOfResidence(currenCityString.toString());
        enquiry.setResidentCityId(selectedCity.getMid());

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                /*
                 * Offer only the budget ranges that fit the package price
                 * from the selected departure city
                 */
                if (destinationView.getTag() != null) {

                    DestinationCity destinationCity = (DestinationCity) destinationView.getTag();
                    // Uses the price-map entry for this departure city, falling back to the fixed
                    // price. For example, a map price of 25000 falls in the under-35000 band and
                    // offers RANGE3 to RANGE8.
                    int price = destinationCity.getFixedPrice();
                    // The lookup relies on how SourceCity implements equals and hashCode, because
                    // the map is keyed by the objects the loader built. The picker's choices come
                    // from the list that was built from those same objects.
                    if (destinationCity.getPriceMap().containsKey(selectedCity)) {
                        price = destinationCity.getPriceMap().get(selectedCity);
                    }

                    // Each higher band drops the lowest remaining range. Below 10000 all eight
                    // ranges are offered; the bands at 20000, 35000, 50000, 80000, 120000 and
                    // 150000 each remove one more, leaving RANGE8 alone at 150000 and above.
                    if (price < 10000) {

                        budgetOptions.clear();
                        budgetOptions.add(PackageBudget.RANGE1);
                        budgetOptions.add(PackageBudget.RANGE2);
                        budgetOptions.add(PackageBudget.RANGE3);
                        budgetOptions.add(PackageBudget.RANGE4);
                        budgetOptions.add(PackageBudget.RANGE5);
                        budgetOptions.add(PackageBudget.RANGE6);
                        budgetOptions.add(PackageBudget.RANGE7);
                        budgetOptions.add(PackageBudget.RANGE8);

                    } else if (price < 20000) {

                        budgetOptions.clear();
                        budgetOptions.add(PackageBudget.RANGE2);
                        budgetOptions.add(PackageBudget.RANGE3);
                        budgetOptions.add(PackageBudget.RANGE4);
                        budgetOptions.add(PackageBudget.RANGE5);
                        budgetOptions.add(PackageBudget.RANGE6);
                        budgetOptions.add(PackageBudget.RANGE7);
                        budgetOptions.add(PackageBudget.RANGE8);

                    } else if (price < 35000) {

                        budgetOptions.clear();
                        budgetOptions.add(PackageBudget.RANGE3);
                        budgetOptions.add(PackageBudget.RANGE4);
                        budgetOptions.add(PackageBudget.RANGE5);
                        budgetOptions.add(PackageBudget.RANGE6);
                        budgetOptions.add(PackageBudget.RANGE7);
                        budgetOptions.add(PackageBudget.RANGE8);

                    } else if (price < 50000) {

                        budgetOptions.clear();
                        budgetOptions.add(PackageBudget.RANGE4);
                        budgetOptions.add(PackageBudget.RANGE5);
                        budgetOptions.add(PackageBudget.RANGE6);
                        budgetOptions.add(PackageBudget.RANGE7);
                        budgetOptions.add(PackageBudget.RANGE8);

                    } else if (price < 80000) {

                        budgetOptions.clear();
                        budgetOptions.add(PackageBudget.RANGE5);
                        budgetOptions.add(PackageBudget.RANGE6);
                        budgetOptions.add(PackageBudget.RANGE7);
                        budgetOptions.add(PackageBudget.RANGE8);

                    } else if (price < 120000) {

                        budgetOptions.clear();
                        budgetOptions.add(PackageBudget.RANGE6);
                        budgetOptions.add(PackageBudget.RANGE7);
                        budgetOptions.add(PackageBudget.RANGE8);

                    } else if (price < 150000) {

                        budgetOptions.clear();
                        budgetOptions.add(PackageBudget.RANGE7);
                        budgetOptions.add(PackageBudget.RANGE8);

                    } else if (price >= 150000) {
                        budgetOptions.clear();
                        budgetOptions.add(PackageBudget.RANGE8);
                    }
                    // A new adapter makes the spinner read budgetOptions again. The enquiry's
                    // budget changes only when onItemSelected fires.
                    budgetSpinner.setAdapter(new BudgetSpinnerAdapter(getActivity()));
                }
            }
        }, 500);
    }

    /**
     * Full check run by the submit button, stopping at the first failure with a toast. The order
     * is name, email, mobile, persons, departure date, duration, destination, departure city,
     * budget, and the code when the OTP response asked for one. On success it copies the contact
     * details, duration and code into the enquiry.
     */
    private boolean validateAndCollectEnquiry() {
        if (SocialManager.getInstance().isLoggedIn()
                && StringUtils.isEmpty(enquiry.getFullName())
                || (!SocialManager.getInstance().isLoggedIn() && (fullNameField == null || StringUtils
                .isEmpty(fullNameField.getText().toString().trim())))) {
            SuperToast.create(getActivity(), getString(R.string.enter_your_name), 2750).show();
            return false;
        }
        if (!StringUtils.isEmpty(emailField.getText().toString().trim())) {
            Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            Matcher matcher = pattern.matcher(emailField.getText()
                    .toString().trim());
            if (!matcher.matches()) {
                SuperToast.create(getActivity(), getString(R.string.enter_valid_email), 2750).show();
                return false;
            }
        } else {
            SuperToast.create(getActivity(), getString(R.string.enter_valid_email), 2750).show();
            return false;
        }

        if (StringUtils.isEmpty(mobileField.getText().toString().trim()) && mobileField.getText().toString().trim().length() <= 13) {

            SuperToast.create(getActivity(), getString(R.string.enter_valid_mobile), 2750).show();
            return false;
        }

        if (fullNameField != null) {
            enquiry.setFullName(fullNameField.getText().toString()
                    .trim());
        }
        enquiry.setEmail(emailField.getText().toString()
                .trim());
        enquiry.setMobileNumber(mobileField.getText()
                .toString().trim());
        enquiry.setCountryCode(selectedCountry.getCountryCode());

        if (StringUtils.isEmpty(enquiry.getPersonCount())) {
            SuperToast.create(getActivity(), getString(R.string.lets_us_know_no_of_peopel), 2750).show();
            return false;
        }

        if (enquiry.getDepartureDate() == null) {
            SuperToast.create(getActivity(), getString(R.string.enter_depart_date), 2750).show();
            return false;
        }
        // A blank duration, or one that is exactly "0", is rejected.
        if (StringUtils.isEmpty(durationField.getText().toString().trim()) || durationField.getText().toString().equals("0")) {
            SuperToast.create(getActivity(), getString(R.string.enter_package_duration), 2750).show();
            return false;

        }
        if (StringUtils.isEmpty(enquiry.getPackageDest())) {
            SuperToast.create(getActivity(), getString(R.string.enter_package_dest), 2750).show();
            return false;
        }
        if (StringUtils.isEmpty(enquiry.getCityOfResidence())) {
            SuperToast.create(getActivity(), getString(R.string.pkg_enter_city_of_departure), 2750).show();
            return false;
        }
        if (StringUtils.isEmpty(enquiry.getBudget())) {
            SuperToast.create(getActivity(), getString(R.string.enter_valid_budgt), 2750).show();
            return false;
        }

        if (verificationRequired && StringUtils.isEmpty(verificationCodeField.getText().toString())) {
            SuperToast.create(getActivity(), getString(R.string.enter_valid_varification_code), 2750).show();
            return false;
        }

        if (fullNameField != null) {
            enquiry.setFullName(fullNameField.getText().toString()
                    .trim());
        }
        enquiry.setEmail(emailField.getText().toString()
                .trim());
        enquiry.setMobileNumber(mobileField.getText()
                .toString().trim());
        enquiry.setCountryCode(selectedCountry.getCountryCode());
        enquiry.setDuration(durationField.getText()
                .toString().trim());
        // The code is copied as typed, without trimming.
        enquiry.setVerificationCode(verificationCodeField.getText().toString());

        return true;
    }

    /**
     * Compares the ISO code with each known country's code, ignoring case, and applies the first
     * match. An empty ISO code keeps the current country.
     */
    private void selectCountryByIso(String iso) {
        if (StringUtils.isNotEmpty(iso)) {
            for (Country country : CountriesList.getCountriesList()) {
                if (country.getCountryCode().equalsIgnoreCase(iso)) {
                    setCountry(country);
                    break;
                }
            }
        }
    }

    /**
     * Looks for the permission by name among the granted responses; a denied or missing name gives
     * false.
     */
    private boolean isGranted(MultiplePermissionsReport report, String permission) {
        for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
            if (permission.equals(response.getPermissionName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the ISD code with a plus sign; for example, India's 91 becomes "+91".
     */
    private void setCountry(Country country) {
        prefixField.setText("+" + country.getIsdCode());
        selectedCountry = country;
    }

    /**
     * Opens a date picker on the last chosen date, limited to the range from today to 90 days
     * ahead.
     */
    private void showDatePicker() {

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                updateDepartureDate(calendar);
            }
        };
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), R.style.AppCompatAlertDialogStyle, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        // This local Calendar shadows the field, so setting the limits does not change the chosen
        // date held in the field.
        Calendar calendar = CalendarUtils.getCurrentCalendar();
        datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
        calendar.add(Calendar.DATE, 90);
        datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePicker.show();
    }

    /**
     * Shows the date as dd/MM/yyyy and stores its epoch milliseconds; the submit check requires
     * this value to be non-null.
     */
    private void updateDepartureDate(Calendar selectedDate) {
        String formattedDate = DateUtils.formatDate(
                selectedDate.getTime(), "dd/MM/yyyy");
        departureDateView.setText(formattedDate);
        enquiry.setDepartureDate(Long.valueOf(selectedDate.getTimeInMillis()));
    }

    /**
     * Starts loader 1 only when online and when the contact details pass validateContactDetails.
     * KEY_RESEND_OTP is always true here, and partialHit is passed through. restartLoader drops
     * results from a request still in flight, so quick focus changes end with the latest request.
     */
    private void requestOtp(boolean partialHit) {

        if (NetworkUtils.isConnected(getActivity())) {
            if (validateContactDetails()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_RESEND_OTP", true);
                bundle.putBoolean("KEY_PARTIAL_HIT", partialHit);
                getLoaderManager().restartLoader(1, bundle, otpLoaderCallbacks).forceLoad();
            }
        } else {
            AppUtils.showNoNetworkMessage(getActivity());
        }
    }

    /*
     * Fills the verification code from the first incoming SMS that carries the OTP keyword.
     */
    final class SmsReceiver extends BroadcastReceiver {

        /**
         * Only messages containing this phrase are treated as OTP messages.
         */
        private String otpKeyword = "Your verification code";

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "pdus" extra holds the raw message parts. Each becomes an SmsMessage, but
                // only the first part's body is checked.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                if (msgs.length > 0) {
                    String msg = msgs[0].getMessageBody();
                    if (msg != null && otpKeyword != null && otpKeyword.length() > 0 && msg.indexOf(otpKeyword) >= 0) {
                        String smsCode = null;

                        try {
                            Pattern p = Pattern.compile("((https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])");
                            Matcher m = p.matcher(msg);
                            if (m.find()) {
                                m.group(0);
                            }

                            // Takes the first run of digits as the code; for example, "Your
                            // verification code is 4821" fills in "4821". With no digits, the
                            // field is set to null, which empties it.
                            Pattern pattern = Pattern.compile("\\d+");
                            Matcher matcher = pattern.matcher(msg);
                            if (matcher.find()) {
                                smsCode = matcher.group();
                            }

                            // A receiver registered without a handler gets onReceive on the main
                            // thread, so the field can be set directly.
                            verificationCodeField.setText(smsCode);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        }
    }

    /**
     * Spinner adapter over budgetOptions with a hint row at position 0, so the count is one more
     * than the list; for example, 8 ranges give 9 rows.
     */
    public final class BudgetSpinnerAdapter extends BaseAdapter implements
            SpinnerAdapter {

        Activity activity;

        public BudgetSpinnerAdapter(Activity activity) {
            this.activity = activity;

        }

        @Override
        public int getCount() {

            return budgetOptions.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return budgetOptions.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new TextView for each row. Position 0 shows the hint in the hint colour; other
         * positions show the name of budgetOptions[position - 1]. Drop-down rows also get a 40 dp
         * minimum height and vertical centring.
         */
        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {

            TextView textView = new TextView(activity);

            textView.setTextColor(Color.BLACK);
            textView.setPadding((int) AppUtils.convertDpToPixel(8, activity), 0, (int) AppUtils.convertDpToPixel(8, activity), 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setMinHeight((int) AppUtils.convertDpToPixel(40, activity));
            textView.setTextSize(16f);
            if (position == 0) {
                textView.setText(getString(R.string.budget_per_person));
                textView.setTextColor(ContextCompat.getColor(activity,
                        R.color.hint_color));
            } else {
                textView.setText(budgetOptions.get(
                        position - 1).getName());
                textView.setTextColor(ContextCompat.getColor(activity,
                        R.color.app_text_dark_black_color));
            }
            return textView;
        }

        /**
         * The closed spinner shows the same text and colours as the drop-down, without the minimum
         * height or centring.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            TextView textView = new TextView(activity);
            textView.setPadding((int) AppUtils.convertDpToPixel(8, activity), 0, (int) AppUtils.convertDpToPixel(8, activity), 0);
            textView.setTextSize(16f);
            if (position == 0) {
                textView.setText(getString(R.string.budget_per_person));
                textView.setTextColor(ContextCompat.getColor(activity,
                        R.color.hint_color));
            } else {
                textView.setText(budgetOptions.get(
                        position - 1).getName());
                textView.setTextColor(ContextCompat.getColor(activity,
                        R.color.app_text_dark_black_color));
            }
            return textView;
        }
    }

    /**
     * Same layout as the budget adapter, over personCountOptions; its 4 choices give 5 rows.
     */
    public final class PersonCountSpinnerAdapter extends BaseAdapter implements
            SpinnerAdapter {

        Activity activity;

        public PersonCountSpinnerAdapter(Activity activity) {
            this.activity = activity;

        }

        @Override
        public int getCount() {

            return personCountOptions.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return personCountOptions.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Position 0 shows the persons hint; other positions show the label of
         * personCountOptions[position - 1], such as "more than 8".
         */
        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {

            TextView textView = new TextView(activity);

            textView.setTextColor(Color.BLACK);
            textView.setPadding((int) AppUtils.convertDpToPixel(8, activity), 0, (int) AppUtils.convertDpToPixel(8, activity), 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setMinHeight((int) AppUtils.convertDpToPixel(40, activity));
            textView.setTextSize(16f);
            if (position == 0) {
                textView.setText(getString(R.string.number_of_persons));
                textView.setTextColor(ContextCompat.getColor(activity,
                        R.color.hint_color));
            } else {
                textView.setText(personCountOptions.get(
                        position - 1).getName());
                textView.setTextColor(ContextCompat.getColor(activity,
                        R.color.text_medium));
            }
            return textView;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            TextView textView = new TextView(activity);
            textView.setPadding((int) AppUtils.convertDpToPixel(8, activity), 0, (int) AppUtils.convertDpToPixel(8, activity), 0);
            textView.setTextSize(16f);
            if (position == 0) {
                textView.setText(getString(R.string.number_of_persons));
                textView.setTextColor(ContextCompat.getColor(activity,
                        R.color.hint_color));
            } else {
                textView.setText(personCountOptions.get(
                        position - 1).getName());
                textView.setTextColor(ContextCompat.getColor(activity,
                        R.color.text_medium));
            }
            return textView;
        }
    }

    /**
     * Unregisters the SMS receiver when one was registered. Any exception here, for example when
     * getActivity() is null, is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (smsReceiver != null) {
                getActivity().unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {

        }
    }
}
