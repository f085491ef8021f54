/*
 * Runs the booking screen for one chosen flight fare. It reads the search response, result, fare,
 * field-visibility map and airline string from its arguments, builds one passenger dropdown per
 * traveller in the search request, collects a contact mobile number and email, and offers coupons.
 * Three loaders run on the fragment's LoaderManager: one fetches coupons as the view is built, one
 * applies a typed or picked coupon, and one creates the booking and then opens a payment web view.
 * appliedCouponCode is the shared link between them: only a successful apply response sets it,
 * resetCouponField clears it, the booking sends it, and any edit to mobile or email while it is
 * set resets it. Dropdown selections are tracked per tag in paxSelectedPositions, and
 * refreshPaxSpinners removes a profile picked in one dropdown from all the others.
 */
package com.jalrono.sdk.flight.ui.booking.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.sdk.flight.base.auth.AccessTokenManager;
import com.jalrono.sdk.flight.base.booking.async.CouponApplyLoader;
import com.jalrono.sdk.flight.base.booking.async.CouponListLoader;
import com.jalrono.sdk.flight.base.booking.async.FlightBookingLoader;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkConfig;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.database.TravelDatabaseHelper;
import com.jalrono.sdk.flight.base.entity.Country;
import com.jalrono.sdk.flight.base.entity.EntityBase;
import com.jalrono.sdk.flight.base.entity.EntityBase.LabeledFlag;
import com.jalrono.sdk.flight.base.booking.entity.FlightPaymentArguments;
import com.jalrono.sdk.flight.base.entity.FlightResult;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.jalrono.sdk.flight.base.entity.ReturnFlightResult;
import com.jalrono.lib.bus.payment.entity.Coupon;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.sdk.flight.ui.booking.FlightBookingPaymentWebViewActivity;
import com.jalrono.sdk.flight.ui.booking.adapter.PassengerDropdownAdapter;
import com.jalrono.sdk.flight.ui.common.CountriesDialogFragment;
import com.jalrono.sdk.flight.ui.searchresults.FlightResultActivity;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FlightBookingFragment extends Fragment {

  /**
   * Passed as the caller tag in every AddFlightPaxFragment.Request built by the dropdown
   * listeners.
   */
  public static final String TAG = FlightBookingFragment.class.getSimpleName();
  public static final String CANONICAL_NAME = FlightBookingFragment.class.getCanonicalName();

  /**
   * Each loader needs its own id in this fragment's LoaderManager. restartLoader under the same id
   * replaces the earlier loader, so a repeated tap on pay or apply starts a fresh request instead
   * of reusing an old result.
   */
  private static final int PAYMENT_LOADER_ID = 3;
  private static final int FETCH_COUPONS_LOADER_ID = 5;
  private static final int APPLY_COUPON_LOADER_ID = 6;

  /**
   * Keyed by tags such as "Adult 1". Insertion order is all adults, then children, then infants,
   * and the booking request reads the selected passengers in this order.
   */
  private LinkedHashMap<String, Spinner> paxSpinners;
  private ProgressDialog progressDialog;
  private IFlightFare flightFare;
  private FlightSearchResponse searchResponse;
  private FlightSearchRequest searchRequest;
  private IFlightResult flightResult;
  /**
   * Maps a lower-cased traveller type to field name and visibility value. shouldShowPaxForm reads
   * it, and it is handed on to AddFlightPaxFragment.
   */
  private HashMap<String, HashMap<String, String>> controlVisibilityMap;
  private String airlines;
  private LinearLayout couponContainer;
  private ProgressBar couponProgress;
  private LinearLayout couponListLayout;
  EditText couponField;
  private Button applyCouponButton;
  private TextView couponMessageView;
  private Button viewAllCouponsButton;
  /**
   * Last non-empty list from the coupon loader; null until one arrives. Each Coupon holds its own
   * selected flag, and showCoupons redraws the radio buttons from those flags.
   */
  private List<Coupon> coupons;
  /**
   * Clear coupon button
   */
  private ImageView clearCouponIcon;
  private EditText emailField;
  private EditText mobileField;
  private EditText isdCodeField;
  /**
   * Its ISD code is put in front of the mobile number in the coupon and booking requests. It
   * starts at a default in onCreateView and is replaced by the country picker.
   */
  private Country country;
  /**
   * Sum of the three traveller counts; used only as the starting capacity of the per-spinner maps
   * and set.
   */
  private int paxCount = 0;
  /**
   * Each list starts with two LabeledFlag entries, followed by stored profiles of the matching
   * traveller type (see loadPassengerProfiles).
   */
  private List<EntityBase> adultProfiles;
  private List<EntityBase> childProfiles;
  private List<EntityBase> infantProfiles;
  /**
   * Last accepted position for each spinner tag. onItemSelected returns early when the new
   * position equals this value, so setting both together keeps programmatic setSelection calls
   * from re-running the listener logic.
   */
  private LinkedHashMap<String, Integer> paxSelectedPositions;
  private CurrencyFormatter currencyFormatter = CurrencyFormatter.getInstance();
  /**
   * Tags of spinners the user has changed at least once. Only these have their stored position
   * updated by refreshPaxSpinners.
   */
  private HashSet<String> changedPaxSpinnerTags;
  /**
   * While false, showCoupons auto-applies any coupon whose selected flag is set, provided the
   * contact details are valid.
   */
  private boolean couponAutoApplied;
  /**
   * Non-null only after a successful apply response. It goes into the booking request and the
   * payment arguments, and resetCouponField sets it back to null.
   */
  String appliedCouponCode;

  /**
   * Packs every input into the arguments bundle under the keys that onCreateView reads back
   * without null checks. All values must be Serializable because the bundle stores them that way.
   */
  public static FlightBookingFragment newInstance(FlightSearchResponse response,
      IFlightResult flightResult, IFlightFare fare,
      HashMap<String, HashMap<String, String>> controlVisibilityMap, String airlines) {
    FlightBookingFragment fragment = new FlightBookingFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("KEY_FLIGHT_SEARCH_RESPONSE", response);
    bundle.putSerializable("KEY_FLIGHT_RESULT", flightResult);
    bundle.putSerializable("KEY_FLIGHT_FARE", fare);
    bundle.putSerializable("KEY_CONTROL_VISIBILITY_MAP", controlVisibilityMap);
    bundle.putString("KEY_AIRLINES", airlines);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating with a null parent means layout parameters declared on the root element are not
    // resolved against a container.
    View view =
        inflater.inflate(FlightResources.Layout.ifl_fragment_flight_booking, null);

    Bundle arguments = getArguments();

    // The search request comes from the response. It supplies the traveller counts and the
    // departure date that are used throughout the screen.
    searchResponse = (FlightSearchResponse) arguments.getSerializable("KEY_FLIGHT_SEARCH_RESPONSE");
    searchRequest = searchResponse.getRequest();

    flightResult = (IFlightResult) arguments.getSerializable("KEY_FLIGHT_RESULT");

    flightFare = (IFlightFare) arguments.getSerializable("KEY_FLIGHT_FARE");

    controlVisibilityMap =
        (HashMap<String, HashMap<String, String>>) arguments.getSerializable("KEY_CONTROL_VISIBILITY_MAP");

    // For example, 2 adults, 1 child and 0 infants give a paxCount of 3.
    paxCount = searchRequest.getAdultCount() + searchRequest.getChildCount() + searchRequest
        .getInfantCount();
    //Intializing Country information to default
    country = new Country("in", "India", 91);

    airlines = arguments.getString("KEY_AIRLINES");
    // Runs last because initViews reads searchRequest, flightFare, controlVisibilityMap, airlines
    // and country, all set above.
    initViews(view);
    return view;
  }

  /**
   * Wires every view and listener, and the order of the steps matters. Profile lists are filled
   * before the spinners are built, because each spinner's adapter starts from a clone of them. The
   * contact fields are prefilled before loadCoupons, whose onCreateLoader reads them to decide
   * whether a phone and email go with the coupon request.
   */
  private void initViews(View view) {
    adultProfiles = new ArrayList<>();
    childProfiles = new ArrayList<>();
    infantProfiles = new ArrayList<>();
    // Sized by paxCount, the number of spinners that initPaxSpinners will create.
    paxSpinners = new LinkedHashMap<>(paxCount);
    paxSelectedPositions = new LinkedHashMap<>(paxCount);
    changedPaxSpinnerTags = new HashSet<>(paxCount);
    couponField = (EditText) view.findViewById(FlightResources.Id.et_coupon_code);
    couponProgress = (ProgressBar) view.findViewById(FlightResources.Id.pb_coupon);
    couponContainer = (LinearLayout) view.findViewById(FlightResources.Id.ll_coupon_code_container);
    couponListLayout = (LinearLayout) view.findViewById(FlightResources.Id.ll_coupon_list);
    couponMessageView = (TextView) view.findViewById(FlightResources.Id.tv_coupon_message);
    viewAllCouponsButton = (Button) view.findViewById(FlightResources.Id.btn_view_all_coupons);
    applyCouponButton = (Button) view.findViewById(FlightResources.Id.btn_apply);
    clearCouponIcon = (ImageView) view.findViewById(FlightResources.Id.iv_clear_text);
    // Must run before initPaxSpinners, which clones these lists and renames item 0 of each clone.
    loadPassengerProfiles();
    initPaxSpinners(view);
    // The refund type is optional; without it the view keeps its layout text.
    if (flightFare.getRefundType() != null) {
      ((TextView) view.findViewById(FlightResources.Id.tv_booking_refund_type))
          .setText(flightFare.getRefundType().getName());
    }

    // A null or zero total shows as the currency symbol followed by 0. A total of 5400 shows as
    // the symbol followed by 5400.
    int totalFare = 0;
    if (flightFare.getTotalFare() != null && flightFare.getTotalFare() != 0) {
      totalFare = flightFare.getTotalFare();
    }

    ((TextView) view.findViewById(FlightResources.Id.tv_booking_total_cost)).setText(
        this.currencyFormatter.getDefaultCurrencySymbol() + totalFare);

    mobileField = (EditText) view.findViewById(FlightResources.Id.et_contact_mobile_no);

    /**
     * If coupon is successfully applied and contact information is edited,
     * it will reset the coupon fields to its initial state
     */
    mobileField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        //Not used
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Any edit resets an applied coupon, because the applied coupon was checked against these
        // contact details.
        if (appliedCouponCode != null) {

          // resetCouponField sets appliedCouponCode to null, so later keystrokes skip this block
          // until another coupon is applied.
          Toast.makeText(getActivity(), getString(FlightResources.Strings.ifl_error_contact_details_edited),
              Toast.LENGTH_LONG).show();
          resetCouponField();
          clearCouponSelections();
          showCoupons(false);
          // A successful apply disables the coupon field, so the field has to be enabled again
          // here for a new code.
          couponField.setEnabled(true);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
        //Not used
      }
    });
    // The ISD code is picked from a dialog rather than typed; tapping the field opens the country
    // list.
    isdCodeField = (EditText) view.findViewById(FlightResources.Id.et_isd_code);
    isdCodeField.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CountriesDialogFragment dialogFragment = CountriesDialogFragment.newInstance();
        dialogFragment.setListener(new CountriesDialogFragment.CountrySelectedListener() {

          @Override
          public void onCountrySelected(Country country) {
            // setCountry updates both the shown "+code" text and the country field used in
            // requests.
            setCountry(country);
          }
        });
        dialogFragment.show(getActivity().getSupportFragmentManager(),
            CountriesDialogFragment.CANONICAL_NAME);
      }
    });

    emailField = (EditText) view.findViewById(FlightResources.Id.et_contact_email);
    /**
     * If coupon is successfully applied and contact information is edited,
     * it will reset the coupon fields to its initial state
     */
    emailField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Not used
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Mirrors the mobile watcher: an edit to either contact field voids an applied coupon,
        // because the server checked the coupon against both.
        if (appliedCouponCode != null) {

          Toast.makeText(getActivity(), getString(FlightResources.Strings.ifl_error_contact_details_edited),
              Toast.LENGTH_LONG).show();
          resetCouponField();
          clearCouponSelections();
          showCoupons(false);
          couponField.setEnabled(true);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Not used
      }
    });

    // Prefill from the signed-in profile. No coupon is applied yet, so this never triggers the
    // reset in the watchers.
    if (StringUtils.isNotNullOrEmpty(
        AccessTokenManager.getInstance(getActivity()).getUserProfile().getMobile())) {
      // AccessTokenManager is asked for the profile again for each field, and getMobile and
      // getEmail are called on the result directly.
      mobileField
          .setText(AccessTokenManager.getInstance(getActivity()).getUserProfile().getMobile());
    }
    if (StringUtils.isNotNullOrEmpty(
        AccessTokenManager.getInstance(getActivity()).getUserProfile().getEmail())) {

      emailField.setText(
          AccessTokenManager.getInstance(getActivity()).getUserProfile().getEmail());
    }

    TextView providerPhone = (TextView) view.findViewById(FlightResources.Id.tv_provider_ph_no);
    // With a provider phone number, the text shows it and a tap dials it; otherwise the provider
    // name is shown with no click action.
    if (StringUtils.isNotNullOrEmpty(flightFare.getProvider().getPhoneNo())) {
      providerPhone.setText(flightFare.getProvider().getPhoneNo());
      providerPhone.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          CommonUtils.dialNumber(getActivity(), flightFare.getProvider().getPhoneNo());
        }
      });
    } else {
      providerPhone.setText(flightFare.getProvider().getName());
    }
    ImageView providerLogo = (ImageView) view.findViewById(FlightResources.Id.iv_provider_logo);
    // Picasso loads the provider logo asynchronously into the image view, using a URL built from
    // the provider id.
    Picasso.with(getActivity()).load(
        FlightUrlBuilder.buildProviderLogoUrl(getActivity(), flightFare.getProvider().getId()))
        .into(providerLogo);

    // Tapping the total-cost row opens the fare breakup dialog.
    View viewFareBreakup = view.findViewById(FlightResources.Id.ll_booking_total_cost_container);
    viewFareBreakup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showFareBreakup();
      }
    });
    view.findViewById(FlightResources.Id.btn_pay_securely).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passenger and contact validation comes first, so its toast takes precedence over the
        // no-network toast. The booking starts only when both checks pass.
        if (validatePassengerSelection()) {
          if (!NetworkConfig.isNetworkConnected(getActivity())) {
            CommonUtils.showNoInternetToast(getActivity());
          } else {
            startPayment();
          }
        }
      }
    });

    // The coupon list is requested once, as soon as the view is built.
    loadCoupons();
    applyCouponButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // An empty or blank code makes the apply button do nothing.
        if (StringUtils.isNotNullOrEmpty(couponField.getText().toString().trim())) {
          // The apply request sends the phone and email, so both must pass validation first. On
          // failure any radio selection is cleared and the rows are redrawn.
          if (!isValidMobile(mobileField.getText().toString().trim())) {
            Toast.makeText(getContext(),
                getString(FlightResources.Strings.ifl_error_empty_mobile_number), Toast.LENGTH_LONG)
                .show();

            clearCouponSelections();

            // false keeps the list at its current height; only the first load collapses it to
            // three rows.
            showCoupons(false);

            return;
          } else if (!isValidEmail(emailField.getText().toString().trim())) {
            Toast.makeText(getContext(), getString(FlightResources.Strings.ifl_error_empty_email),
                Toast.LENGTH_LONG).show();

            clearCouponSelections();

            showCoupons(false);

            return;
          }

          // applyCoupon starts the request asynchronously, and autoSelectCoupon then marks the
          // matching radio straight away. If the server returns errors, the result handler clears
          // the selection again.
          applyCoupon();
          autoSelectCoupon();
        }
      }
    });
    // The clear icon appears only after a successful apply. It undoes the whole applied state and
    // makes the field editable again.
    clearCouponIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        resetCouponField();
        clearCouponSelections();
        showCoupons(false);
        couponField.setEnabled(true);
      }
    });
  }

  /**
   * Adds one dialog-mode spinner and one divider per traveller, in the order adults, children,
   * infants. The three loops differ only in tag prefix and source list. The tag is both the map
   * key and the prefix that refreshPaxSpinners uses to pick the source list, so the two must
   * match.
   */
  private void initPaxSpinners(View parent) {
    LinearLayout paxSpinnerContainer =
        (LinearLayout) parent.findViewById(FlightResources.Id.ll_pax_spinner_container);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    // A single params object, with a 10dp end margin, is shared by every spinner added below.
    MarginLayoutParamsCompat.setMarginEnd(params, CommonUtils.dpToPx(parent.getContext(), 10));
    for (int i = 0; i < searchRequest.getAdultCount(); i++) {
      Spinner paxSpinner = new Spinner(getActivity(), Spinner.MODE_DIALOG);
      String tag = "Adult " + (i + 1);
      // Each spinner gets its own list from cloneList. Item 0 is then renamed to the tag, so the
      // placeholder reads "Adult 1", "Adult 2" and so on.
      List<EntityBase> profiles = CommonUtils.cloneList(adultProfiles);
      ((LabeledFlag) profiles.get(0)).setName(tag);
      PassengerDropdownAdapter adapter = new PassengerDropdownAdapter(getActivity(),
          FlightResources.Layout.ifl_flight_pax_dropdown_row, profiles);
      paxSpinner.setAdapter(adapter);
      paxSpinner.setTag(tag);
      paxSpinners.put(tag, paxSpinner);
      // The listener captures this adapter and spinner, so each dropdown handles its own
      // selections.
      paxSpinner.setOnItemSelectedListener(createPaxSpinnerListener(adapter, paxSpinner));
      paxSpinner.setLayoutParams(params);
      paxSpinnerContainer.addView(paxSpinner);

      /* A divider between the dropdowns in the UI */
      View divider = new View(getActivity());
      // Dividers are one pixel high and inset by 55dp at the start.
      LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, 1);
      MarginLayoutParamsCompat.setMarginStart(dividerParams, CommonUtils.dpToPx(getActivity(), 55));
      divider.setLayoutParams(dividerParams);
      divider.setBackgroundColor(getResources().getColor(FlightResources.Color.ifl_gray_medium_light));
      paxSpinnerContainer.addView(divider);
      // Position 0 is the label placeholder. validatePassengerSelection rejects it until a profile
      // is chosen.
      paxSelectedPositions.put(tag, 0);
    }
    // Same construction as the adult loop, with "Child " tags and the child profile list.
    for (int i = 0; i < searchRequest.getChildCount(); i++) {
      Spinner paxSpinner = new Spinner(getActivity(), Spinner.MODE_DIALOG);
      String tag = "Child " + (i + 1);
      List<EntityBase> profiles = CommonUtils.cloneList(childProfiles);
      ((LabeledFlag) profiles.get(0)).setName(tag);
      PassengerDropdownAdapter adapter = new PassengerDropdownAdapter(getActivity(),
          FlightResources.Layout.ifl_flight_pax_dropdown_row, profiles);
      paxSpinner.setAdapter(adapter);
      paxSpinner.setTag(tag);
      paxSpinners.put(tag, paxSpinner);
      paxSpinner.setOnItemSelectedListener(createPaxSpinnerListener(adapter, paxSpinner));
      paxSpinner.setLayoutParams(params);
      paxSpinnerContainer.addView(paxSpinner);
      /* A divider between the dropdowns in the UI */
      View divider = new View(getActivity());
      LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, 1);
      MarginLayoutParamsCompat.setMarginStart(dividerParams, CommonUtils.dpToPx(getActivity(), 55));
      divider.setLayoutParams(dividerParams);
      divider.setBackgroundColor(getResources().getColor(FlightResources.Color.ifl_gray_medium_light));
      paxSpinnerContainer.addView(divider);
      paxSelectedPositions.put(tag, 0);
    }
    // Same construction as the adult loop, with "Infant " tags and the infant profile list.
    for (int i = 0; i < searchRequest.getInfantCount(); i++) {
      Spinner paxSpinner = new Spinner(getActivity(), Spinner.MODE_DIALOG);
      String tag = "Infant " + (i + 1);
      List<EntityBase> profiles = CommonUtils.cloneList(infantProfiles);
      ((LabeledFlag) profiles.get(0)).setName(tag);
      PassengerDropdownAdapter adapter = new PassengerDropdownAdapter(getActivity(),
          FlightResources.Layout.ifl_flight_pax_dropdown_row, profiles);
      paxSpinner.setAdapter(adapter);
      paxSpinner.setTag(tag);
      paxSpinners.put(tag, paxSpinner);
      paxSpinner.setOnItemSelectedListener(createPaxSpinnerListener(adapter, paxSpinner));
      paxSpinner.setLayoutParams(params);
      paxSpinnerContainer.addView(paxSpinner);
      /* A divider between the dropdowns in the UI */
      View divider = new View(getActivity());
      LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, 1);
      MarginLayoutParamsCompat.setMarginStart(dividerParams, CommonUtils.dpToPx(getActivity(), 55));
      divider.setLayoutParams(dividerParams);
      divider.setBackgroundColor(getResources().getColor(FlightResources.Color.ifl_gray_medium_light));
      paxSpinnerContainer.addView(divider);
      paxSelectedPositions.put(tag, 0);
    }
  }

  /**
   * Builds the selection listener for one spinner. Picking a stored profile either opens
   * AddFlightPaxFragment, when extra fields are required, or just refreshes the other dropdowns.
   * Picking a LabeledFlag that is not enabled opens a blank add-passenger form, and the enabled
   * placeholder only refreshes. Whenever the form opens, the spinner falls back to position 0; the
   * form's save callback later reloads the profiles and selects the saved passenger.
   */
  private AdapterView.OnItemSelectedListener createPaxSpinnerListener(
      final PassengerDropdownAdapter adapter, final Spinner spinner) {
    return new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The stored Integer is unboxed for the comparison. Every tag is put at position 0 when
        // its spinner is built, so the lookup has a value.
        if (paxSelectedPositions.get(spinner.getTag()) != position) {
          if (!changedPaxSpinnerTags.contains(spinner.getTag())) {
            // Once the tag is recorded, refreshPaxSpinners keeps this spinner's stored position in
            // step with its selection.
            changedPaxSpinnerTags.add((String) spinner.getTag());
          }
          if (adapter.getItem(position) instanceof PassengerProfile) {
            PassengerProfile profile = (PassengerProfile) adapter.getItem(position);
            // The form opens when the visibility map for this traveller type sets any field other
            // than title, firstName, lastName or dob to YES.
            if (shouldShowPaxForm(profile)) {
              // The request carries the profile to complete, this fragment's tag, the placeholder
              // label (for example "Adult 2"), the departure date, the visibility map and the
              // airlines string.
              AddFlightPaxFragment fragment = AddFlightPaxFragment.newInstance(
                  new AddFlightPaxFragment.Request(profile, TAG,
                      ((LabeledFlag) adapter.getItem(0)).getName(),
                      searchRequest.getDepartDate(), controlVisibilityMap, airlines));
              fragment.setPaxSavedListener(new AddFlightPaxFragment.PaxSavedListener() {
                @Override
                public void onPaxSaved(PassengerProfile profile) {
                  // Reloads the profile lists from the database so that the edited passenger is
                  // present when the adapters are rebuilt.
                  loadPassengerProfiles();
                  // Finds the first adapter position holding a PassengerProfile with the saved id.
                  // If there is no match, the loop ends with position equal to getCount().
                  int position;
                  for (position = 0; position < adapter.getCount()
                      && (!(adapter.getItem(position) instanceof PassengerProfile)
                      || ((PassengerProfile) adapter.getItem(position)).getId() != profile.getId());
                      position++) {
                  }
                  // The stored position is written before setSelection, so the onItemSelected that
                  // follows sees an equal position and returns early.
                  paxSelectedPositions.put((String) spinner.getTag(), position);
                  spinner.setSelection(position, false);
                  refreshPaxSpinners();
                }
              });
              // The form is added over fl_content on the back stack, so going back returns to this
              // screen.
              getFragmentManager().beginTransaction()
                  .addToBackStack(null)
                  .add(FlightResources.Id.fl_content, fragment, AddFlightPaxFragment.CANONICAL_NAME)
                  .commit();
              // Reset the dropdown to its label until the passenger is saved.
              paxSelectedPositions.put((String) spinner.getTag(), 0);
              // Uses the same stored-position-first order as the save callback, so this reset does
              // not re-enter the listener logic.
              spinner.setSelection(0, false);
            } else {
              // No extra fields are needed; refreshing removes this passenger from the other
              // dropdowns and brings back whichever one was held here before.
              refreshPaxSpinners();
            }
          } else if (adapter.getItem(position) instanceof LabeledFlag) {
            // A LabeledFlag that is not enabled is the add-new entry. Choosing it opens a blank
            // form, since the request carries a null profile.
            if (!((LabeledFlag) adapter.getItem(position)).isEnabled()) {
              AddFlightPaxFragment fragment = AddFlightPaxFragment.newInstance(
                  new AddFlightPaxFragment.Request(null, TAG,
                      ((LabeledFlag) adapter.getItem(0)).getName(),
                      searchRequest.getDepartDate(), controlVisibilityMap, airlines));
              fragment.setPaxSavedListener(new AddFlightPaxFragment.PaxSavedListener() {
                @Override
                public void onPaxSaved(PassengerProfile profile) {
                  // Here the lists are reloaded and the adapters rebuilt before the search, so a
                  // newly created passenger can be found in this adapter.
                  loadPassengerProfiles();
                  refreshPaxSpinners();
                  adapter.notifyDataSetChanged();
                  int position;
                  for (position = 0; position < adapter.getCount()
                      && (!(adapter.getItem(position) instanceof PassengerProfile)
                      || ((PassengerProfile) adapter.getItem(position)).getId() != profile.getId());
                      position++) {
                  }
                  paxSelectedPositions.put((String) spinner.getTag(), position);
                  spinner.setSelection(position, false);
                }
              });
              getFragmentManager().beginTransaction()
                  .addToBackStack(null)
                  .add(FlightResources.Id.fl_content, fragment, AddFlightPaxFragment.CANONICAL_NAME)
                  .commit();
              // Reset the dropdown to its label until the passenger is saved.
              paxSelectedPositions.put((String) spinner.getTag(), 0);
              spinner.setSelection(0, false);
            } else {
              // The enabled placeholder was chosen. Refreshing returns the passenger previously
              // held here to the other dropdowns.
              refreshPaxSpinners();
            }
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    };
  }

  /**
   * Rebuilds the adult, child and infant lists. Each starts with an enabled LabeledFlag, the
   * placeholder later renamed per spinner, followed by a second LabeledFlag left in its default
   * state. After these come the stored profiles whose traveller type matches case-insensitively
   * and whose date of birth passes CommonUtils.isAgeValid for that type against the departure
   * date. A profile that fails the age check, or has another type, appears in no list.
   */
  void loadPassengerProfiles() {
    adultProfiles.clear();
    childProfiles.clear();
    infantProfiles.clear();
    LabeledFlag select = new LabeledFlag();
    select.setEnabled(true);
    adultProfiles.add(select);
    adultProfiles.add(new LabeledFlag());
    select = new LabeledFlag();
    select.setEnabled(true);
    childProfiles.add(select);
    childProfiles.add(new LabeledFlag());
    select = new LabeledFlag();
    select.setEnabled(true);
    infantProfiles.add(select);
    infantProfiles.add(new LabeledFlag());
    // The stored profiles are cast to PassengerProfile below, so every loaded entry is expected to
    // be one.
    List<EntityBase> profiles = new ArrayList<EntityBase>(TravelDatabaseHelper.loadProfiles(getActivity()));
    for (EntityBase profile : profiles) {
      if (PassengerProfile.TravellerType.ADULT.name()
          .equalsIgnoreCase(((PassengerProfile) profile).getTravellerType())) {
        if (CommonUtils.isAgeValid(PassengerProfile.TravellerType.ADULT.name(),
            ((PassengerProfile) profile).getDob(), searchRequest.getDepartDate())) {
          adultProfiles.add(profile);
        }
      } else if (PassengerProfile.TravellerType.CHILD.name()
          .equalsIgnoreCase(((PassengerProfile) profile).getTravellerType())) {
        if (CommonUtils.isAgeValid(PassengerProfile.TravellerType.CHILD.name(),
            ((PassengerProfile) profile).getDob(), searchRequest.getDepartDate())) {
          childProfiles.add(profile);
        }
      } else if (PassengerProfile.TravellerType.INFANT.name()
          .equalsIgnoreCase(((PassengerProfile) profile).getTravellerType())) {
        if (CommonUtils.isAgeValid(PassengerProfile.TravellerType.INFANT.name(),
            ((PassengerProfile) profile).getDob(), searchRequest.getDepartDate())) {
          infantProfiles.add(profile);
        }
      }
    }
  }

  /**
   * For each spinner in map order: remember its selection, refill its adapter from a fresh clone
   * of the matching list, and rename item 0 to the tag. Then remove every profile selected in
   * another spinner that is not on a placeholder, and reselect the remembered item. For example,
   * if Adult 1 holds profile P, then P is missing from Adult 2's list after the refresh. Spinners
   * handled earlier read the selections of later spinners before those spinners are rebuilt.
   */
  void refreshPaxSpinners() {
    for (String tag : paxSpinners.keySet()) {
      Spinner spinner = paxSpinners.get(tag);
      PassengerDropdownAdapter adapter = (PassengerDropdownAdapter) spinner.getAdapter();
      // Captured before clear(), which empties the adapter that getSelectedItem reads from.
      EntityBase selectedProfile = (EntityBase) spinner.getSelectedItem();
      adapter.clear();

      if (tag.startsWith("Adult ")) {
        adapter.addAll(CommonUtils.cloneList(adultProfiles));
      } else if (tag.startsWith("Child ")) {
        adapter.addAll(CommonUtils.cloneList(childProfiles));
      } else if (tag.startsWith("Infant ")) {
        adapter.addAll(CommonUtils.cloneList(infantProfiles));
      }
      ((LabeledFlag) adapter.getItem(0)).setName((String) spinner.getTag());
      for (Spinner otherSpinner : paxSpinners.values()) {
        if (!((String) otherSpinner.getTag()).equalsIgnoreCase((String) spinner.getTag())
            && !(otherSpinner.getSelectedItem() instanceof LabeledFlag)) {
          adapter.removePassenger((EntityBase) otherSpinner.getSelectedItem());
        }
      }

      int selectedPos = adapter.getPosition(selectedProfile);
      /* Save the current positions so we can revert to that later if required */
      if (changedPaxSpinnerTags.contains(spinner.getTag())) {
        // Spinners the user never touched keep their stored position of 0.
        paxSelectedPositions.put((String) spinner.getTag(), selectedPos);
      }
      spinner.setSelection(selectedPos, false);
    }
  }

  /**
   * Checks run in this order: every spinner must hold a profile rather than a LabeledFlag, then
   * the mobile number, then the email. The first failure shows its toast and returns false.
   */
  private boolean validatePassengerSelection() {
    for (Spinner spinner : paxSpinners.values()) {
      if (spinner.getSelectedItem() instanceof LabeledFlag) {
        Toast.makeText(getActivity(), getResources().getString(FlightResources.Strings.ifl_error_unselected_spinner),
            Toast.LENGTH_LONG).show();
        return false;
      }
    }

    if (!isValidMobile(mobileField.getText().toString().trim())) {
      Toast.makeText(getActivity(), getResources().getString(FlightResources.Strings.ifl_error_empty_mobile_number),
          Toast.LENGTH_LONG).show();
      return false;
    }

    if (!isValidEmail(emailField.getText().toString().trim())) {
      Toast.makeText(getActivity(), getResources().getString(FlightResources.Strings.ifl_error_empty_email),
          Toast.LENGTH_LONG).show();
      return false;
    }
    return true;
  }

  private boolean isValidEmail(String email) {
    if (StringUtils.isNullOrEmpty(email)) {
      return false;
    }
    String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    Pattern pattern = Pattern.compile(EMAIL_REGEX);
    java.util.regex.Matcher matcher = pattern.matcher(email);
    return matcher.matches();
  }

  /**
   * Accepts only 10 to 30 digits, with no plus sign, spaces or dashes; the ISD code is kept
   * separately in country. For example, "9876543210" passes and "98765 43210" fails. Callers trim
   * the text before passing it.
   */
  private boolean isValidMobile(String mobile) {
    if (StringUtils.isNullOrEmpty(mobile)) {
      return false;
    }
    String MOBILE_REGEX = "^[0-9]{10,30}$";
    Pattern pattern = Pattern.compile(MOBILE_REGEX);
    java.util.regex.Matcher matcher = pattern.matcher(mobile);
    return matcher.matches();
  }

  /**
   * Returns false when there is no visibility map. Otherwise it looks up the entry for the
   * lower-cased traveller type, for example "adult", and returns true as soon as a field outside
   * title, firstName, lastName and dob has the value YES, ignoring case.
   */
  private boolean shouldShowPaxForm(PassengerProfile mProfile) {
    if (controlVisibilityMap != null) {
      HashMap<String, String> visibilityConfig =
          controlVisibilityMap.get(mProfile.getTravellerType().toLowerCase());
      for (String key : visibilityConfig.keySet()) {
        String val = visibilityConfig.get(key);
        if (!key.equalsIgnoreCase("title") && !key.equalsIgnoreCase("firstName") && !key
            .equalsIgnoreCase("lastName") && !key.equalsIgnoreCase("dob")) {
          if (val.equalsIgnoreCase("YES")) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Shows a bottom-anchored, full-width dialog with the passenger summary, refund type, base fare,
   * taxes plus fees, discount and total. Zero or missing amounts show as "-", except the total,
   * which shows 0.
   */
  private void showFareBreakup() {
    Dialog dialog = new Dialog(getActivity(), FlightResources.Style.DialogSlideAnim);
    dialog.setContentView(FlightResources.Layout.ifl_flight_booking_fare_breakup_dialog_layout);
    StringBuilder paxes = new StringBuilder();
    if (searchRequest.getAdultCount() > 0) {
      paxes.append(searchRequest.getAdultCount());
      // The ChoiceFormat limits {0, 1, just above 1} pick the plural for 0, the singular for
      // exactly 1 and the plural above 1. So 2 adults render as "2" plus the adults string, and 1
      // adult as "1" plus the adult string.
      paxes.append(" ").append(
          new ChoiceFormat(new double[] { 0, 1, ChoiceFormat.nextDouble(1) }, new String[] {
              getString(FlightResources.Strings.ifl_adults),
              getString(FlightResources.Strings.ifl_adult),
              getString(FlightResources.Strings.ifl_adults) }).format(searchRequest.getAdultCount()));
    }
    if (searchRequest.getChildCount() > 0) {
      // Children and infants are joined with ", ". For example, 2 adults and 1 child give the
      // adults text, then ", 1" and the child string.
      paxes.append(", ").append(searchRequest.getChildCount());
      paxes.append(" ").append(new ChoiceFormat(
          new double[] { 0, 1, ChoiceFormat.nextDouble(1) }, new String[] {
          getString(FlightResources.Strings.ifl_children),
          getString(FlightResources.Strings.ifl_child),
          getString(FlightResources.Strings.ifl_children) }).format(searchRequest.getChildCount()));
    }
    if (searchRequest.getInfantCount() > 0) {
      paxes.append(", ").append(searchRequest.getInfantCount());
      paxes.append(" ").append(new ChoiceFormat(
          new double[] { 0, 1, ChoiceFormat.nextDouble(1) }, new String[] {
          getString(FlightResources.Strings.ifl_infants),
          getString(FlightResources.Strings.ifl_infant),
          getString(FlightResources.Strings.ifl_infants) }).format(searchRequest.getInfantCount()));
    }
    ((TextView) dialog.findViewById(FlightResources.Id.tv_ixibook_detail_pax)).setText(paxes.toString());
    if (flightFare.getRefundType() != null) {
      ((TextView) dialog.findViewById(FlightResources.Id.tv_refund_type)).setText(flightFare.getRefundType().getName());
    }
    TextView baseFareView = (TextView) dialog.findViewById(FlightResources.Id.tv_booking_base_fare);
    if (flightFare.getBase() != null && flightFare.getBase() != 0) {
      baseFareView.setText(
          this.currencyFormatter.getDefaultCurrencySymbol() + flightFare.getBase());
    } else {
      baseFareView.setText("-");
    }

    TextView taxesView = (TextView) dialog.findViewById(FlightResources.Id.tv_booking_taxes_n_fees);
    // Missing taxes or fees count as 0 and the two are summed. For example, taxes 500 and fee 100
    // show as the currency symbol followed by 600.
    Integer taxesAndFees = (flightFare.getTaxes() == null ? 0 : flightFare.getTaxes()) + (flightFare.getFee() == null ? 0 : flightFare.getFee());
    if (taxesAndFees != null && taxesAndFees != 0) {
      taxesView.setText(
          this.currencyFormatter.getDefaultCurrencySymbol() + taxesAndFees);
    } else {
      taxesView.setText("-");
    }

    TextView discountView = (TextView) dialog.findViewById(FlightResources.Id.tv_booking_discount);
    if (flightFare.getDiscount() != null && flightFare.getDiscount() != 0) {
      discountView.setText(
          this.currencyFormatter.getDefaultCurrencySymbol() + flightFare.getDiscount());
    } else {
      discountView.setText("-");
    }

    // Uses the same rule as the main screen's total: null or zero shows as 0.
    int totalFare = 0;
    if (flightFare.getTotalFare() != null && flightFare.getTotalFare() != 0) {
      totalFare = flightFare.getTotalFare();
    }

    ((TextView) dialog.findViewById(FlightResources.Id.tv_total_fare)).setText(
        this.currencyFormatter.getDefaultCurrencySymbol() + totalFare);
    // Touching outside closes the dialog. The window is pinned to the bottom and stretched to full
    // width.
    dialog.setCanceledOnTouchOutside(true);
    dialog.getWindow().setGravity(Gravity.BOTTOM);
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.show();
  }

  /**
   * Updates the shown "+code" text and the country whose ISD code goes into the coupon and booking
   * requests.
   */
  private void setCountry(Country country) {
    isdCodeField.setText("+" + country.getIsdCode());
    this.country = country;
  }

  /**
   * Creates the booking; on success {@link FlightBookingPaymentWebViewActivity} is opened.
   */
  private void startPayment() {
    // The progress dialog stays up until handleBookingResponse dismisses it. The request, fare and
    // result go through the bundle, while the selected passengers and contact fields are read
    // directly when the loader is created.
    progressDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
    Bundle args = new Bundle();
    args.putSerializable("KEY_FLIGHT_SEARCH_REQ", searchRequest);
    args.putSerializable("KEY_FLIGHT_FARE", flightFare);
    args.putSerializable("KEY_FLIGHT_RESULT", flightResult);
    getLoaderManager().restartLoader(PAYMENT_LOADER_ID, args, paymentLoaderCallbacks).forceLoad();
  }

  /**
   * Creates the booking itinerary and opens the payment page.
   */
  LoaderManager.LoaderCallbacks<JSONObject> paymentLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<JSONObject>() {

        // Builds the booking parameters. The flights list has one entry, the outbound flights, for
        // a FlightResult; any other result is cast to ReturnFlightResult and adds its inbound
        // flights second.
        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
          FlightSearchRequest searchRequest =
              (FlightSearchRequest) args.getSerializable("KEY_FLIGHT_SEARCH_REQ");
          IFlightFare fare = (IFlightFare) args.getSerializable("KEY_FLIGHT_FARE");
          IFlightResult flightResult =
              (IFlightResult) args.getSerializable("KEY_FLIGHT_RESULT");
          List flights = new ArrayList<>(2);
          if (flightResult instanceof FlightResult) {
            flights.add(flightResult.getFlightCombination().getFlights());
          } else {
            flights.add(flightResult.getFlightCombination().getFlights());
            flights.add(((ReturnFlightResult) flightResult).getInboundFlightCombination().getFlights());
          }
          // validatePassengerSelection has already ensured that every spinner holds a
          // PassengerProfile, so the casts here match that check. The list follows the spinner map
          // order.
          List<PassengerProfile> paxList = new ArrayList<>();
          for (Spinner paxSpinner : paxSpinners.values()) {
            paxList.add((PassengerProfile) paxSpinner.getSelectedItem());
          }
          // The phone is the ISD code followed by the trimmed number, for example 91 and
          // "9876543210" give "919876543210". appliedCouponCode is null when no coupon was
          // applied.
          FlightBookingLoader.Params params = new FlightBookingLoader.Params(searchRequest, fare, flights,
              paxList, country.getIsdCode() + mobileField.getText().toString().trim(),
              emailField.getText().toString().trim(), appliedCouponCode);
          return new FlightBookingLoader(getActivity(), params);
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
          handleBookingResponse(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {

        }

        // Dismisses the progress dialog first. A null response shows the generic itinerary error
        // naming the provider. A "data" object either raises the status-5335 dialog or goes
        // straight to payment. An "errors" object shows its message, and anything else, including
        // a thrown exception, shows the generic error.
        public void handleBookingResponse(Loader<JSONObject> loader, final JSONObject response) {
          progressDialog.dismiss();
          if (response == null) {
            Toast.makeText(getActivity(), getResources()
                    .getString(FlightResources.Strings.ifl_error_itinerary_creation,
                        flightFare.getProvider().getName()), Toast.LENGTH_LONG).show();
          } else {
            try {

              if (JsonUtils.hasValue(response, "data")) {
                final JSONObject data = JsonUtils.optJSONObject(response, "data");
                // For status code 5335 the message quotes currentFare and changedFare from the
                // data, plus couponAppliedMsg when present. The user can continue to payment with
                // the same data or search again.
                if (JsonUtils.hasValue(data, "statusCode") && JsonUtils
                    .optInt(data, "statusCode") == 5335) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                  StringBuilder message = new StringBuilder(
                      "The fare of the flight you were trying to book has changed from ");
                  message.append(
                      CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + JsonUtils
                          .optInt(data, "currentFare"));
                  message.append(" to ").append(
                      CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + JsonUtils
                          .optInt(data, "changedFare"));
                  if (JsonUtils.hasValue(data, "couponAppliedMsg")) {
                    message.append("\n\n").append(JsonUtils.optString(data, "couponAppliedMsg"));
                  }
                  builder.setMessage(message.toString())
                      .setTitle(getString(FlightResources.Strings.ifl_error_itinerary_title))
                      .setCancelable(true)
                      .setPositiveButton("Continue anyway", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                          if (dialogInterface != null) {
                            dialogInterface.dismiss();
                          }
                          if (NetworkConfig.isNetworkConnected(getActivity())) {
                            redirectToPayment(data);
                          } else {
                            CommonUtils.showNoInternetToast(getActivity());
                          }
                        }
                      })
                      .setNeutralButton("Search again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          try {
                            if (dialog != null) {
                              dialog.dismiss();
                            }
                            if (NetworkConfig.isNetworkConnected(getActivity())) {
                              // Search again restarts the results screen with the same request,
                              // clears the activities above it and finishes this one.
                              Intent intent = new Intent(getActivity(), FlightResultActivity.class);
                              intent.putExtra("KEY_SEARCH_REQUEST", searchRequest);
                              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                              startActivity(intent);
                              getActivity().finish();
                            } else {
                              CommonUtils.showNoInternetToast(getActivity());
                            }
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                        }
                      });
                  builder.create().show();
                } else {
                  redirectToPayment(data);
                }
              } else if (response.has("errors")) {
                // getJSONObject and getString throw when their keys are absent, and the catch
                // below then shows the generic error.
                Toast.makeText(getActivity(), response.getJSONObject("errors").getString("message"),
                    Toast.LENGTH_LONG).show();
              } else {
                Toast.makeText(getActivity(), getActivity()
                    .getString(FlightResources.Strings.ifl_error_itinerary_creation,
                        flightFare.getProvider().getName()), Toast.LENGTH_LONG).show();
              }
            } catch (Exception e) {
              Toast.makeText(getActivity(), getActivity()
                  .getString(FlightResources.Strings.ifl_error_itinerary_creation,
                      flightFare.getProvider().getName()), Toast.LENGTH_LONG).show();
              e.printStackTrace();
            }
          }
        }

        // Builds the payment URL by appending "?RETURN_URL=" and the form-encoded returnUrl when
        // one is present; for example "a/b c" is encoded as "a%2Fb+c". It notifies the SDK
        // session, when there is one, before opening the payment web view.
        private void redirectToPayment(JSONObject data) {

          String paymentLink = JsonUtils.optString(data, "paymentLink");
          try {
            if (StringUtils.isNotNullOrEmpty(JsonUtils.optString(data, "returnUrl"))) {
              paymentLink +=
                  "?RETURN_URL=" + URLEncoder.encode(JsonUtils.optString(data, "returnUrl"), "utf-8");
            }
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }

          if (FlightSdk.getInstance().getSession() != null && getActivity() != null) {
            FlightSdk.getInstance().getSession()
                .openBookingFlow(getActivity(), searchRequest, flightFare);
          }
          // The intent carries the final link, and also the payment arguments holding the contact
          // details and applied coupon code, plus the fare, response and result as separate
          // extras.
          Intent intent = new Intent(getActivity(), FlightBookingPaymentWebViewActivity.class);
          intent.putExtra("KEY_URL", paymentLink);
          intent.putExtra("KEY_FLIGHT_PAYMENT_ARGUMENTS", new FlightPaymentArguments(searchResponse, flightResult,
              flightFare, mobileField.getText().toString().trim(), emailField.getText().toString().trim(),
              appliedCouponCode, paymentLink));
          intent.putExtra("KEY_FLIGHT_FARE", flightFare);
          intent.putExtra("KEY_FLIGHT_SEARCH_RESPONSE", searchResponse);
          intent.putExtra("KEY_FLIGHT_RESULT", flightResult);
          startActivity(intent);
        }
      };

  /**
   * Only the fare travels in the bundle; the contact details are read when the loader is created.
   */
  private void loadCoupons() {
    Bundle args = new Bundle();
    args.putSerializable("KEY_FLIGHT_FARE", flightFare);
    getLoaderManager().restartLoader(FETCH_COUPONS_LOADER_ID, args, couponLoaderCallbacks).forceLoad();
  }

  LoaderManager.LoaderCallbacks<List<Coupon>> couponLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<List<Coupon>>() {
        @Override
        public void onLoadFinished(Loader<List<Coupon>> loader, List<Coupon> data) {
          handleCouponsLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<List<Coupon>> loader) {

        }

        // Shows the coupon progress bar and hides the list. Phone and email are sent only when
        // valid, otherwise as null; for example, a mobile entry of "12345" sends no phone.
        @Override
        public Loader<List<Coupon>> onCreateLoader(int id, Bundle args) {
          couponProgress.setVisibility(View.VISIBLE);
          couponListLayout.setVisibility(View.GONE);
          IFlightFare fare = (IFlightFare) args.getSerializable("KEY_FLIGHT_FARE");
          String phone = null;
          String email = null;
          if (isValidMobile(mobileField.getText().toString().trim())) {
            phone = country.getIsdCode() + mobileField.getText().toString().trim();
          }
          if (isValidEmail(emailField.getText().toString().trim())) {
            email = emailField.getText().toString().trim();
          }
          CouponListLoader.Params params = new CouponListLoader.Params(fare.getKey(),
              fare.getProvider().getId(), "flight", fare.getTotalFare(), email, phone);
          return new CouponListLoader(getActivity(), params);
        }

        // An empty result keeps the earlier coupon list, which is null on first load, so the list
        // area becomes visible with nothing added. showCoupons(true) runs before couponAutoApplied
        // is set to false, so that first drawing sees the flag's earlier value.
        public void handleCouponsLoaded(Loader<List<Coupon>> loader, List<Coupon> coupons) {
          couponProgress.setVisibility(View.GONE);
          couponListLayout.setVisibility(View.VISIBLE);
          if (!coupons.isEmpty()) {
            FlightBookingFragment.this.coupons = coupons;
            showCoupons(true);
            couponAutoApplied = false;
          }
        }
      };

  /**
   * Rebuilds every coupon row from the coupons list, so the radio states follow each Coupon's
   * selected flag. Only the first load passes true, which collapses a list of more than three
   * coupons to the height of its first three rows and tags it as collapsed.
   */
  private void showCoupons(boolean isInitial) {
    if (coupons != null && !coupons.isEmpty()) {

      couponListLayout.removeAllViews();

      for (int i = 0; i < coupons.size(); i++) {

        final Coupon coupon2 = coupons.get(i);
        View couponView = LayoutInflater.from(getActivity())
            .inflate(FlightResources.Layout.ifl_item_booking_coupon, null);
        TextView couponCodeView = (TextView) couponView.findViewById(FlightResources.Id.tv_coupon_code);
        TextView couponDescription =
            (TextView) couponView.findViewById(FlightResources.Id.tv_coupon_description);
        final RadioButton couponSelectButton =
            (RadioButton) couponView.findViewById(FlightResources.Id.rb_coupon_selection);
        couponSelectButton.setTag(coupon2);
        couponCodeView.setText(coupon2.getCouponCode());
        final String description;
        // A "T&C" anchor is added only when the coupon has terms text. onUrlClicked ignores the
        // URL and shows the coupon's own terms.
        String termsLink = "<a href=\"http://www.travel-portal.example\">T&C</a>";
        if (StringUtils.isNotNullOrEmpty(coupon2.getTnc())) {
          description = coupon2.getDescription() + " " + termsLink;
        } else {
          description = coupon2.getDescription();
        }

        // Html.fromHtml turns the anchor into a URLSpan, which ClickableUrlMovementMethod finds on
        // tap.
        couponDescription.setText(Html.fromHtml(description));
        couponDescription.setMovementMethod(new ClickableUrlMovementMethod() {
          @Override
          public void onUrlClicked(String url) {
            // The terms dialog has no title and cannot be cancelled; the OK button's empty
            // listener is enough, because an AlertDialog button press dismisses the dialog.
            AlertDialog mBuilder = new AlertDialog.Builder(getActivity()).create();
            mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mBuilder.setMessage(coupon2.getTnc());
            mBuilder.setCancelable(false);
            mBuilder.setButton(Dialog.BUTTON_POSITIVE, getString(FlightResources.Strings.ifl_ok),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                });
            mBuilder.show();
          }
        });

        // Auto-applies a coupon flagged as selected when couponAutoApplied is false, the contact
        // details are valid and the code is not empty. It checks the radio, copies the code into
        // the field and fires the apply request. Because showCoupons redraws every row, this check
        // runs on each redraw while those conditions hold.
        if (!couponAutoApplied && coupon2.isSelected()
            && isValidMobile(mobileField.getText().toString().trim()) && isValidEmail(
            emailField.getText().toString().trim()) && !StringUtils.isNullOrEmpty(coupon2.getCouponCode())) {
          couponSelectButton.setChecked(coupon2.isSelected());
          couponField.setText(coupon2.getCouponCode());
          applyCoupon();
        }

        // Disabled coupons are greyed out and their radio cannot be clicked.
        if (!coupon2.isEnabled()) {
          couponCodeView.setTextColor(
              ContextCompat.getColor(getActivity(), FlightResources.Color.ifl_gray_medium_dark));
          couponDescription.setTextColor(
              ContextCompat.getColor(getActivity(), FlightResources.Color.ifl_gray_medium_dark));
          couponSelectButton.setEnabled(false);
        }
        // Acts only when the tapped coupon is not already selected. After the contact checks it
        // marks this coupon as the only selection and redraws; the redraw then reaches the
        // auto-apply block above, which sends the apply request.
        couponSelectButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            couponAutoApplied = false;
            Coupon tag = (Coupon) couponSelectButton.getTag();
            if (!tag.isSelected()) {

              if (!isValidMobile(mobileField.getText().toString().trim())) {
                Toast.makeText(getContext(),
                    getString(FlightResources.Strings.ifl_error_empty_mobile_number),
                    Toast.LENGTH_LONG).show();
                clearCouponSelections();
                showCoupons(false);
                return;
              } else if (!isValidEmail(emailField.getText().toString().trim())) {
                Toast.makeText(getContext(), getString(FlightResources.Strings.ifl_error_empty_email),
                    Toast.LENGTH_LONG).show();
                clearCouponSelections();
                showCoupons(false);
                return;
              }

              clearCouponSelections();
              coupon2.setSelected(true);
              showCoupons(false);
            }
          }
        });

        couponListLayout.addView(couponView);
      }
      // More than three coupons shows the view-all button. The tag on couponListLayout records the
      // state: false means collapsed and true means expanded.
      if (coupons.size() > 3) {
        viewAllCouponsButton.setVisibility(View.VISIBLE);
        if (isInitial) {
          couponListLayout.getLayoutParams().height = measureCouponListHeight(3);
          couponListLayout.setTag(false);
        }
      } else {
        viewAllCouponsButton.setVisibility(View.GONE);
      }

      viewAllCouponsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The tag is set to false by the first collapse and afterwards by each animation's end
          // listener.
          if (couponListLayout.getTag().equals(false)) {
            expandCouponList(couponListLayout);
          } else {
            collapseCouponList(couponListLayout);
          }
        }
      });
    }
  }

  /**
   * Clear all selection of the coupons
   */
  final void clearCouponSelections() {
    if (coupons != null && !coupons.isEmpty()) {
      for (Coupon coupon2 : coupons) {
        coupon2.setSelected(false);
      }
    }
  }

  /**
   * The code, phone and email are read from the fields when the loader is created, not when this
   * method is called.
   */
  private void applyCoupon() {
    Bundle args = new Bundle();
    args.putSerializable("KEY_FLIGHT_FARE", flightFare);
    getLoaderManager().restartLoader(APPLY_COUPON_LOADER_ID, args, applyCouponLoaderCallbacks).forceLoad();
  }

  LoaderManager.LoaderCallbacks<JSONObject> applyCouponLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<JSONObject>() {

        // Disables the coupon controls while the request runs; handleApplyCouponResult enables
        // them again.
        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
          couponProgress.setVisibility(View.VISIBLE);
          couponContainer.setEnabled(false);
          couponListLayout.setEnabled(false);
          applyCouponButton.setEnabled(false);
          IFlightFare fare = (IFlightFare) args.getSerializable("KEY_FLIGHT_FARE");
          String email = emailField.getText().toString().trim();
          // The phone is the ISD code followed by the mobile text. The callers check validity
          // before this runs; the auto-apply path checks it in showCoupons.
          String phone = country.getIsdCode() + mobileField.getText().toString().trim();
          String couponCode = couponField.getText().toString().trim();
          CouponApplyLoader.Params params = new CouponApplyLoader.Params(fare, couponCode, phone, email);
          return new CouponApplyLoader(getActivity(), params);
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
          handleApplyCouponResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {

        }

        // On "errors" it resets the field and selections, tints the field red and shows the server
        // message. On "data" it locks the field, swaps the apply button for the clear icon,
        // records appliedCouponCode from the field and shows the success message in green. With
        // neither key, only the controls are enabled again.
        public void handleApplyCouponResult(Loader<JSONObject> loader, final JSONObject data) {
          couponProgress.setVisibility(View.GONE);
          couponContainer.setEnabled(true);
          couponListLayout.setEnabled(true);
          applyCouponButton.setEnabled(true);
          if (JsonUtils.hasValue(data, "errors")) {
            resetCouponField();
            clearCouponSelections();
            showCoupons(false);
            JSONObject error = JsonUtils.optJSONObject(data, "errors");
            couponField.getBackground().mutate().setColorFilter(
                ContextCompat.getColor(getActivity(), FlightResources.Color.ifl_cal_red),
                PorterDuff.Mode.SRC_ATOP);
            couponField.setEnabled(true);
            couponMessageView.setVisibility(View.VISIBLE);
            couponMessageView.setText(JsonUtils.optString(error, "message"));
            couponMessageView.setTextColor(ContextCompat.getColor(getActivity(), FlightResources.Color.ifl_red));
          } else if (JsonUtils.hasValue(data, "data")) {
            applyCouponButton.setVisibility(View.GONE);
            clearCouponIcon.setVisibility(View.VISIBLE);
            couponMessageView.setVisibility(View.GONE);
            couponField.getBackground().mutate().setColorFilter(
                ContextCompat.getColor(getActivity(), FlightResources.Color.ifl_gray_medium_dark),
                PorterDuff.Mode.SRC_ATOP);
            couponField.setTextColor(getAccentColor());
            couponField.setEnabled(false);

            // The code is taken from the field when the response arrives; the contact watchers and
            // the clear icon later set it back to null.
            appliedCouponCode = couponField.getText().toString().trim();

            couponMessageView.setVisibility(View.VISIBLE);
            couponMessageView
                .setText(JsonUtils.optString(JsonUtils.optJSONObject(data, "data"), "msg"));
            couponMessageView.setTextColor(
                ContextCompat.getColor(getActivity(), FlightResources.Color.ifl_trustyou_green));
          }
        }
      };

  /**
   * Restores the apply button and clears the text, applied code and message. It does not change
   * the field's tint or enabled state, which is why callers enable the field separately.
   */
  final void resetCouponField() {
    applyCouponButton.setVisibility(View.VISIBLE);
    clearCouponIcon.setVisibility(View.GONE);
    couponField.setText("");
    appliedCouponCode = null;
    couponMessageView.setVisibility(View.GONE);
  }

  /**
   * Shrinks the given view to the height of the first three coupons.
   */
  private void collapseCouponList(final View v) {
    final int initialHeight = v.getMeasuredHeight();
    final int finalHeight = measureCouponListHeight(3);
    Animation animation = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {

        if (interpolatedTime == 1) {
          v.getLayoutParams().height = finalHeight;
        } else {
          v.getLayoutParams().height =
              initialHeight - (int) ((initialHeight - finalHeight) * interpolatedTime);
          v.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    // Uses the platform's long animation duration; the same value is used for expanding.
    animation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        //Not used
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Resetting the tag to false makes the next tap on the button expand the list again.
        viewAllCouponsButton.setText("View all");
        couponListLayout.setTag(false);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        //Not used.
      }
    });
    v.startAnimation(animation);
  }

  /**
   * Expands the given view to its full height.
   */
  private void expandCouponList(final View v) {
    // measureCouponListHeight re-measures the whole layout first, so finalHeight reads the height
    // from that measure. On the last frame the height becomes WRAP_CONTENT, so the list can still
    // grow with its content.
    final int initialHeight = measureCouponListHeight(3);
    final int finalHeight = v.getMeasuredHeight();
    v.getLayoutParams().height = initialHeight;

    Animation animation = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        v.getLayoutParams().height =
            (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (initialHeight + (int) ((finalHeight - initialHeight) * interpolatedTime));
        v.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    animation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));

    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        //Not used.
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        viewAllCouponsButton.setText("View less");
        // Setting the tag to true makes the next tap on the button collapse the list.
        couponListLayout.setTag(true);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        //Not used.
      }
    });
    v.startAnimation(animation);
  }

  /**
   * Sums the measured heights of the first viewCount rows; for example, rows of 80, 90 and 80
   * pixels give 250. It needs at least viewCount children, and it is only called with 3 when the
   * view-all button is shown for more than three coupons.
   */
  private int measureCouponListHeight(int viewCount) {
    int height = 0;
    couponListLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    for (int i = 0; i < viewCount; i++) {
      couponListLayout.getChildAt(i)
          .measure(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      height += couponListLayout.getChildAt(i).getMeasuredHeight();
    }
    return height;
  }

  /**
   * Marks the enabled coupon whose code matches the entered code as applied.
   */
  private void autoSelectCoupon() {
    if (coupons != null && !coupons.isEmpty()) {
      for (Coupon coupon2 : coupons) {
        if (coupon2.isEnabled() && coupon2.getCouponCode()
            .equalsIgnoreCase(couponField.getText().toString().trim())) {
          clearCouponSelections();
          coupon2.setSelected(true);
          showCoupons(false);
        }
      }
    }
  }

  /**
   * A new TypedValue has data 0, so obtainStyledAttributes resolves colorAccent from the
   * activity's theme, falling back to 0 when it is not set. The TypedArray must be recycled after
   * use.
   */
  private int getAccentColor() {
    TypedValue typedValue = new TypedValue();
    TypedArray typedArray =
        getActivity().obtainStyledAttributes(typedValue.data, new int[] { FlightResources.Attr.colorAccent });
    int color = typedArray.getColor(0, 0);
    typedArray.recycle();
    return color;
  }

  /**
   * Sends non-up touch events to LinkMovementMethod. On ACTION_UP it converts the touch point to a
   * text offset, after removing padding and adding scroll, and passes the first URLSpan at that
   * offset to onUrlClicked. It consumes every up event, so the link's own URL is never opened. For
   * example, a tap at x 120 with 16 pixels of left padding and no scroll gives x 104.
   */
  abstract class ClickableUrlMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
      boolean result;
      if (event.getAction() != MotionEvent.ACTION_UP) {
        result = super.onTouchEvent(widget, buffer, event);
      } else {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
        if (link.length != 0) onUrlClicked(link[0].getURL());
        result = true;
      }
      return result;
    }

    /**
     * Receives the tapped span's URL; the coupon rows use this to show the terms text.
     */
    public abstract void onUrlClicked(String url);
  }
}
