/*
 * Shows one holiday package: it adds a detail fragment, built either from a package passed in the
 * intent or from a package id, and overlays an animated loader until that fragment reports back.
 * When the detail fragment calls onPackageLoaded, the activity removes the loader, fills in the
 * collapsing title, the fare, the currency and a 'starts from' label, and adds a cover fragment.
 * The enquire button reads the package that the detail fragment exposes statically and opens an
 * enquiry fragment over the whole screen. initViews runs before anything else so that the view
 * fields used by the click handler and by onPackageLoaded are set.
 */
package com.jalrono.train.ixitrain.holidaypackage;

import android.os.Bundle;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.common.fragment.AnimatedLoaderFragment;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.common.entity.PackageEnquiry;
import com.jalrono.lib.packages.detail.PackageDetailFragment;
import com.jalrono.lib.packages.detail.PackageEnquiryFragment;
import com.jalrono.lib.packages.detail.model.PackageCoverFragment;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.train.ixitrain.R;

public class HolidayPackageDetailActivity extends BaseAppCompatActivity implements PackageDetailFragment.OnPackageLoadedListener {

    public static final String TAG = HolidayPackageDetailActivity.class.getSimpleName();

    private AnimatedLoaderFragment loaderFragment;
    private LinearLayout loaderContainer;
    private TextView fareText, currencyText, cashbackText;
    private Button bookNowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_holiday_package_detail);

        initViews();

        // The literal is the receiver, so a missing action gives false instead of an exception; an
        // action that matches neither branch adds no detail fragment.
        if ("ACTION_LOAD_FROM_PACKAGE".equalsIgnoreCase(getIntent().getAction())) {
            PackageDetailFragment detailFragment = PackageDetailFragment.newInstance((HolidayPackage) getIntent().getSerializableExtra("HOLIDAY_PACKAGE"));
            // Registering this activity as the listener is what later brings the onPackageLoaded
            // call that ends the loading state.
            detailFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, detailFragment, PackageDetailFragment.CANONICAL_NAME).commit();
        } else if ("ACTION_LOAD_FROM_OID".equalsIgnoreCase(getIntent().getAction())) {
            PackageDetailFragment detailFragment = PackageDetailFragment.newInstanceByOid(getIntent().getExtras().getLong("HOLIDAY_PACKAGE_OID"));
            detailFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, detailFragment, PackageDetailFragment.CANONICAL_NAME).commit();
        }


        // The loader sits in its own container, which onPackageLoaded hides and empties once the
        // package data arrives.
        loaderFragment = AnimatedLoaderFragment.newInstance(AnimatedLoaderFragment.Mode.INSPIRE);
        getSupportFragmentManager().beginTransaction().add(R.id.ll_animated_loader, loaderFragment, AnimatedLoaderFragment.TAG).commit();

        bookNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnquiryFragment();
            }
        });
    }

    private void initViews() {
        fareText = (TextView) findViewById(R.id.tv_fare);
        currencyText = (TextView) findViewById(R.id.tv_currency);
        bookNowButton = (Button) findViewById(R.id.btn_book_now);
        // The button label is set in code to the enquire-now string, whatever text the layout
        // gives it.
        bookNowButton.setText(getResources().getString(R.string.enquire_now));
        loaderContainer = (LinearLayout) findViewById(R.id.ll_animated_loader);
        cashbackText = (TextView) findViewById(R.id.tv_cashback);
    }

    private void showEnquiryFragment() {
        // The package comes from a static accessor on the detail fragment; when it returns null, a
        // tap does nothing.
        HolidayPackage hp = PackageDetailFragment.getCurrentPackage();
        if (hp != null) {
            PackageEnquiry enquiry = PackageEnquiry.createFromHolidayPackage(hp);
            PackageEnquiryFragment fragment = (PackageEnquiryFragment) getSupportFragmentManager().findFragmentByTag(PackageEnquiryFragment.CANONICAL_NAME);
            // Looking up the tag first stops repeated taps from stacking several enquiry
            // fragments; the one that is added goes on the back stack, so the back button
            // dismisses it.
            if (fragment == null) {
                fragment = PackageEnquiryFragment.newInstance(enquiry);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, PackageEnquiryFragment.CANONICAL_NAME).addToBackStack(PackageEnquiryFragment.CANONICAL_NAME).commit();
            }
        }
    }


    @Override
    public void onPackageLoaded(HolidayPackage hp) {
        loaderContainer.setVisibility(View.GONE);
        // The loader is found again by its tag rather than through the field, and the removal is
        // skipped if the manager holds no fragment under that tag.
        loaderFragment = (AnimatedLoaderFragment) getSupportFragmentManager().findFragmentByTag(AnimatedLoaderFragment.TAG);
        if (loaderFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(loaderFragment).commit();
        }
        CollapsingToolbarLayout collapsingAppBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingAppBar.setTitle(hp.getTitle());

        //fare
        fareText.setText(String.valueOf(hp.getDisplayRates()));
        // The fare is the raw value of getDisplayRates turned into text by String.valueOf, with no
        // formatting; the currency symbol comes separately from the converter singleton's current
        // currency.
        currencyText.setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol());


        cashbackText.setVisibility(View.VISIBLE);
        // Clearing the compound drawables leaves the label showing only the 'starts from' text.
        cashbackText.setCompoundDrawables(null, null, null, null);
        cashbackText.setText(getString(R.string.starts_from));


        PackageCoverFragment packageCover = (PackageCoverFragment) getSupportFragmentManager().findFragmentByTag(PackageCoverFragment.canonicalClassName);
        // The tag check stops a second cover from being added if this callback fires more than
        // once.
        if (packageCover == null) {
            packageCover = PackageCoverFragment.newInstance(hp);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_package_cover, packageCover, PackageCoverFragment.canonicalClassName).commit();
        }

    }
}
