/*
 * Binds the quote cards of a homepage section from a list of HomepageAdUnit items: each card shows
 * its image and offers sharing, either through the app returned by WhatsAppFinder.findInstalledApp
 * or untargeted. A share tap first obtains the storage-write permission through Dexter, then
 * shareImage either reuses a saved file or downloads the image into a Picasso Target held in
 * shareTarget, saves it and sends an ACTION_SEND intent carrying a FileProvider URI. Tapping a
 * card opens QuoteImageFragment over the activity content with every unit's webUrl and the tapped
 * index, then calls HomepageAdLauncher. The constructor's context must be a BaseAppCompatActivity,
 * since the click and share paths cast it.
 */
package com.jalrono.train.ixitrain.homepage_ads.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.homepage_ads.HomepageAdLauncher;
import com.jalrono.train.ixitrain.homepage_ads.HomepageAdUnit;
import com.jalrono.train.ixitrain.homepage_ads.fragments.QuoteImageFragment;
import com.jalrono.train.ixitrain.util.WhatsAppFinder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.List;

/**
 * Adapter for two plus columns quotes section in homepage
 */
public class TwoPlusColumnsQuotesAdapter extends RecyclerView.Adapter {
    public static final String TAG = TwoPlusColumnsQuotesAdapter.class.getSimpleName();
    public final static String CLASS_NAME = TwoPlusColumnsQuotesAdapter.class.getCanonicalName();

    private Context context;
    private List<HomepageAdUnit> adUnits;
    /**
     * Section label sent to HomepageAdLauncher when a card is opened.
     */
    private String sectionName = "TWO_PLUS_COLUMNS_QUOTES";

    private String trackingSource;

    // Strong reference so the share download target is not collected before its callbacks run.
    private Target shareTarget;


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only builds QuotesViewHolder.
        QuotesViewHolder quotesViewHolder = (QuotesViewHolder) holder;
        bindQuote(quotesViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Constructor
     */
    public TwoPlusColumnsQuotesAdapter(Context context, List<HomepageAdUnit> adUnits, String trackingSource) {
        this.context = context;
        this.adUnits = adUnits;
        this.trackingSource = trackingSource;
    }

    /**
     * retrieves instance of the view holder
     */
    public QuotesViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.train_home_page_two_plus_column_quote_unit_layout, parent, false);
        QuotesViewHolder holder = new QuotesViewHolder(context, v);

        return holder;
    }

    /**
     * initializes each view holder with required data
     */
    public void bindQuote(QuotesViewHolder viewHolder, final int position) {
        // Loaded with the application context so the request is not tied to the activity.
        Picasso.with(context.getApplicationContext()).load(adUnits.get(position).getImageUrl()).into(viewHolder.imageView);
        // The installed-app lookup runs on every bind; when it finds an app, its label, icon and
        // package name drive the title button, and the separate share icon is shown as well.
        WhatsAppFinder.InstalledAppInfo appInfo = WhatsAppFinder.findInstalledApp(context);
        if (appInfo != null) {
            viewHolder.appIconView.setVisibility(View.VISIBLE);
            viewHolder.shareView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(appInfo.getLabel());
            // The package name is kept as the view's tag so the click handler below can address
            // the share to that app.
            viewHolder.titleView.setTag(appInfo.getPackageName());
            viewHolder.appIconView.setImageDrawable(appInfo.getIcon());
        } else {
            // With no app found, the title becomes a plain share button and both icon views are
            // hidden.
            viewHolder.titleView.setText(R.string.share);
            viewHolder.appIconView.setVisibility(View.GONE);
            viewHolder.shareView.setVisibility(View.GONE);
        }

        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // While a Dexter request is already in progress, further taps are ignored instead
                // of starting a second request.
                if(!Dexter.isRequestOngoing()) {
                    // The write permission is obtained first because shareImage may save the
                    // downloaded bitmap to storage before sharing it.
                    Dexter.checkPermission(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // A tag means an app was found at bind time, so the share goes to that
                            // package; without one the intent is left open to any handler.
                            if(view.getTag()!= null) {
                                shareImage(adUnits.get(position).getWebUrl(), view.getTag().toString());
                            } else {
                                shareImage(adUnits.get(position).getWebUrl(), null);
                            }
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // Denial only shows a message; nothing is downloaded or shared.
                            Toast.makeText(context, "External storage permission is required for saving image in device storage.", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Proceeds straight to the system permission dialog without showing a
                            // separate explanation first.
                            token.continuePermissionRequest();
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });

        // The share icon always sends an untargeted share, even when an app was found.
        viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Dexter.isRequestOngoing()) {
                    Dexter.checkPermission(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            shareImage(adUnits.get(position).getWebUrl(), null);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            Toast.makeText(context, "External storage permission is required for saving image in device storage.", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });


        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show a toast and open nothing; this cast requires the context
                // to be an Activity.
                if(!NetworkUtils.isConnected(context)) {
                    AppUtils.showNoInternetToast((Activity) context);
                } else {

                    // Requires the context to be a BaseAppCompatActivity, otherwise this cast
                    // throws.
                    FragmentManager fm = ((BaseAppCompatActivity) context).getSupportFragmentManager();

                    // Every unit's webUrl is collected in list order so the viewer receives the
                    // whole section plus the tapped index; for example, tapping the third of four
                    // cards passes four URLs and position 2.
                    String[] images = new String[adUnits.size()];
                    int count = 0;
                    for(HomepageAdUnit adUnit : adUnits) {
                        images[count] = adUnit.getWebUrl();
                        count++;
                    }

                    Fragment fragment = QuoteImageFragment.newInstance(trackingSource, images, position);

                    // Shared-element and enter transitions are set only from API 21, where
                    // shared-element transitions are supported.
                    if (Build.VERSION.SDK_INT >= 21) {
                        fragment.setSharedElementEnterTransition(new DetailsTransition());
                        fragment.setEnterTransition(new Fade());
                        fragment.setSharedElementReturnTransition(new DetailsTransition());
                    }

                    if(fragment != null) {
                        // The shared-element name must match the transition name on the receiving
                        // view inside the fragment for the image to animate; add keeps the
                        // homepage underneath, and the back-stack entry lets Back remove the
                        // viewer.
                        fm.beginTransaction().addSharedElement(v, "QuoteImage")
                                .add(android.R.id.content, fragment).addToBackStack(QuoteImageFragment.CANONICAL_NAME).commit();
                    }

                    // The launcher is called after the viewer is added, with the same unit and
                    // this section's name.
                    HomepageAdLauncher.openAdUnit(adUnits.get(position), sectionName, context, trackingSource);
                }
            }
        });
    }

    /**
     * returns item count
     *
     * @return count
     */
    @Override
    public int getItemCount() {
        // Read from the live list, so the count follows whatever the caller has put in it.
        return adUnits.size();
    }

    /**
     * View holder
     */
    public static final class QuotesViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imageView;
        TextView titleView;
        ImageView appIconView;
        /**
         * Share icon, visible only when an app was found at bind time.
         */
        ImageView shareView;

        /**
         * set viewholder field
         */
        public QuotesViewHolder(Context context, View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            imageView = itemView.findViewById(R.id.iv_ad_unit_image);
            titleView = itemView.findViewById(R.id.tv_app_name);
            appIconView = itemView.findViewById(R.id.iv_app_icon);
            shareView = itemView.findViewById(R.id.iv_share);
            // Only the title gets a custom typeface; the other views are images.
            titleView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getLightTypeface(context));
        }
    }

    /**
     * Downloads an image if it is not saved yet and shares it, optionally through the given app package
     */
    private void shareImage(final String url, final String appName) {
        // The name depends on the URL alone, so sharing the same URL again finds the file saved by
        // an earlier share and skips the download.
        final String fileName = URLUtil.guessFileName(url, null, null);
        File file = AppUtils.getQuoteFile(fileName);
        // A null file means no saved copy exists yet, so the image must be fetched, which needs a
        // connection.
        if( file == null) {
            if (!NetworkUtils.isConnected(context)) {
                AppUtils.showNoInternetToast((Activity) context);
            } else {
                // A share started while another is still downloading replaces shareTarget, so the
                // adapter then holds only the newest target.
                Picasso.with(context).load(url)
                        .into(shareTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // The share needs the image as a file, so the downloaded bitmap is saved
                                // first. If saving fails, nothing is shared.
                                File file = AppUtils.saveBitmap(bitmap, fileName, AppUtils.quotesDir);
                                // Only a saved, existing file is shared; a null or missing file
                                // just closes the progress dialog.
                                if(file != null && file.exists()){
                                    // FileProvider turns the file into a content URI under this
                                    // authority, which must match the provider declared in the app
                                    // manifest.
                                    Uri bmpUri = FileProvider.getUriForFile(context, "com.jalrono.train.ixitrain.fileprovider", file);

                                    final Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                                    intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.to_enjoy_awesome));
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                    // The read grant lets the receiving app open the content URI
                                    // through the provider.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // With a package set, only that app can receive the intent;
                                    // without one, the system chooses or asks the user for a
                                    // handler.
                                    if( appName != null) intent.setPackage(appName);
                                    // The dialog shown in onPrepareLoad is closed before the share
                                    // screen starts.
                                    ProgressDialogHelper.dismiss((Activity) context);
                                    context.startActivity(intent);
                                } else {
                                    ProgressDialogHelper.dismiss((Activity) context);
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // loading failed
                                ProgressDialogHelper.dismiss((Activity) context);
                            }

                            // Picasso calls this before the load begins, so the progress dialog
                            // covers the whole download.
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                // loading started
                                ProgressDialogHelper.show((BaseAppCompatActivity) context, null, context.getString(R.string.wait));
                            }
                        });
            }
        } else {
            // image already saved, share it directly
            Uri bmpUri = FileProvider.getUriForFile(context, "com.jalrono.train.ixitrain.fileprovider", file);
            // This branch builds the same intent as the download branch, without waiting on any
            // load.
            ProgressDialogHelper.dismiss((Activity) context);

            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.to_enjoy_awesome));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if( appName != null) intent.setPackage(appName);

            context.startActivity(intent);
        }

    }

}
