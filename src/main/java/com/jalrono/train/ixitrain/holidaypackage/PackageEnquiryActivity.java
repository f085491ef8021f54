/*
 * Hosts a package enquiry fragment in a generic layout and seeds it only with a city taken from
 * the intent.
 */
package com.jalrono.train.ixitrain.holidaypackage;

import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.packages.common.entity.City;
import com.jalrono.lib.packages.detail.PackageEnquiryFragment;
import com.jalrono.train.ixitrain.R;

public class PackageEnquiryActivity extends BaseAppCompatActivity {

    public static final String TAG = PackageEnquiryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmp_activity_generic);

        // getSerializableExtra returns null when KEY_CITY is absent, and the enquiry argument is
        // null here, so the fragment can receive null for both.
        City city = (City) getIntent().getSerializableExtra("KEY_CITY");
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, PackageEnquiryFragment.newInstance(null, city),
                PackageEnquiryFragment.CANONICAL_NAME).commit();
    }
}
