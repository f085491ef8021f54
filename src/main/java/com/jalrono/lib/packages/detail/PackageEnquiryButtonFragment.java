/*
 * Shows a send-enquiry button that opens the enquiry form for the package it was given. onCreate
 * reads the package from the arguments, and bindViews styles the button and wires its click. Each
 * click builds an enquiry and adds a PackageEnquiryFragment on top of the activity's content.
 */
package com.jalrono.lib.packages.detail;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.packages.R;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.common.entity.PackageEnquiry;
import com.jalrono.lib.utils.FontUtils;

public class PackageEnquiryButtonFragment extends Fragment
{

    private TextView enquiryButton;
    private HolidayPackage holidayPackage;

    public static final String TAG = PackageEnquiryButtonFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = PackageEnquiryButtonFragment.class.getCanonicalName();

    public static PackageEnquiryButtonFragment newInstance(HolidayPackage holidayPackage)
    {

        PackageEnquiryButtonFragment fragment = new PackageEnquiryButtonFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("KEY_HOLIDAY_PACKAGE", holidayPackage);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Stays null when the fragment has no arguments; the click handler then opens the form
            // with a null enquiry.
            holidayPackage = (HolidayPackage) getArguments().getSerializable("KEY_HOLIDAY_PACKAGE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the root's XML layout parameters are not applied.
        View rootView = inflater.inflate(R.layout.pck_fragment_send_button, null, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView)
    {
        enquiryButton = (TextView) rootView.findViewById(R.id.tv_send_enquiry_button);
        enquiryButton.setTypeface(FontUtils.getButtonTypeface());
        enquiryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PackageEnquiry enquiry;
                if (holidayPackage != null)
                {
                    // The enquiry is built at click time from the package read in onCreate.
                    enquiry = PackageEnquiry.createFromHolidayPackage(holidayPackage);
                }
                else
                {
                    enquiry = null;
                }

                PackageEnquiryFragment fragment = PackageEnquiryFragment.newInstance(enquiry);
                // add, rather than replace, keeps this screen under the form, and the back-stack
                // entry lets Back remove the form. The canonical name serves as both the tag and
                // the back-stack name.
                PackageEnquiryButtonFragment.this.getActivity().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment, PackageEnquiryFragment.CANONICAL_NAME)
                        .addToBackStack(PackageEnquiryFragment.CANONICAL_NAME)
                        .commit();
            }
        });
    }

}
