/*
 * Shows a holiday package's cover image and offers a share action in the toolbar. newInstance puts
 * the package into the fragment arguments, and onViewCreated reads it back into a field and binds
 * the image; the share handler later uses that field. Sharing builds a text summary, shows a
 * progress dialog, asks Branch asynchronously for a short link, and hands the final message to
 * ShareHelper when the link arrives. When the package has images, tapping the picture opens a
 * gallery fragment on top.
 */
package com.jalrono.lib.packages.detail.model;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.packages.R;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.detail.PackageGalleryFragment;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.components.helper.ShareHelper;
import com.squareup.picasso.Picasso;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.Locale;

public class PackageCoverFragment extends BaseFragment {

    public static final String simpleClassName = PackageCoverFragment.class.getSimpleName();
    public static final String canonicalClassName = PackageCoverFragment.class.getCanonicalName();

    private HolidayPackage holidayPackage;
    /**
     * A new dialog is created for each share request, and the field is cleared again once it is
     * dismissed.
     */
    private ProgressDialog progressDialog;

    public static PackageCoverFragment newInstance(HolidayPackage holidayPackage) {
        PackageCoverFragment coverFragment = new PackageCoverFragment();
        Bundle args = new Bundle();
        // This key must match the one onViewCreated reads back.
        args.putSerializable("KEY_PACKAGE_DATA", holidayPackage);
        coverFragment.setArguments(args);
        return coverFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cover_package_detail, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        holidayPackage = (HolidayPackage) getArguments().getSerializable("KEY_PACKAGE_DATA");
        bindImage(v, holidayPackage);
        // The menu is enabled last, so the share item appears only after holidayPackage has been
        // assigned.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // onOptionsItemSelected matches item id 1 to start sharing.
        menu.add(0, 1, 1, R.string.pkg_share).setIcon(R.drawable.pck_ic_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case 1:
                showProgressDialog();
                // Builds the category line, skipping the catch-all entry and stripping the word
                // Packages. For example, categories All Packages, Honeymoon Packages and Family
                // Packages give "Good for : Honeymoon, Family".
                int count = 0;
                final StringBuilder builder = new StringBuilder();
                builder.append("Good for : ");
                for (String category : holidayPackage.getCategories()) {
                    if (!category.equalsIgnoreCase("All Packages")) {
                        // count tracks how many categories have been written, so the separator
                        // goes only between entries.
                        if (count > 0) {
                            builder.append(", ");
                        }
                        String cat = category.replace("Packages", "").trim();
                        builder.append(cat);
                        count++;
                    }
                }

                BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                        .setContentImageUrl(holidayPackage.getKeyImage().getImageUrl())
                        .setTitle(holidayPackage.getTitle())
                        .setContentDescription("starts from "+ CurrencyConverter.getInstance().getCurrentCurrencySymbol() + holidayPackage.getDisplayRates() );

                // The deep link and the desktop URL share one slug: the title in lowercase with
                // spaces turned into hyphens, then -hpk- and getOid(). A title of Goa Beach Escape
                // with getOid() 42 yields goa-beach-escape-hpk-42.
                LinkProperties linkProperties = new LinkProperties()
                        .setFeature("sharing")
                        .addControlParameter("$deeplink_path", "www.holidays.example/"
                                + holidayPackage.getTitle().toLowerCase(Locale.ENGLISH).replace(" ", "-")
                                + "-hpk-" + holidayPackage.getOid())

                        .addControlParameter("$desktop_url", "www.holidays.example/"
                                + holidayPackage.getTitle().toLowerCase(Locale.ENGLISH).replace(" ", "-")
                        + "-hpk-" + holidayPackage.getOid());
                // The link is created asynchronously, and the progress dialog stays up until this
                // callback runs.
                branchUniversalObject.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {

                    @Override
                    public void onLinkCreate(String url, BranchError error) {
                        // The fragment may have left its activity before the link arrives, and
                        // getResources and getActivity would then fail, so the callback returns
                        // early.
                        if (!isAdded()) {
                            return;
                        }
                        // On a link error nothing is shared, but the dialog is still dismissed
                        // below.
                        if (error == null) {
                            // The message carries the title, the category line, the starting price
                            // with the current currency symbol, and the short URL.
                            String messagePackage = holidayPackage.getTitle() +
                                    "\n" + builder.toString() + "\nstarting from " +
                                    CurrencyConverter.getInstance().getCurrentCurrencySymbol() +
                                    holidayPackage.getDisplayRates() + "\n" + "Click here for details " + url;
                            ShareHelper shareHelper = new ShareHelper(getResources(),getActivity().getPackageManager(),getActivity());
                            shareHelper.shareText(messagePackage, holidayPackage.getTitle());
                        }
                        dismissProgressDialog();
                    }
                });
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call replaces the field with a new dialog, so a later dismiss reaches only the most
     * recent one.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.pkg_please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Checking for null and isShowing makes repeated calls do nothing.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void bindImage(View view, final HolidayPackage holidayPackage) {
        ImageView packageImage = (ImageView) view.findViewById(R.id.iv_package_image);
        // The image list only decides whether a picture is shown. The picture itself is the key
        // image, loaded through the base URL's resize endpoint.
        if (holidayPackage.getPackageImages() != null && holidayPackage.getPackageImages().size() > 0) {
            String s=NetworkUtils.getBaseUrl()+"/node_image/t_large,c_fit/imageURL?url="+holidayPackage.getKeyImage().getImageUrl();
            Picasso.with(getActivity())
                    .load(s)
                    .placeholder(R.drawable.pck_placeholder_trip_landscape)
                    .into(packageImage);
            packageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the gallery over android.R.id.content, starting at the first image. The
                    // back-stack entry lets Back close it with the slide animations.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    PackageGalleryFragment fragment = PackageGalleryFragment.newInstance(holidayPackage.getPackageImages(), 0);
                    ft.setCustomAnimations(R.anim.slide_in_bottom,
                            R.anim.slide_out_bottom,
                            R.anim.slide_in_bottom,
                            R.anim.slide_out_bottom);
                    ft.add(android.R.id.content, fragment, PackageGalleryFragment.CANONICAL_NAME);
                    ft.addToBackStack(PackageGalleryFragment.CANONICAL_NAME).commit();
                }
            });
        } else {
            // Without images the placeholder is shown and no click listener is set.
            Picasso.with(getActivity())
                    .load(R.drawable.pck_placeholder_trip_landscape)
                    .into(packageImage);
        }
    }
}
