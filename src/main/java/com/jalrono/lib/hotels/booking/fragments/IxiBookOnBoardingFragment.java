/*
 * Shows an onboarding overlay with a heading and a subheading taken from its arguments, and
 * removes itself from the fragment manager when the user taps anywhere on it.
 */
package com.jalrono.lib.hotels.booking.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;

public class IxiBookOnBoardingFragment extends Fragment {

    public static final String TAG2 = IxiBookOnBoardingFragment.class.getCanonicalName();

    private TextView tvHeading;
    private TextView tvSubHead;

    public IxiBookOnBoardingFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings under the keys "head" and "subhead", which onCreateView reads back;
     * build the fragment this way so getArguments() is not null.
     */
    public static IxiBookOnBoardingFragment newInstance(String heading, String subHeading) {
        IxiBookOnBoardingFragment fragment = new IxiBookOnBoardingFragment();
        Bundle args = new Bundle();
        args.putString("head", heading);
        args.putString("subhead", subHeading);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_on_boarding, null);
        tvHeading = (TextView) view.findViewById(R.id.tv_heading);
        tvSubHead = (TextView) view.findViewById(R.id.tv_subheading);

        tvHeading.setText(getArguments().getString("head"));
        tvSubHead.setText(getArguments().getString("subhead"));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal is committed without being added to the back stack, so pressing back
                // does not bring the overlay back.
                getFragmentManager().beginTransaction().remove(IxiBookOnBoardingFragment.this).commit();
            }
        });
        return view;
    }


}
