/*
 * Edit form for a guest's name, email, mobile number and country code, prefilled from a serialized
 * Traveller and topped with the provider's logo. The country code is picked through
 * CountriesDialogFragment. The chosen Country is stored as the tag of the code TextView, which
 * later serves as the value validation checks. Tapping Done runs onDoneClick, which validates the
 * fields in a fixed order, builds a new Traveller and hands it to the host activity's Callbacks
 * before popping the back stack.
 */
package com.jalrono.lib.hotels.booking.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.sdk.flight.base.entity.Country;
import com.jalrono.lib.hotels.booking.entity.Traveller;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotelGuestDetailFragment extends Fragment {

    public static final String TAG2 = HotelGuestDetailFragment.class.getCanonicalName();
    public static final String TAG = HotelGuestDetailFragment.class.getSimpleName();
    private static final String KEY_TRAVELLER = "TRAVELLER";
    private static final String KEY_PROVIDER = "KEY_PROVIDER";

    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Implemented by the host activity; onDoneClick delivers the edited traveller only when the
     * activity was attached as a Callbacks.
     */
    public interface Callbacks {

        void onGuestDetailsEdited(Traveller traveller);
    }

    private EditText edtFirstName, edtLastName, edtEmail, edtMobileNo;
    private TextView tvCountryCode;
    private Button btnDone;
    private ImageView ivProviderLogo;
    private Callbacks callbacks;

    public static HotelGuestDetailFragment newInstance(Provider provider, Traveller traveller){
        HotelGuestDetailFragment fragment = new HotelGuestDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PROVIDER,provider);
        bundle.putSerializable(KEY_TRAVELLER,traveller);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_edit_guest,container,false);
        initViews(view);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onDoneClick();
            }
        });
        tvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CountriesDialogFragment fragment = CountriesDialogFragment.newInstance();
                fragment.setCallbacks(new CountriesDialogFragment.Callbacks() {
                    @Override public void onCountrySelected(Country country) {
                        // The Country object, not the displayed text, is what onDoneClick checks
                        // and copies into the Traveller; an ISD code of 44 is displayed as
                        // "(+44)".
                        tvCountryCode.setTag(country);
                        tvCountryCode.setText("(+" + country.getIsdCode() + ")");
                    }
                });
                // Shown through the activity's support fragment manager under
                // CountriesDialogFragment.TAG2.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fragment.show(fm, CountriesDialogFragment.TAG2);
            }
        });
        Provider provider = (Provider) getArguments().getSerializable(KEY_PROVIDER);
        if(provider!=null){
            // The logo URL comes from UrlBuilder for the provider id, and Picasso is given the
            // application context rather than the activity.
            Picasso.with(getActivity().getApplicationContext()).load(UrlBuilder.getProviderLogoUrl(getActivity(), provider.getProviderId())).into(ivProviderLogo);
        }


        Traveller traveller = (Traveller) getArguments().getSerializable(KEY_TRAVELLER);
        // Names and email are copied as they are. The country tag and number are set only when
        // present, so a traveller without a country leaves the tag empty and Done then opens the
        // picker.
        if(traveller!=null){
            edtEmail.setText(traveller.getEmail());
            edtFirstName.setText(traveller.getFirstName());
            edtLastName.setText(traveller.getLastName());
            if(traveller.getCountry()!=null) {
                tvCountryCode.setTag(traveller.getCountry());
                tvCountryCode.setText("(+" + traveller.getCountry().getIsdCode() + ")");
            }
            if(traveller.getNumber()!=null) {
                edtMobileNo.setText(traveller.getNumber());
            }
        }
        return view;
    }

    private void initViews(View view){
        edtEmail = (EditText) view.findViewById(R.id.edt_email);
        edtFirstName = (EditText) view.findViewById(R.id.edt_firstname);
        edtLastName = (EditText) view.findViewById(R.id.edt_lastname);
        edtMobileNo = (EditText) view.findViewById(R.id.edt_mobile);
        btnDone = (Button) view.findViewById(R.id.btn_edit_done);
        tvCountryCode = (TextView) view.findViewById(R.id.tv_country_code);
        ivProviderLogo = (ImageView) view.findViewById(R.id.iv_provider_logo);
    }

    private boolean isEmailValid(String email) {
        if (email == null) {
            return false;
        }

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private boolean isNameValid(String name) {
        // Allows letters and spaces only, at least one character. onDoneClick passes first and
        // last name joined by a space: "Anne" and "Lee" give "Anne Lee", which matches, while
        // "Anne-Marie" fails.
        Pattern pattern = Pattern.compile("^[a-zA-Z ]+$");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    private void onDoneClick(){
        // Checks stop at the first failure and mark only that field. Empty first and last names
        // are tested after trimming, and a bad character in either name is reported on the
        // first-name field.
        if (edtFirstName.getText().toString().trim().length() == 0) {
            edtFirstName.setError(getResources().getString(R.string.enter_first_name));
        } else if (edtLastName.getText().toString().trim().length() == 0) {
            edtLastName.setError(getResources().getString(R.string.enter_last_name));
        } else if(!isNameValid(edtFirstName.getText().toString() + " " + edtLastName.getText().toString())){
            edtFirstName.setError(getResources().getString(R.string.enter_valid_name));
        } else if (edtEmail.getText().toString().length() == 0) {
            edtEmail.setError(getResources().getString(R.string.enter_valid_email));
        } else if (!isEmailValid(edtEmail.getText().toString().trim())) {
            edtEmail.setError(getResources().getString(R.string.enter_valid_email));
        } else if (edtMobileNo.getText().toString().length() < 10) {
            edtMobileNo.setError(
                    getResources().getString(R.string.error_empty_mobile_number));
        } else if (!(tvCountryCode.getTag() instanceof Country)) {
            tvCountryCode.performClick();
        } else {
            Traveller traveller = new Traveller();
            traveller.setNumber(edtMobileNo.getText().toString());
            traveller.setFirstName(edtFirstName.getText().toString().trim());
            traveller.setLastName(edtLastName.getText().toString().trim());
            traveller.setEmail(edtEmail.getText().toString());
            traveller.setCountry((Country) tvCountryCode.getTag());
            // Without an attached Callbacks the built traveller is not delivered and the form
            // stays open. Otherwise the keyboard is hidden, the traveller is delivered, and this
            // fragment is popped off the back stack.
            if (callbacks != null) {
                AppUtils.hideSoftKeyboard(getActivity());
                callbacks.onGuestDetailsEdited(traveller);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof Callbacks){
            callbacks = (Callbacks) activity;
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        callbacks = null;
    }
}
