/*
 * Shows a screen where the user picks saved travellers for a flight booking, capped at the adult,
 * child and infant counts of the search request. onViewCreated reads the search response, flight
 * result, fare and any earlier selection from the arguments, builds the toolbar, then starts a
 * booking-fields load; when that finishes, a traveller load runs and its result is split by type
 * into sections of checkable rows. Taps on a row, its edit icon or a section's add row change the
 * shared SelectedTravellers object, and each change calls updateSelectionState to enable or
 * disable rows and show the Done item. Done hands the selection to the SelectionListener, while
 * adding or editing opens AddFlightTravellerFragment, whose save callback updates the selection
 * and reloads the travellers.
 */
package com.jalrono.sdk.flight.ui.booking.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.booking.async.BookingFieldsLoader;
import com.jalrono.sdk.flight.base.booking.async.FetchTravellersLoader;
import com.jalrono.sdk.flight.base.booking.entity.BookingFields;
import com.jalrono.sdk.flight.base.ui.LoadingIndicator;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.sdk.flight.base.entity.Airline;
import com.jalrono.sdk.flight.base.entity.FlightFare;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.ReturnFlightResult;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.jalrono.sdk.flight.ui.R;

import java.io.Serializable;
import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Must be created through newInstance, since onViewCreated reads its inputs from the arguments
 * bundle and calls methods on them straight away; setListener has to be called for Done to deliver
 * anything.
 */
public class SelectTravellersFragment extends Fragment {

    public static final String TAG = SelectTravellersFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = SelectTravellersFragment.class.getCanonicalName();

    /**
     * Working selection, built in onViewCreated and changed by row taps and save callbacks; this
     * same object, not a copy, is what the listener receives on Done.
     */
    SelectedTravellers selectedTravellers;

    /**
     * Row views built by addSection, grouped by traveller type so updateSelectionState can enable
     * or disable each group against its requested count. Each row's tag holds its
     * PassengerProfile.
     */
    private List<View> adultRows;
    private List<View> childRows;
    private List<View> infantRows;
    /**
     * Created in onViewCreated; updateSelectionState calls it unconditionally, so it must exist
     * before any selection change.
     */
    private MenuItem doneMenuItem;
    /**
     * Receives the selection when Done is tapped; while null, Done does nothing.
     */
    SelectionListener listener;
    /**
     * Taken from the search response; its adult, child and infant counts are the caps on the
     * selection, and its depart date goes to the traveller loader and to the add/edit screen.
     */
    FlightSearchRequest searchRequest;
    private FlightSearchResponse searchResponse;
    /**
     * Source of the airline set handed to the add/edit screen.
     */
    private IFlightResult flightResult;
    private LinearLayout paxRowsContainer;
    /**
     * Set when the booking-fields load finishes and null until then; a null value skips the
     * required-field check on row taps.
     */
    private BookingFields bookingFields;

    /**
     * Packs all four inputs into the arguments bundle under the keys that onViewCreated and the
     * booking-fields loader read back. previouslySelectedTravellers may be null for a fresh
     * selection. The fare is never kept in a field; it is only forwarded to the booking-fields
     * load.
     */
    public static SelectTravellersFragment newInstance(FlightSearchResponse flightSearchResponse,
                                                       IFlightResult flightResult, IFlightFare flightFare, SelectedTravellers previouslySelectedTravellers) {

        SelectTravellersFragment fragment = new SelectTravellersFragment();

        Bundle args = new Bundle();
        args.putSerializable("KEY_FLIGHT_SEARCH_RESPONSE", flightSearchResponse);
        args.putSerializable("KEY_FLIGHT_RESULT", flightResult);
        args.putSerializable("KEY_FLIGHT_FARE", flightFare);
        args.putSerializable("KEY_SELECTED_TRAVELLERS", previouslySelectedTravellers);

        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ifl_fragment_select_travellers, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null on a first visit, when no earlier selection was passed in.
        SelectedTravellers previouslySelectedTravellers =
                (SelectedTravellers) getArguments().getSerializable("KEY_SELECTED_TRAVELLERS");

        searchResponse =
                (FlightSearchResponse) getArguments().getSerializable("KEY_FLIGHT_SEARCH_RESPONSE");
        // The search response must be present, as its request is read at once and feeds the counts
        // below.
        searchRequest = searchResponse.getRequest();
        flightResult = (IFlightResult) getArguments().getSerializable("KEY_FLIGHT_RESULT");

        // Copying gives this screen its own lists, so ticking and unticking does not act on the
        // lists of the object read from the arguments.
        if (previouslySelectedTravellers == null) {
            this.selectedTravellers = new SelectedTravellers();
        } else {
            this.selectedTravellers = new SelectedTravellers(previouslySelectedTravellers);
        }

        // The counts are only initial capacities; the lists start empty and addSection fills them.
        adultRows = new ArrayList<>(searchRequest.getAdultCount());
        childRows = new ArrayList<>(searchRequest.getChildCount());
        infantRows = new ArrayList<>(searchRequest.getInfantCount());

        // Builds the subtitle from each type with a non-zero count. ChoiceFormat with limits 0, 1
        // and the next double after 1 picks the plural string for 0, the singular for exactly 1
        // and the plural for anything above 1. For 2 adults and 1 child the result is "2 " plus
        // ifl_adults, then ", 1 " plus ifl_child.
        StringBuilder passengersStringBuilder = new StringBuilder();
        if (searchRequest.getAdultCount() > 0) {
            passengersStringBuilder.append(searchRequest.getAdultCount());
            passengersStringBuilder.append(" ").append(
                    new ChoiceFormat(new double[]{0, 1, ChoiceFormat.nextDouble(1)},
                            new String[]{getString(R.string.ifl_adults),getString(R.string.ifl_adult),
                                    getString(R.string.ifl_adults)}).format(searchRequest.getAdultCount()));
        }
        // Child and infant parts are prefixed with a comma and space because they follow the adult
        // part.
        if(searchRequest.getChildCount() > 0) {
            passengersStringBuilder.append(", ").append(searchRequest.getChildCount());
            passengersStringBuilder.append(" ").append(
                    new ChoiceFormat(new double[]{0, 1, ChoiceFormat.nextDouble(1)},
                            new String[]{getString(R.string.ifl_children), getString(R.string.ifl_child),
                                    getString(R.string.ifl_children)}).format(searchRequest.getChildCount()));
        }
        if(searchRequest.getInfantCount() > 0) {
            passengersStringBuilder.append(", ").append(searchRequest.getInfantCount());
            passengersStringBuilder.append(" ").append(
                    new ChoiceFormat(new double[]{0, 1, ChoiceFormat.nextDouble(1)}, new String[]{getString(R.string.ifl_infants),
                            getString(R.string.ifl_infant), getString(R.string.ifl_infants)}).format(searchRequest.getInfantCount()));
        }

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        toolbar.setTitle(getString(R.string.ifl_select_travellers));
        toolbar.setSubtitle(passengersStringBuilder);
        // The navigation icon acts like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Item id and order are both 100. The item is added in code, not from a menu resource, and
        // stays hidden until updateSelectionState finds at least one traveller selected.
        doneMenuItem = toolbar.getMenu().add(Menu.NONE, 100, 100, "Done");
        doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        doneMenuItem.setVisible(false);
        // Returning true marks the click as handled whether or not a listener is set.
        doneMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(listener != null) {
                    listener.onSelected(selectedTravellers);
                }
                return true;
            }
        });

        //Fetch and show the travellers
        paxRowsContainer = (LinearLayout) view.findViewById(R.id.ll_pax_rows_container);

        // The loader callbacks read their inputs from this bundle, so the fare, response and
        // result are copied over under the same keys the fragment arguments use.
        Bundle bookingFieldsArgs = new Bundle();
        bookingFieldsArgs.putSerializable("KEY_FLIGHT_FARE",
                getArguments().getSerializable("KEY_FLIGHT_FARE"));
        bookingFieldsArgs.putSerializable("KEY_FLIGHT_SEARCH_RESPONSE", searchResponse);
        bookingFieldsArgs.putSerializable("KEY_FLIGHT_RESULT", flightResult);
        // Loader id 6 is the booking-fields load; restartLoader replaces any earlier loader with
        // that id and forceLoad asks the new one to load now. The traveller load (id 5) is started
        // only from this callback's onLoadFinished, so the booking fields are stored before any
        // rows are drawn.
        getLoaderManager().restartLoader(6, bookingFieldsArgs, bookingFieldsLoaderCallback).forceLoad();
    }

    /**
     * First step of the load chain; it shows the loading indicator when the loader is created and
     * hides it when data arrives.
     */
    LoaderManager.LoaderCallbacks<BookingFields> bookingFieldsLoaderCallback = new LoaderManager.LoaderCallbacks<BookingFields>() {
        @Override
        public Loader<BookingFields> onCreateLoader(int id, Bundle args) {
            LoadingIndicator.show(getActivity());
            return new BookingFieldsLoader(getActivity(),
                    (FlightFare) args.getSerializable("KEY_FLIGHT_FARE"),
                    (IFlightResult) args.getSerializable("KEY_FLIGHT_RESULT"),
                    (FlightSearchResponse) args.getSerializable("KEY_FLIGHT_SEARCH_RESPONSE"));
        }

        @Override
        public void onLoadFinished(Loader<BookingFields> loader, BookingFields data) {

            BookingFields bookingFields = data;
            LoadingIndicator.hide(getActivity());

            // Stored before the traveller load starts, so every row built afterwards sees these
            // fields in its tap handler; whatever the loader returned is kept, and a null value
            // turns the required-field check off.
            SelectTravellersFragment.this.bookingFields = bookingFields;

            // Second step: load id 5 fetches the saved travellers. The save callbacks reuse this
            // same restart to redraw the list after an add or edit.
            getLoaderManager().restartLoader(5, null, travellersLoaderCallback).forceLoad();
        }

        @Override
        public void onLoaderReset(Loader<BookingFields> loader) {

        }
    };

    /**
     * Loads the saved travellers for the depart date and rebuilds every section each time it
     * finishes.
     */
    LoaderManager.LoaderCallbacks<List<PassengerProfile>> travellersLoaderCallback = new LoaderManager.LoaderCallbacks<List<PassengerProfile>>() {
        @Override
        public Loader<List<PassengerProfile>> onCreateLoader(int id, Bundle args) {
            LoadingIndicator.show(getActivity());
            return new FetchTravellersLoader(getActivity(), searchRequest.getDepartDate());
        }

        @Override
        public void onLoadFinished(Loader<List<PassengerProfile>> loader, List<PassengerProfile> data) {

            LoadingIndicator.hide(getActivity());

            // Clears the rows from any earlier load, so a reload after an add or edit redraws the
            // sections instead of appending a second copy.
            paxRowsContainer.removeAllViews();

            List<PassengerProfile> adults = new ArrayList<PassengerProfile>();
            List<PassengerProfile> children = new ArrayList<PassengerProfile>();
            List<PassengerProfile> infants = new ArrayList<PassengerProfile>();

            // Travellers whose type is none of the three are not shown. data is iterated directly,
            // so the loader has to deliver a list, even an empty one.
            for (PassengerProfile traveller : data) {
                if (PassengerProfile.TravellerType.ADULT == traveller.getType()) {
                    adults.add(traveller);
                } else if (PassengerProfile.TravellerType.CHILD == traveller.getType()) {
                    children.add(traveller);
                } else if (PassengerProfile.TravellerType.INFANT == traveller.getType()) {
                    infants.add(traveller);
                }
            }

            // The adult section is always shown; the child and infant sections only when the
            // search asked for at least one of that type. Sections appear in adult, child, infant
            // order.
            addSection(PassengerProfile.TravellerType.ADULT, adults, selectedTravellers.adults);
            if (searchRequest.getChildCount() > 0) {
                addSection(PassengerProfile.TravellerType.CHILD, children, selectedTravellers.children);
            }
            if (searchRequest.getInfantCount() > 0) {
                addSection(PassengerProfile.TravellerType.INFANT, infants, selectedTravellers.infants);
            }

            // Runs after all rows exist so the enable and disable pass covers every row just
            // added.
            updateSelectionState();
        }

        @Override
        public void onLoaderReset(Loader<List<PassengerProfile>> loader) {

        }
    };

    /**
     * Appends to paxRowsContainer a divider, a bold title, one checkable row per traveller in
     * paxList and a closing add row for paxType. selectedPax sets each row's initial check state.
     * A row header click toggles selection, the edit icon opens the edit screen and the add row
     * opens the add screen; each path ends in updateSelectionState, directly or through a save
     * callback.
     */
    private void addSection(final PassengerProfile.TravellerType paxType, List<PassengerProfile> paxList, List<PassengerProfile> selectedPax){

        // The title uses the same ChoiceFormat rule as the toolbar subtitle but counts the saved
        // travellers listed, not the requested count: 1 listed adult gives ifl_adult, 0 or 3 give
        // ifl_adults. For any other type it stays empty.
        String sectionTitle = "";
        if(PassengerProfile.TravellerType.ADULT == paxType){
            sectionTitle = new ChoiceFormat(new double[]{0,1,ChoiceFormat.nextDouble(1)},new String[]{getString(R.string.ifl_adults),
                    getString(R.string.ifl_adult), getString(R.string.ifl_adults)}).format(paxList.size());
        } else if(PassengerProfile.TravellerType.CHILD == paxType){
            sectionTitle = new ChoiceFormat(new double[]{0,1,ChoiceFormat.nextDouble(1)},new String[]{getString(R.string.ifl_children),
                    getString(R.string.ifl_child), getString(R.string.ifl_children)}).format(paxList.size());
        } else if(PassengerProfile.TravellerType.INFANT == paxType){
            sectionTitle = new ChoiceFormat(new double[]{0,1,ChoiceFormat.nextDouble(1)},new String[]{getString(R.string.ifl_infants),
                    getString(R.string.ifl_infant), getString(R.string.ifl_infants)}).format(paxList.size());
        }

        // 10 dp in pixels, used as a unit for the title padding: 20 dp left and top, 10 dp bottom.
        int margin = CommonUtils.dpToPx(getActivity(),10);

        // A full-width divider 1 dp tall separates this section from the one above.
        View divider = new View(getActivity());
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.dpToPx(getActivity(),1)));
        divider.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ifl_gray_medium_light));
        paxRowsContainer.addView(divider);

        TextView pickerTitle = new TextView(getActivity());
        pickerTitle.setPadding(margin*2, margin*2, 0, margin);
        pickerTitle.setText(sectionTitle);
        pickerTitle.setTypeface(Typeface.DEFAULT_BOLD);
        pickerTitle.setTextColor(ContextCompat.getColor(getActivity(),R.color.ifl_ixibook_detail_page_light));

        paxRowsContainer.addView(pickerTitle);

        for(int i = 0; i < paxList.size(); i++){

            final PassengerProfile traveller = paxList.get(i);

            View paxRow = LayoutInflater.from(getContext())
                    .inflate(R.layout.ifl_item_pax_row_selectable, null);
            final TextView paxName = (TextView) paxRow.findViewById(R.id.tv_pax_name);
            ImageView paxEditImage = (ImageView) paxRow.findViewById(R.id.iv_pax_edit);
            // Selection toggling is wired to this header container; disableRow and enableRow
            // switch it off and on.
            View paxRowHeader = paxRow.findViewById(R.id.ll_name_checkbox_container);

            final CheckBox checkBox = (CheckBox) paxRow.findViewById(R.id.cb_pax);
            // contains relies on PassengerProfile equality, because the selection may hold instances from
            // an earlier load.
            checkBox.setChecked(selectedPax.contains(traveller));

            paxRowHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An unchecked row tries to select the traveller; a checked row goes to the
                    // else branch and deselects.
                    if (!checkBox.isChecked()) {

                        // A traveller lacking any field required for this booking has to be edited before selection
                        boolean isRequiredFieldMissing = false;
                        // Without booking fields nothing counts as missing and the traveller is
                        // selected at once.
                        if (bookingFields != null) {
                            // Picks the field map for the traveller's own type: children and
                            // infants use their own maps, and adults or any other type keep the
                            // adult map.
                            Map<String, BookingFields.Type> adultFieldToType = bookingFields.getAdultFieldToType();
                            if (PassengerProfile.TravellerType.CHILD == traveller.getType()) {
                                adultFieldToType = bookingFields.getChildFieldToType();
                            } else if (PassengerProfile.TravellerType.INFANT == traveller.getType()) {
                                adultFieldToType = bookingFields.getInfantFieldToType();
                            }

                            // Only REQUIRED entries are checked, and keys are matched ignoring
                            // case. Keys not named below are never checked. The loop stops at the
                            // first missing field.
                            for (String key : adultFieldToType.keySet()) {
                                BookingFields.Type value = adultFieldToType.get(key);
                                if (BookingFields.Type.REQUIRED == value) {

                                    if (key.equalsIgnoreCase("dob")) {
                                        if (StringUtils.isEmpty(traveller.getDob())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("passportNumber")) {
                                        if (StringUtils.isEmpty(traveller.getPassportNumber())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("passportIssueDate")) {
                                        if (StringUtils.isEmpty(traveller.getPassportIssueDate())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("passportExpiryDate")) {
                                        if (StringUtils.isEmpty(traveller.getPassportExpiryDate())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("passportIssuingCountry")) {
                                        if (StringUtils.isEmpty(traveller.getPassportIssuingCountry())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("paxNationality")) {
                                        if (StringUtils.isEmpty(traveller.getPaxNationality())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("birthCountry")) {
                                        if (StringUtils.isEmpty(traveller.getBirthCountry())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("residentIdCardNumber")) {
                                        if (StringUtils.isEmpty(traveller.getResidentIdCardNumber())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("residentIdCardIssueDate")) {
                                        if (StringUtils.isEmpty(traveller.getResidentIdCardIssueDate())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("residentIdCardExpiryDate")) {
                                        if (StringUtils.isEmpty(traveller.getResidentIdCardExpiryDate())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("residentIdCardIssuingCountry")) {
                                        if (StringUtils.isEmpty(traveller.getResidentIdCardIssuingCountry())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("frequentFlierNumber")) {
                                        // Frequent flier numbers are held as a list, so missing
                                        // means null or no entries.
                                        if (traveller.getFrequentFlierNumberList() == null || traveller.getFrequentFlierNumberList().isEmpty()) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("visaType")) {
                                        if (StringUtils.isEmpty(traveller.getVisaType())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("idType")) {
                                        // idType is only checked for null, not for emptiness.
                                        if (traveller.getIdType() == null) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    } else if (key.equalsIgnoreCase("idNumber")) {
                                        if (StringUtils.isEmpty(traveller.getIdNumber())) {
                                            isRequiredFieldMissing = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // A traveller with a missing field is not selected here; the edit screen
                        // opens instead, and its save callback may select the saved traveller.
                        if(isRequiredFieldMissing){
                            AddFlightTravellerFragment.BookingRequest bookingRequest = new AddFlightTravellerFragment.BookingRequest();
                            bookingRequest.setTraveller(traveller);
                            bookingRequest.setDate(searchRequest.getDepartDate());
                            bookingRequest.setBookingFields(bookingFields);
                            bookingRequest.setTravellerType(null);

                            // For a return flight the inbound airlines are added to the outbound
                            // set, so the edit screen gets carriers of both legs.
                            Set<Airline> airlines = flightResult.getFlightCombination().getAirlines();
                            if (flightResult instanceof ReturnFlightResult) {
                                airlines.addAll(((ReturnFlightResult) flightResult).getInboundFlightCombination().getAirlines());
                            }
                            bookingRequest.setAirlines(airlines);

                            AddFlightTravellerFragment addEditTravellerFragment =
                                    AddFlightTravellerFragment.newInstance(bookingRequest,
                                            AddFlightTravellerFragment.Mode.EDIT);
                            // On save, the saved traveller is selected only while its type is
                            // below its requested count, then the travellers reload so the rows
                            // and this row's checkbox are redrawn from the selection.
                            addEditTravellerFragment.setListener(new AddFlightTravellerFragment.TravellerSavedListener() {
                                @Override
                                public void onTravellerSaved(PassengerProfile traveller) {

                                    boolean limitHasNotExceeded = false;
                                    // Example: with 2 adults requested and 1 selected, 2 > 1, so
                                    // the saved adult is added; with 2 already selected it is left
                                    // out but the list still reloads.
                                    switch (traveller.getType()) {
                                        case ADULT:
                                            if(searchRequest.getAdultCount() > selectedTravellers.adults.size()){
                                                limitHasNotExceeded = true;
                                            }
                                            break;
                                        case CHILD:
                                            if(searchRequest.getChildCount() > selectedTravellers.children.size()){
                                                limitHasNotExceeded = true;
                                            }
                                            break;
                                        case INFANT:
                                            if(searchRequest.getInfantCount() > selectedTravellers.infants.size()){
                                                limitHasNotExceeded = true;
                                            }
                                            break;
                                    }
                                    if(limitHasNotExceeded){
                                        if (PassengerProfile.TravellerType.ADULT == traveller.getType()) {
                                            selectedTravellers.adults.add(traveller);
                                        } else if (PassengerProfile.TravellerType.CHILD == traveller.getType()) {
                                            selectedTravellers.children.add(traveller);
                                        } else if (PassengerProfile.TravellerType.INFANT == traveller.getType()) {
                                            selectedTravellers.infants.add(traveller);
                                        }
                                        updateSelectionState();
                                    }
                                    getLoaderManager().restartLoader(5, null, travellersLoaderCallback).forceLoad();
                                }
                            });

                            // The edit screen is added over android.R.id.content, above this
                            // fragment, and put on the back stack so back returns here.
                            getFragmentManager().beginTransaction()
                                    .addToBackStack(AddFlightTravellerFragment.CANONICAL_NAME)
                                    .add(android.R.id.content, addEditTravellerFragment, AddFlightTravellerFragment.CANONICAL_NAME)
                                    .commit();
                        } else {
                            // No count check is made here; the cap relies on updateSelectionState
                            // having disabled the unselected rows of a full type, and a disabled
                            // header no longer runs its click listener.
                            if (PassengerProfile.TravellerType.ADULT == traveller.getType()) {
                                selectedTravellers.adults.add(traveller);
                            } else if (PassengerProfile.TravellerType.CHILD == traveller.getType()) {
                                selectedTravellers.children.add(traveller);
                            } else if (PassengerProfile.TravellerType.INFANT == traveller.getType()) {
                                selectedTravellers.infants.add(traveller);
                            }
                            updateSelectionState();
                            // The checkbox is set only after the selection changes, so what it
                            // shows matches the list.
                            checkBox.setChecked(true);
                        }
                    } else {
                        // remove uses PassengerProfile equality and is a no-op if the traveller is not in
                        // the list.
                        if (PassengerProfile.TravellerType.ADULT == traveller.getType()) {
                            selectedTravellers.adults.remove(traveller);
                        } else if (PassengerProfile.TravellerType.CHILD == traveller.getType()) {
                            selectedTravellers.children.remove(traveller);
                        } else if (PassengerProfile.TravellerType.INFANT == traveller.getType()) {
                            selectedTravellers.infants.remove(traveller);
                        }
                        // Deselecting one traveller of a full type drops it below its cap, which
                        // re-enables every row of that type.
                        updateSelectionState();
                        checkBox.setChecked(false);
                    }
                }
            });

            // The edit icon opens the edit screen for any listed traveller, selected or not, and
            // skips the required-field check.
            paxEditImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AddFlightTravellerFragment.BookingRequest bookingRequest = new AddFlightTravellerFragment.BookingRequest();
                    bookingRequest.setTraveller(traveller);
                    bookingRequest.setDate(searchRequest.getDepartDate());
                    bookingRequest.setBookingFields(bookingFields);
                    bookingRequest.setTravellerType(null);

                    Set<Airline> airlines = flightResult.getFlightCombination().getAirlines();
                    if (flightResult instanceof ReturnFlightResult) {
                        airlines.addAll(((ReturnFlightResult) flightResult).getInboundFlightCombination().getAirlines());
                    }
                    bookingRequest.setAirlines(airlines);

                    AddFlightTravellerFragment addEditTravellerFragment =
                            AddFlightTravellerFragment.newInstance(bookingRequest,
                                    AddFlightTravellerFragment.Mode.EDIT);
                    // Captures the row's traveller under a second name, because the save
                    // callback's own parameter is also called traveller and would hide it.
                    final PassengerProfile editedTraveller = traveller;
                    addEditTravellerFragment.setListener(new AddFlightTravellerFragment.TravellerSavedListener() {
                        @Override
                        public void onTravellerSaved(PassengerProfile traveller) {
                            // The pre-edit traveller leaves the selection first, so the saved one
                            // takes its place instead of being listed twice.
                            selectedTravellers.adults.remove(editedTraveller);
                            selectedTravellers.children.remove(editedTraveller);
                            selectedTravellers.infants.remove(editedTraveller);
                            // The cap is checked after the removal, so an edited traveller that
                            // was selected gets its slot back. Example: with 1 adult requested and
                            // this adult selected, removal leaves 0, 1 > 0, and the saved version
                            // is selected again.
                            boolean limitHasNotExceeded = false;
                            switch (traveller.getType()) {
                                case ADULT:
                                    if(searchRequest.getAdultCount() > selectedTravellers.adults.size()){
                                        limitHasNotExceeded = true;
                                    }
                                    break;
                                case CHILD:
                                    if(searchRequest.getChildCount() > selectedTravellers.children.size()){
                                        limitHasNotExceeded = true;
                                    }
                                    break;
                                case INFANT:
                                    if(searchRequest.getInfantCount() > selectedTravellers.infants.size()){
                                        limitHasNotExceeded = true;
                                    }
                                    break;
                            }
                            if(limitHasNotExceeded){
                                if (PassengerProfile.TravellerType.ADULT == traveller.getType()) {
                                    selectedTravellers.adults.add(traveller);
                                } else if (PassengerProfile.TravellerType.CHILD == traveller.getType()) {
                                    selectedTravellers.children.add(traveller);
                                } else if (PassengerProfile.TravellerType.INFANT == traveller.getType()) {
                                    selectedTravellers.infants.add(traveller);
                                }
                                updateSelectionState();
                            }
                            // Reloads even when the cap kept the traveller out of the selection,
                            // so the rows are rebuilt from a fresh traveller list either way.
                            getLoaderManager().restartLoader(5, null, travellersLoaderCallback).forceLoad();
                        }
                    });

                    getFragmentManager().beginTransaction()
                            .addToBackStack(AddFlightTravellerFragment.CANONICAL_NAME)
                            .add(android.R.id.content, addEditTravellerFragment, AddFlightTravellerFragment.CANONICAL_NAME)
                            .commit();
                }
            });

            paxName.setText(traveller.getFirstName() + " " + traveller.getLastName());
            // The tag lets updateSelectionState map a row view back to its traveller.
            paxRow.setTag(traveller);
            paxRowsContainer.addView(paxRow);

            // Rows are grouped by the traveller's own type, which matches paxType because the
            // caller split the list by type.
            PassengerProfile.TravellerType type = traveller.getType();
            if (PassengerProfile.TravellerType.ADULT == type) {
                adultRows.add(paxRow);
            } else if (PassengerProfile.TravellerType.CHILD == type) {
                childRows.add(paxRow);
            } else if (PassengerProfile.TravellerType.INFANT == type) {
                infantRows.add(paxRow);
            }
        }

        // Each section ends with this add row, which opens the add screen preset to this section's
        // type.
        View addTravellerRow = LayoutInflater.from(getContext())
                .inflate(R.layout.ifl_item_add_traveller, null);
        TextView addTravellerText = (TextView) addTravellerRow.findViewById(R.id.tv_add_traveller_text);

        if(PassengerProfile.TravellerType.ADULT == paxType){
            addTravellerText.setText(getString(R.string.ifl_add_adult));
        } else if(PassengerProfile.TravellerType.CHILD == paxType){
            addTravellerText.setText(getString(R.string.ifl_add_child));
        } else if(PassengerProfile.TravellerType.INFANT == paxType){
            addTravellerText.setText(getString(R.string.ifl_add_infant));
        }

        addTravellerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AddFlightTravellerFragment.BookingRequest bookingRequest = new AddFlightTravellerFragment.BookingRequest();
                // No traveller plus the section's type makes the add screen start empty, in ADD
                // mode.
                bookingRequest.setTraveller(null);
                bookingRequest.setDate(searchRequest.getDepartDate());
                bookingRequest.setBookingFields(bookingFields);
                bookingRequest.setTravellerType(paxType);

                Set<Airline> airlines = flightResult.getFlightCombination().getAirlines();
                if (flightResult instanceof ReturnFlightResult) {
                    airlines.addAll(((ReturnFlightResult) flightResult).getInboundFlightCombination().getAirlines());
                }
                bookingRequest.setAirlines(airlines);

                AddFlightTravellerFragment addEditTravellerFragment =
                        AddFlightTravellerFragment.newInstance(bookingRequest,
                                AddFlightTravellerFragment.Mode.ADD);
                addEditTravellerFragment.setListener(new AddFlightTravellerFragment.TravellerSavedListener() {
                    @Override
                    public void onTravellerSaved(PassengerProfile traveller) {
                        // A newly added traveller is selected at once if its type is still below
                        // its requested count; for example, with 1 infant requested and none
                        // selected, 1 > 0 and the new infant is ticked.
                        boolean limitHasNotExceeded = false;
                        switch (traveller.getType()) {
                            case ADULT:
                                if(searchRequest.getAdultCount() > selectedTravellers.adults.size()){
                                    limitHasNotExceeded = true;
                                }
                                break;
                            case CHILD:
                                if(searchRequest.getChildCount() > selectedTravellers.children.size()){
                                    limitHasNotExceeded = true;
                                }
                                break;
                            case INFANT:
                                if(searchRequest.getInfantCount() > selectedTravellers.infants.size()){
                                    limitHasNotExceeded = true;
                                }
                                break;
                        }
                        if(limitHasNotExceeded){
                            if (PassengerProfile.TravellerType.ADULT == traveller.getType()) {
                                selectedTravellers.adults.add(traveller);
                            } else if (PassengerProfile.TravellerType.CHILD == traveller.getType()) {
                                selectedTravellers.children.add(traveller);
                            } else if (PassengerProfile.TravellerType.INFANT == traveller.getType()) {
                                selectedTravellers.infants.add(traveller);
                            }
                            updateSelectionState();
                        }
                        getLoaderManager().restartLoader(5, null, travellersLoaderCallback).forceLoad();
                    }
                });

                getFragmentManager().beginTransaction()
                        .addToBackStack(AddFlightTravellerFragment.CANONICAL_NAME)
                        .add(android.R.id.content, addEditTravellerFragment, AddFlightTravellerFragment.CANONICAL_NAME)
                        .commit();
            }
        });

        // Added after the traveller rows so it sits at the bottom of its section.
        paxRowsContainer.addView(addTravellerRow);

    }

    /**
     * Brings row enablement and the Done item in line with the selection. For each type, once the
     * selection reaches the requested count only the unselected rows are disabled, and the
     * selected ones stay enabled so they can be unticked; below the count every row of that type
     * is enabled. Child and infant rows are all disabled when none of that type were requested.
     */
    final void updateSelectionState() {

        // Adults have no separate zero-count case: with 0 adults requested and 0 selected the
        // sizes match and every unselected adult row is disabled.
        if (selectedTravellers.adults.size() == searchRequest.getAdultCount()) {
            for (View view : adultRows) {
                // Row tags hold the PassengerProfile set in addSection. The membership test relies on
                // PassengerProfile equality.
                if (!selectedTravellers.adults.contains(view.getTag())) {
                    disableRow(view);
                }
            }
        } else {
            for (View view : adultRows) {
                enableRow(view);
            }
        }

        if (searchRequest.getChildCount() == 0) {
            for (View view : childRows) {
                disableRow(view);
            }
        } else if (selectedTravellers.children.size() == searchRequest.getChildCount()) {
            for (View view : childRows) {
                if (!selectedTravellers.children.contains(view.getTag())) {
                    disableRow(view);
                }
            }
        } else {
            for (View view : childRows) {
                enableRow(view);
            }
        }

        if (searchRequest.getInfantCount() == 0) {
            for (View view : infantRows) {
                disableRow(view);
            }
        } else if (selectedTravellers.infants.size() == searchRequest.getInfantCount()) {
            for (View view : infantRows) {
                if (!selectedTravellers.infants.contains(view.getTag())) {
                    disableRow(view);
                }
            }
        } else {
            for (View view : infantRows) {
                enableRow(view);
            }
        }

        //change visibility of "Done" menu item
        doneMenuItem.setVisible(!selectedTravellers.getAll().isEmpty());
    }

    /**
     * Dims the name and turns off the checkbox and the header, so the header's click listener no
     * longer fires for this row.
     */
    private void disableRow(View paxRowView) {
        final TextView paxName = (TextView) paxRowView.findViewById(R.id.tv_pax_name);
        paxName.setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_light_black_color));
        CheckBox checkBox = (CheckBox) paxRowView.findViewById(R.id.cb_pax);
        checkBox.setEnabled(false);
        View paxRowHeader = paxRowView.findViewById(R.id.ll_name_checkbox_container);
        paxRowHeader.setEnabled(false);
    }

    /**
     * Undoes each of the three changes disableRow makes, restoring the darker name colour.
     */
    private void enableRow(View paxRow) {
        final TextView paxName = (TextView) paxRow.findViewById(R.id.tv_pax_name);
        paxName.setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_text_dark_black_color));
        CheckBox checkBox = (CheckBox) paxRow.findViewById(R.id.cb_pax);
        checkBox.setEnabled(true);
        View paxRowHeader = paxRow.findViewById(R.id.ll_name_checkbox_container);
        paxRowHeader.setEnabled(true);
    }

    /**
     * Must be set for Done to deliver the selection; a null listener makes Done do nothing.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Called on each Done tap with the fragment's own SelectedTravellers object, which later taps
     * on this screen can still change.
     */
    public interface SelectionListener {
        void onSelected(SelectedTravellers selectedTravellers);
    }

    /**
     * Serializable so it can travel in a Bundle, as newInstance shows. The three lists are
     * package-private, and this fragment adds to and removes from them directly.
     */
    public static class SelectedTravellers implements Serializable {

        List<PassengerProfile> adults;
        List<PassengerProfile> children;
        List<PassengerProfile> infants;

        /**
         * Starts with three empty lists, which the fragment uses when no earlier selection was
         * passed in.
         */
        public SelectedTravellers() {
            this.adults = new ArrayList<>();
            this.children = new ArrayList<>();
            this.infants = new ArrayList<>();
        }

        /**
         * Copies the three lists but shares the PassengerProfile objects inside them.
         */
        public SelectedTravellers(SelectedTravellers other) {
            this.adults = new ArrayList<>(other.adults);
            this.children = new ArrayList<>(other.children);
            this.infants = new ArrayList<>(other.infants);
        }

        /**
         * Returns a new list in adult, child, infant order; changing it leaves the three lists
         * alone. It is empty only when nothing is selected, which is what hides the Done item.
         */
        final List<PassengerProfile> getAll() {
            List<PassengerProfile> travellers = new ArrayList<>(adults);
            travellers.addAll(children);
            travellers.addAll(infants);
            return travellers;
        }
    }
}
