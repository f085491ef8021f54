/*
 * Shows share content and, on request, builds a personal invite link for the user to share. On
 * create it shows an ad-free end date if a future one is stored, wires the invite button and
 * starts a loader for ShareAppData. When the data arrives, the loader callback binds the image,
 * title and subtitle and reveals the invite button. The button checks for a network connection and
 * a logged-in user, logging in first if needed. It then shows a progress dialog while Branch
 * generates a short link carrying the user's details, and on success puts the link into the share
 * text and passes it to ShareHelper.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.helper.ShareHelper;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.loader.ShareAppDataLoader;
import com.jalrono.train.ixitrain.model.ShareAppData;
import com.squareup.picasso.Picasso;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InviteFriendsActivity extends BaseAppCompatActivity {

    private static final String TAG = InviteFriendsActivity.class.getSimpleName();

    private TextView titleView, subtitleView, adFreeDateView;

    private ProgressDialog progressDialog;

    private ProgressBar loadingBar;

    private ShareHelper shareHelper;

    private ShareAppData shareAppData;

    /**
     * Loader callbacks for ShareAppData. onLoaderReset does nothing, so the last loaded data stays
     * bound.
     */
    private LoaderManager.LoaderCallbacks<ShareAppData> callbacks =
            new LoaderManager.LoaderCallbacks<ShareAppData>() {

                @Override
                public Loader<ShareAppData> onCreateLoader(int id, Bundle args) {
                    return new ShareAppDataLoader(InviteFriendsActivity.this);
                }

                @Override
                public void onLoadFinished(Loader<ShareAppData> loader, ShareAppData data) {
                    onShareDataLoaded(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<ShareAppData> loader) {
                }

                // shareAppData is set here before the invite button is made visible, and
                // createInviteLink reads it. A null result hides the spinner but leaves the button
                // as the layout defines it.
                public void onShareDataLoaded(Loader<ShareAppData> loader, ShareAppData data) {
                    loadingBar.setVisibility(View.GONE);
                    if (data != null) {
                        findViewById(R.id.btn_invite).setVisibility(View.VISIBLE);
                        shareAppData = data;
                        bindShareData(shareAppData);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        getSupportActionBar().setTitle(getResources().getString(R.string.share));
        initViews();
        shareHelper = new ShareHelper(getResources(), getPackageManager(), this);
        // Stored as epoch milliseconds with a default of 0, so the line appears only when a future
        // end time was saved.
        long adFreeDate = PreferenceManager.getDefaultSharedPreferences(this).getLong("KEY_AD_FREE_END_DATE_MILLIS", 0);
        if (adFreeDate > System.currentTimeMillis()) {
            Date date = new Date(adFreeDate);
            adFreeDateView.setVisibility(View.VISIBLE);
            // Html.fromHtml makes the date bold. It is formatted as a two-digit day, short month
            // and four-digit year in the default locale.
            adFreeDateView.setText(Html.fromHtml("You are ad-free till <b>" + new SimpleDateFormat("dd MMM yyyy").format(date) + "</b>"));
        }
        findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked first, so an offline user sees the no-internet message
                // even when not logged in.
                if (!NetworkUtils.isConnected(InviteFriendsActivity.this)) {
                    FeedbackUtils.showNoInternet(InviteFriendsActivity.this);
                } else if (!IxiAuth.getInstance().isUserLoggedIn()) {
                    IxiAuth.getInstance().login(InviteFriendsActivity.this,
                            getString(R.string.login_to_remove_ads), new BaseLazyLoginFragment.Callbacks() {
                                @Override
                                public void onLoginSuccessFull() {
                                    // Runs only after a successful login. Login errors and cancels
                                    // do nothing, so the user must tap the button again.
                                    showProgressDialog();
                                    createInviteLink();
                                }

                                @Override
                                public void onLoginError() {

                                }

                                @Override
                                public void onLoginCancelled() {

                                }
                            });
                } else {
                    showProgressDialog();
                    createInviteLink();
                }
            }
        });

        // Runs last, after the views and click listener exist, because its callback touches
        // loadingBar and the invite button.
        loadShareData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTypeface(FontUtils.getRegularTypeface());
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        subtitleView.setTypeface(FontUtils.getRegularTypeface());
        adFreeDateView = (TextView) findViewById(R.id.tv_adfree_date);
        adFreeDateView.setTypeface(FontUtils.getLightTypeface());
        loadingBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    private void loadShareData() {
        loadingBar.setVisibility(View.VISIBLE);
        // restartLoader with id 100 replaces any earlier loader under that id. forceLoad starts it
        // at once, so onLoadFinished receives fresh data.
        getSupportLoaderManager().restartLoader(100, null, callbacks).forceLoad();
    }

    private void bindShareData(ShareAppData data) {
        ImageView shareImage = (ImageView) findViewById(R.id.iv_share_app);
        // Picasso fetches the image in the background and sets it on the view when it arrives.
        Picasso.with(this).load(data.getImageUrl()).into(shareImage);
        subtitleView.setText(data.getSubTitle());
        titleView.setText(data.getTitle());
    }

    private void createInviteLink() {
        // The user id serves as both the canonical identifier and the "id" metadata. Name, email,
        // profile picture URL, source, link type and version code travel with the link.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(IxiAuth.getInstance().getUserId())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("name", IxiAuth.getInstance().getName())
                .addContentMetadata("id", IxiAuth.getInstance().getUserId())
                .addContentMetadata("email", IxiAuth.getInstance().getEmail())
                .addContentMetadata("profile_picture", ImageUtils.getProfilePictureUrl(IxiAuth.getInstance().getUserId()))
                .addContentMetadata("ixiSrc", CacheManager.getInstance().getIxiSource())
                .addContentMetadata("link_type", "link_inviteAndEarn")
                .addContentMetadata("app_version_code", Integer.toString(AppUtils.getVersionCode(getApplicationContext())));
        LinkProperties lp = new LinkProperties()
                .setFeature("invite");

        // The callback runs later, after link creation succeeds or fails. Both paths dismiss the
        // progress dialog.
        buo.generateShortUrl(InviteFriendsActivity.this, lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    String shareText = getResources().getString(R.string.refer_friends_text);
                    String subject = getResources().getString(R.string.refer_friends_subject);
                    // Non-empty server-provided text and subject each replace the resource
                    // defaults, independently of each other.
                    if (StringUtils.isNotEmpty(shareAppData.getReferalText())) {
                        shareText = shareAppData.getReferalText();
                    } if (StringUtils.isNotEmpty(shareAppData.getReferalSubject())) {
                        subject = shareAppData.getReferalSubject();
                    }
                    // String.format puts the link into the text, so both the default and the
                    // server text must hold a format specifier for it. The same formatted string
                    // is passed in two argument positions.
                    shareHelper.shareWithTargets(String.format(shareText, url), subject, null, null, null, String.format(shareText, url));
                    dismissProgressDialog();
                } else {
                    dismissProgressDialog();
                    Toast.makeText(InviteFriendsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showProgressDialog() {
        // Creates a new dialog on each call and keeps only the latest in the field.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // The field is cleared only when the dialog was showing; with no dialog, or one already
        // closed, nothing changes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
