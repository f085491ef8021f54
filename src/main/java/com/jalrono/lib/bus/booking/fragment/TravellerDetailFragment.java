/*
 * Shows and edits one traveller's details for one bus seat. newInstance stores the seat and
 * traveller objects as arguments, onCreate reads them back, and onCreateView inflates the row
 * layout and hands it to bindViews, which wires the inputs and fills them from the stored
 * traveller. While the user picks items, the spinner listeners write the gender and ID type
 * straight into userDetail. validateAndSubmit copies the text fields into the same object, marks
 * each empty field, and notifies the listener only when every check passes, so it must run after
 * the view exists.
 */
package com.jalrono.lib.bus.booking.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail.UserBookingDetail;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TravellerDetailFragment extends BaseFragment
{

    public static final String CANONICAL_NAME = TravellerDetailFragment.class.getCanonicalName();

    public static final String TAG = TravellerDetailFragment.class.getSimpleName();

    /**
     * Argument keys shared by newInstance and onCreate; both objects travel as Serializable
     * values.
     */
    private static final String KEY_SEAT_DETAIL = "KEY_SEAT_DETAIL";

    private static final String KEY_USER_DETAIL = "KEY_USER_DETAIL";

    private TextView seatNumberText;

    private TextView passengerTypeText;

    private EditText nameInput;

    private EditText ageInput;

    private EditText idNumberInput;

    private EditText addressInput;

    private EditText alternateNumberInput;

    private Spinner genderSpinner;

    private Spinner idProofSpinner;

    private LinearLayout idProofLayout;

    private BusSeatDetail seatDetail;

    private UserBookingDetail userDetail;

    /**
     * Optional receiver of the submitted details; while it is null, validateAndSubmit still
     * validates but notifies no one.
     */
    private TravellerDetailListener listener;

    /**
     * Maps the first two displayed entries of gender_array to the stored values "male" and
     * "female"; any other entry is stored as its displayed text.
     */
    private Map<String, String> genderValueMap;

    public interface TravellerDetailListener
    {
        void onTravellerDetailChanged(BusSeatDetail busSeatDetail, UserBookingDetail
                userBookingDetail);
    }

    public static TravellerDetailFragment newInstance(BusSeatDetail seatDetail, UserBookingDetail
            userBookingDetail) {
        TravellerDetailFragment travellerDetailFragment = new TravellerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SEAT_DETAIL, seatDetail);
        bundle.putSerializable(KEY_USER_DETAIL, userBookingDetail);
        travellerDetailFragment.setArguments(bundle);
        return travellerDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The seat and traveller come only from these arguments; bindViews and validateAndSubmit
        // read both without further checks.
        if(getArguments() != null){
            seatDetail = (BusSeatDetail)getArguments().getSerializable(KEY_SEAT_DETAIL);
            userDetail = (UserBookingDetail)getArguments().getSerializable(KEY_USER_DETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(AppResources.LayoutRes.row_user_seat_details, null);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        passengerTypeText = (TextView) v.findViewById(AppResources.IdRes.tv_passenger_type);
        seatNumberText = (TextView) v.findViewById(AppResources.IdRes.tv_seat);
        nameInput = (EditText) v.findViewById(AppResources.IdRes.et_traveller_name);
        ageInput = (EditText) v.findViewById(AppResources.IdRes.et_age);
        alternateNumberInput = (EditText) v.findViewById(AppResources.IdRes
                .et_alternate_number);
        addressInput = (EditText) v.findViewById(AppResources.IdRes.et_address);
        idNumberInput = (EditText) v.findViewById(AppResources.IdRes.et_id);
        genderSpinner = (Spinner) v.findViewById(AppResources.IdRes.sp_gender);
        idProofSpinner = (Spinner) v.findViewById(AppResources.IdRes.sp_id_proof);
        idProofLayout = (LinearLayout) v.findViewById(AppResources.IdRes.ll_Id_proof);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Converts the chosen display text to its stored value through genderValueMap,
                // falling back to the raw text when the map lacks it. For example, position 1
                // stores "female".
                if(genderValueMap != null && genderValueMap.containsKey(getResources()
                        .getStringArray(AppResources.ArrayRes.gender_array)[position])){
                    userDetail.setGender(genderValueMap.get(getResources()
                    .getStringArray(AppResources.ArrayRes.gender_array)[position]));
                } else {
                    userDetail.setGender(getResources().getStringArray(AppResources.ArrayRes.gender_array)[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The map is filled here, after the listener is attached but before the adapter is set, so
        // any selection callback sees it populated.
        genderValueMap = new HashMap<String, String>();
        genderValueMap.put(getResources().getStringArray(AppResources.ArrayRes.gender_array)[0], "male");
        genderValueMap.put(getResources().getStringArray(AppResources.ArrayRes.gender_array)[1], "female");

        ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter
                .createFromResource(getActivity(), AppResources.ArrayRes.gender_array,
                        android.R.layout.simple_spinner_item);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        genderSpinner.setAdapter(genderAdapter);

        // The ID proof section and its spinner are set up only for the primary traveller on a seat
        // that requires ID proof; otherwise the layout's own visibility stands and idProofSpinner
        // has no adapter.
        if (userDetail.isPrimary() && seatDetail.isIdProofRequired()) {
            idProofLayout.setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> idAdapter = ArrayAdapter
                    .createFromResource(getActivity(), AppResources.ArrayRes.id_array,
                            android.R.layout.simple_spinner_item);
            idAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Apply the adapter to the spinner
            idProofSpinner.setAdapter(idAdapter);

            idProofSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first ID entry counts as no choice, so idType becomes null and
                    // validateAndSubmit later reports a missing ID type.
                    if (position == 0) {
                        userDetail.setIdType(null);
                    } else{
                        userDetail.setIdType(getResources().getStringArray(AppResources.ArrayRes.id_array)[position]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Fills the seat_no format string with the seat number.
        seatNumberText.setText(String.format(getString(AppResources.StringRes.seat_no),
                seatDetail.getSeatNumber()));
        if (userDetail.isPrimary()) {
            passengerTypeText.setText(AppResources.StringRes.primary_traveller);
        } else {
            passengerTypeText.setText(AppResources.StringRes.co_traveller);
        }

        nameInput.setText(userDetail.getName());
        ageInput.setText(userDetail.getAge());

        // On a female seat, a previously stored "male" gender is flagged on the name field. The
        // spinner is then forced to the second entry ("female") and locked, so the user cannot
        // change it.
        if(seatDetail.getGender() != null && seatDetail.getGender() == BusSeatDetail.Gender.FEMALE){
            if(StringUtils.isNotEmpty(userDetail.getGender()) && userDetail.getGender()
                    .equalsIgnoreCase(genderValueMap.get(getResources().getStringArray(AppResources
                            .ArrayRes.gender_array)[0]))) {
                nameInput.setError(getString(AppResources.StringRes.err_valid_gender));
            }
            genderSpinner.setSelection(1);
            genderSpinner.setEnabled(false);
            genderSpinner.setFocusable(false);
        } else if(StringUtils.isNotEmpty(userDetail.getGender())) {
            if(userDetail.getGender().equalsIgnoreCase(genderValueMap.get(getResources()
                    .getStringArray(AppResources.ArrayRes.gender_array)[0]))) {
                genderSpinner.setSelection(0);
            } else {
                genderSpinner.setSelection(1);
            }
        }
    }

    public void setListener(TravellerDetailListener listener) {
        this.listener = listener;
    }

    /**
     * Runs every check even after one fails, so each invalid field shows its own error. Valid text
     * is written into userDetail even when other fields fail, so a failed call can still partly
     * update the traveller.
     */
    public boolean validateAndSubmit() {
        boolean isAllValid = true;

        // Only emptiness after trimming is checked; the age text is stored as entered, without
        // numeric parsing.
        if(StringUtils.isEmpty(ageInput.getText().toString().trim())) {
            ageInput.setError(getString(AppResources.StringRes.err_valid_age));
            isAllValid = false;
        } else {
            userDetail.setAge(ageInput.getText().toString().trim());
        }

        if (StringUtils.isEmpty(nameInput.getText().toString().trim())) {
            nameInput.setError(getString(AppResources.StringRes.err_valid_name));
            isAllValid = false;
        } else {
            userDetail.setName(nameInput.getText().toString().trim());
        }

        // A female seat requires the stored gender to equal the value mapped from the second
        // gender entry ("female"). The error is shown on the name field because the spinner
        // carries none.
        if(seatDetail.getGender() != null && seatDetail.getGender() == BusSeatDetail.Gender.FEMALE && !userDetail.getGender().equalsIgnoreCase(genderValueMap.get(getResources().getStringArray(
                AppResources.ArrayRes.gender_array)[1]))){
            nameInput.setError(getString(AppResources.StringRes.err_valid_gender));
            isAllValid = false;
        }

        // These checks mirror the condition that showed the ID section in bindViews, so hidden
        // fields are never required.
        if (userDetail.isPrimary() && seatDetail.isIdProofRequired()) {
            if (StringUtils.isEmpty(userDetail.getIdType())) {
                Toast.makeText(getActivity(), AppResources.StringRes.err_valid_id_type, Toast.LENGTH_LONG).show();
                // Opens the ID type dropdown so the user can pick a type right after the toast.
                idProofSpinner.performClick();
                isAllValid = false;
            }

            if (StringUtils.isEmpty(idNumberInput.getText().toString().trim())) {
                idNumberInput.setError(getString(AppResources.StringRes.err_valid_id));
                isAllValid = false;
            } else {
                userDetail.setIdNumber(idNumberInput.getText().toString().trim());
            }

            // The alternate number is also mandatory here, checked only for emptiness.
            if (StringUtils.isEmpty(alternateNumberInput.getText().toString().trim())) {
                alternateNumberInput.setError(getString(AppResources.StringRes.err_valid_alt_number));
                isAllValid = false;
            } else {
                userDetail.setAltNumber(alternateNumberInput.getText().toString().trim());
            }

            if (StringUtils.isEmpty(addressInput.getText().toString().trim())) {
                addressInput.setError(getString(AppResources.StringRes.err_valid_address));
                isAllValid = false;
            } else {
                userDetail.setAddress(addressInput.getText().toString().trim());
            }


        }

        // The listener gets the fragment's own seat and traveller objects, and only after a fully
        // valid pass.
        if(isAllValid && listener != null){
            listener.onTravellerDetailChanged(seatDetail, userDetail);
        }
        return isAllValid;
    }

}
