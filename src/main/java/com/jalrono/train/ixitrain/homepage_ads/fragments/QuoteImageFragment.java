/*
 * Shows a list of quote images as swipeable pages that can be zoomed, and lets the user share the
 * page in view as an image file. onCreateView reads the URL array from the arguments, sets up the
 * ViewPager with QuotePagerAdapter, and keeps selectedPosition in step with the visible page. Each
 * page hides its share button until Picasso has loaded the image. A share tap first asks for the
 * storage permission through Dexter, then calls shareImage. shareImage reuses a saved copy of the
 * image or downloads and saves one, then hands it to a chooser as a FileProvider content URI.
 */
package com.jalrono.train.ixitrain.homepage_ads.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.Toast;

import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.view.TouchImageView;
import com.jalrono.train.ixitrain.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class QuoteImageFragment extends Fragment {

    public static final String TAG = QuoteImageFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = QuoteImageFragment.class.getCanonicalName();

    /**
     * Set from the arguments in onCreateView before the adapter is attached, because getCount and
     * every page index read this array.
     */
    private String[] quoteUrls;
    private ViewPager viewPager;
    /**
     * Index into quoteUrls of the page now in view; share taps use it instead of the index of the
     * page that holds the button.
     */
    private int selectedPosition;
    /**
     * Kept in a field because Picasso holds a Target only by a weak reference, so a local one
     * could be collected before the download ends.
     */
    private Target shareTarget;

    /**
     * The three values are read back under the same keys, so any key changed here must also change
     * in onCreateView.
     */
    public static QuoteImageFragment newInstance(String title, final String[] quoteUrls, int selectedPosition) {
        QuoteImageFragment fragment = new QuoteImageFragment();
        Bundle args = new Bundle();
        args.putStringArray("KEY_HOME_PAGE_QUOTE_URL", quoteUrls);
        args.putString("KEY_TITLE", title);
        args.putInt("KEY_SELECTED_POSITION", selectedPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_train_home_page_quote_image, null);

        // Must be read before setAdapter below, since the adapter's getCount dereferences this
        // field right away.
        quoteUrls = getArguments().getStringArray("KEY_HOME_PAGE_QUOTE_URL");

        viewPager = (ViewPager) v.findViewById(R.id.view_pager_quotes);
        // Disabling clipping together with the side padding lets the pages on either side show in
        // the 20 dp gutters, with 10 dp between pages.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(AppUtils.dpToPx(getActivity(), 20), 0, AppUtils.dpToPx(getActivity(), 20),
                AppUtils.dpToPx(getActivity(), 20));
        viewPager.setPageMargin(AppUtils.dpToPx(getActivity(), 10));

        viewPager.setAdapter(new QuotePagerAdapter(getActivity()));
        viewPager.setCurrentItem(getArguments().getInt("KEY_SELECTED_POSITION"), true);
        // The listener below is added afterwards, so record the initial page here
        selectedPosition = viewPager.getCurrentItem();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }
        });

        return v;
    }

    /**
     * Inner class so it can read quoteUrls and selectedPosition and call shareImage on the
     * enclosing fragment.
     */
    public final class QuotePagerAdapter extends PagerAdapter {

        private Context context;

        private LayoutInflater inflater;

        public QuotePagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Valid only because instantiateItem returns the inflated page view itself as the page
            // key.
            return view == object;
        }

        @Override
        public int getCount() {
            return quoteUrls.length;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // The container is passed only for layout params; attachToRoot is false because the
            // view is added by hand further down.
            View v = this.inflater.inflate(R.layout.train_home_page_image_layout, container, false);

            assert v != null;

            final TouchImageView imageView = (TouchImageView) v.findViewById(R.id.iv_quote);

            final Button btn_share_quote = (Button) v.findViewById(R.id.btn_share_quote);

            // Sharing is only offered once the image has loaded
            btn_share_quote.setVisibility(View.INVISIBLE);

            // Every page gets its own listener, but each one shares quoteUrls[selectedPosition],
            // which is the page the user is looking at.
            btn_share_quote.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The permission is checked on every tap; the share only runs from
                    // onPermissionGranted, and a denial only shows a toast.
                    Dexter.checkPermission(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            shareImage(quoteUrls[selectedPosition]);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(getActivity(), "External storage permission is " +
                                    "required for saving image in device storage.",
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken token) {
                            // Continues the request with no explanation dialog, so the system
                            // prompt appears straight away.
                            token.continuePermissionRequest();
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });

            // Loads asynchronously; the button becomes visible only in onSuccess, so a failed load
            // leaves no way to share a missing image.
            Picasso.with(getActivity()).load(quoteUrls[position]).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    btn_share_quote.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    btn_share_quote.setVisibility(View.INVISIBLE);
                }
            });

            container.addView(v, 0);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with addView in instantiateItem, so pages the pager discards leave the
            // container.
            container.removeView((View) object);
        }
    }

    // Shares the saved copy of the quote image, downloading and saving it first if needed
    private void shareImage(String fileUrl) {
        // The dialog is dismissed on every way out of this method: a saved copy, a save result of
        // null or missing, and a failed download.
        ProgressDialogHelper.show(getActivity(), null, getString(R.string.wait));
        // Uses the last path segment of the URL, so a URL ending in quote7.jpg gives quote7.jpg; a
        // URL with the same last segment maps to the same saved file.
        final String fileName = URLUtil.guessFileName(fileUrl, null, null);
        File shareImageFile = AppUtils.getQuoteFile(fileName);

        // A null result means no saved copy is available, so the image is fetched and saved before
        // sharing.
        if(shareImageFile == null) {

            Picasso.with(getActivity()).load(fileUrl).into(shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    File imageFile =
                            AppUtils.saveBitmap(bitmap, fileName, AppUtils.quotesDir);
                    if (imageFile != null && imageFile.exists()) {
                        // The authority string must match a provider declared by the app, or
                        // getUriForFile throws IllegalArgumentException.
                        Uri uri = FileProvider.getUriForFile(getActivity(), "com.jalrono.train.ixitrain.fileprovider", imageFile);

                        ProgressDialogHelper.dismiss(getActivity());
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.to_enjoy_awesome));
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Without this flag the receiving app cannot open the content URI passed
                        // in EXTRA_STREAM.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(shareIntent);
                    } else {
                        ProgressDialogHelper.dismiss(getActivity());
                    }
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    ProgressDialogHelper.dismiss(getActivity());
                }
            });

        } else {

            // Same intent as the download branch, built at once because the file already exists.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.jalrono.train.ixitrain.fileprovider", shareImageFile);
            ProgressDialogHelper.dismiss(getActivity());

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.to_enjoy_awesome));
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        }
    }
}
