/*
 * Lists holiday package search results: the search request from the intent goes into a results
 * fragment, and a selected package opens the detail screen by its id. The loader callbacks
 * describe a second path, which fetches a package by id behind a progress dialog and then opens
 * the detail screen with the full object. The dialog field is set in onCreateLoader and dismissed
 * in openPackageDetail, so those two calls must come in that order.
 */
package com.jalrono.train.ixitrain.holidaypackage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.MenuItem;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.packages.common.PackageDialogs;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.common.entity.PackageSearchRequest;
import com.jalrono.lib.packages.detail.loaders.PackageDetailLoader;
import com.jalrono.lib.packages.searchresult.PackageResultsFragment;
import com.jalrono.train.ixitrain.R;

public class PackageResultsActivity extends BaseAppCompatActivity implements PackageResultsFragment.OnPackageSelectedListener {

    public static final String TAG = PackageResultsActivity.class.getSimpleName();
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_result);
        getSupportActionBar().setSubtitle(R.string.holiday_packages);
        PackageSearchRequest packageSearchRequest = (PackageSearchRequest) getIntent().getSerializableExtra("KEY_PACKAGE_SEARCH_REQUEST");

        // Reusing a fragment found by its tag stops a recreated activity from adding a second
        // results list.
        PackageResultsFragment fragment = (PackageResultsFragment) getSupportFragmentManager().findFragmentByTag(PackageResultsFragment.CANONICAL_NAME);
        if (fragment == null) {
            fragment = PackageResultsFragment.newInstance(packageSearchRequest);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment, PackageResultsFragment.CANONICAL_NAME).commit();
        }
    }

    @Override
    public void onPackageSelected(HolidayPackage holidayPackage) {
        // Logs the selection to the analytics tracker under this class's simple name, with the
        // package id, before navigating.
        JalronoTracker.getInstance().trackEvent(this, PackageResultsActivity.this.getClass().getSimpleName(), "search_package", "detail", holidayPackage.getId());
        Intent intent = new Intent(this, HolidayPackageDetailActivity.class);
        // Only the oid is sent, so the detail screen loads the package itself through its
        // ACTION_LOAD_FROM_OID branch.
        intent.setAction("ACTION_LOAD_FROM_OID");
        intent.putExtra("HOLIDAY_PACKAGE_OID", holidayPackage.getOid());
        startActivity(intent);
    }


    private LoaderManager.LoaderCallbacks<HolidayPackage> loaderCallbacks = new LoaderManager.LoaderCallbacks<HolidayPackage>() {
        @Override
        public Loader<HolidayPackage> onCreateLoader(int id, Bundle args) {
            loadingDialog = PackageDialogs.showProgressDialog(PackageResultsActivity.this, PackageResultsActivity.this.getString(R.string.loading_package_detaisl), false);
            // args must be non-null; if KEY_OID is missing, getLong returns 0.
            return new PackageDetailLoader(PackageResultsActivity.this, args.getLong("KEY_OID"));
        }

        @Override
        public void onLoadFinished(Loader<HolidayPackage> loader, HolidayPackage holidayPackage) {
            openPackageDetail(loader, holidayPackage);
        }

        @Override
        public void onLoaderReset(Loader<HolidayPackage> loader) {

        }

        public void openPackageDetail(Loader<HolidayPackage> loader, HolidayPackage holidayPackage) {
            // Dismisses the dialog shown in onCreateLoader whether or not the load produced a
            // package; a null result leaves the user on this screen.
            loadingDialog.dismiss();
            if (holidayPackage != null) {
                Intent intent = new Intent(PackageResultsActivity.this, HolidayPackageDetailActivity.class);
                intent.setAction("ACTION_LOAD_FROM_PACKAGE");
                // The whole package is passed as a serializable extra and is picked up by the
                // detail screen's ACTION_LOAD_FROM_PACKAGE branch.
                intent.putExtra("HOLIDAY_PACKAGE", holidayPackage);
                startActivity(intent);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnType = false;
        switch (item.getItemId()) {
            // The up arrow finishes this activity and reports the item as handled; every other
            // item goes to the base class.
            case android.R.id.home: {
                finish();
                returnType = true;
                break;
            }
            default: {
                returnType = super.onOptionsItemSelected(item);
                break;
            }
        }
        return returnType;
    }
}
