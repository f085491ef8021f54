/*
 * Hosts the holiday package search form and routes its three callbacks. A search opens the results
 * screen, a clicked package opens the detail screen by its oid, and a package search with a
 * destination id fetches that package through a loader. The fetch shows a progress dialog in
 * onCreateLoader and dismisses it in openPackageDetail, then opens the detail screen with the
 * loaded object. The loadingDialog field carries the dialog between those two steps.
 */
package com.jalrono.train.ixitrain.holidaypackage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.common.entity.PackageSearchRequest;
import com.jalrono.lib.packages.detail.loaders.PackageDetailLoader;
import com.jalrono.lib.packages.search.SearchFormFragment;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;

public class PackageSearchFormActivity extends BaseAppCompatActivity implements SearchFormFragment.SearchListener{

    public static final String TAG = PackageSearchFormActivity.class.getSimpleName();
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_search);
        getSupportActionBar().setSubtitle(R.string.search_holiday_packages);

        // Reusing a form found by its tag stops a recreated activity from adding a second form.
        SearchFormFragment fragment = (SearchFormFragment) getSupportFragmentManager().findFragmentByTag(SearchFormFragment.CANONICAL_NAME);
        if (fragment == null) {
            fragment = SearchFormFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment, SearchFormFragment.CANONICAL_NAME).commit();
        }
    }


    @Override
    public void onSearch(PackageSearchRequest packageSearchRequest) {
        // The request travels as an extra under KEY_PACKAGE_SEARCH_REQUEST, which is the key the
        // results screen reads.
        Intent intent = new Intent(this, PackageResultsActivity.class);
        intent.putExtra("KEY_PACKAGE_SEARCH_REQUEST", packageSearchRequest);
        startActivity(intent);
    }

    @Override
    public void onPackageClicked(HolidayPackage holidayPackage) {
        // Records the click in analytics with the package id, then sends only the oid, so the
        // detail screen loads the package itself.
        JalronoTracker.getInstance().trackEvent(PackageSearchFormActivity.this, PackageSearchFormActivity.this.getClass().getSimpleName(), "search_package", "detail", holidayPackage.getId());
        Intent intent = new Intent(this, HolidayPackageDetailActivity.class);
        intent.setAction("ACTION_LOAD_FROM_OID");
        intent.putExtra("HOLIDAY_PACKAGE_OID", holidayPackage.getOid());
        startActivity(intent);
    }

    private void loadPackage(long oid) {
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_OID", oid);
        // restartLoader with the fixed id 1 replaces any earlier fetch and its arguments, so only
        // the latest request reaches onLoadFinished; forceLoad asks for the load to start at once.
        getSupportLoaderManager().restartLoader(1, bundle, loaderCallbacks).forceLoad();
    }

    @Override
    public void onPackageSearch(PackageSearchRequest packageSearchRequest) {
        // The destination id is used as a package oid: "123" loads package 123. An empty id is
        // skipped, and a non-numeric one such as "goa" makes parseLong throw, which is only
        // printed, so nothing opens.
        if (StringUtils.isNotEmpty(packageSearchRequest.getDestinationId())) {
            try {
                loadPackage(Long.parseLong(packageSearchRequest.getDestinationId()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    private LoaderManager.LoaderCallbacks<HolidayPackage> loaderCallbacks = new LoaderManager.LoaderCallbacks<HolidayPackage>() {
        @Override
        public Loader<HolidayPackage> onCreateLoader(int id, Bundle args) {
            loadingDialog = com.jalrono.lib.packages.common.PackageDialogs.showProgressDialog(PackageSearchFormActivity.this, PackageSearchFormActivity.this.getString(R.string.loading_package_detaisl), false);
            // KEY_OID is the key that loadPackage writes, so the arguments on this path carry it.
            return new PackageDetailLoader(PackageSearchFormActivity.this, args.getLong("KEY_OID"));
        }

        @Override
        public void onLoadFinished(Loader<HolidayPackage> loader, HolidayPackage holidayPackage) {
            openPackageDetail(loader, holidayPackage);
        }

        @Override
        public void onLoaderReset(Loader<HolidayPackage> loader) {

        }

        public void openPackageDetail(Loader<HolidayPackage> loader, HolidayPackage holidayPackage) {
            // Dismisses the dialog shown in onCreateLoader whether or not a package came back;
            // with a null result no detail screen opens.
            loadingDialog.dismiss();
            if (holidayPackage != null) {
                Intent intent = new Intent(PackageSearchFormActivity.this, HolidayPackageDetailActivity.class);
                intent.setAction("ACTION_LOAD_FROM_PACKAGE");
                // The full package goes as a serializable extra for the detail screen's
                // ACTION_LOAD_FROM_PACKAGE branch, instead of the oid used in onPackageClicked.
                intent.putExtra("HOLIDAY_PACKAGE", holidayPackage);
                startActivity(intent);
            }
        }
    };
}
