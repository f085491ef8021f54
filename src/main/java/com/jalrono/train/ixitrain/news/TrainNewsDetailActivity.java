/*
 * Shows one news story, taken either as a serialized model from the launching intent or fetched by
 * post id through a background loader that parses the JSON reply. displayNews fills the title,
 * date, image and an HTML body in a WebView. The share action builds a deep link from the same
 * model. newsModel is shared by display and sharing, and progressDialog is shared by loading and
 * sharing. An interstitial ad may be loaded at start and is offered on back.
 */
package com.jalrono.train.ixitrain.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import android.text.Html;
import android.transition.Explode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.InterstitialAdController;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.news.model.TrainNewsModel;
import com.jalrono.train.ixitrain.services.NetworkClient;
import com.jalrono.train.ixitrain.util.TrainUrls;
import com.squareup.picasso.Picasso;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.SharingHelper;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainNewsDetailActivity extends BaseAppCompatActivity {

    public static final String TAG = TrainNewsDetailActivity.class.getSimpleName();

    private TextView titleView, sourceDateView;
    private ImageView imageView;
    private WebView webView;

    private ProgressDialog progressDialog;

    private TrainNewsModel newsModel;

    private InterstitialAdController interstitialAd;

    /**
     * Loader id 1 is started only from onCreate, using the intent's extras as args.
     */
    private LoaderManager.LoaderCallbacks<TrainNewsModel> loaderCallbacks = new LoaderManager.LoaderCallbacks<TrainNewsModel>() {
        @Override
        public Loader<TrainNewsModel> onCreateLoader(int id, Bundle args) {
            // The wait dialog appears when the loader is created and is dismissed in
            // onLoadFinished.
            progressDialog = ProgressDialog.show(TrainNewsDetailActivity.this, "", getString(R.string.please_wait), true);
            return new NewsLoader(TrainNewsDetailActivity.this, args.getString("KEY_POST_ID"));
        }

        @Override
        public void onLoadFinished(Loader<TrainNewsModel> loader, TrainNewsModel newsModel) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A failed fetch or parse yields null, which closes the screen instead of showing
            // empty views.
            if (newsModel == null) {
                finish();
            } else {
                TrainNewsDetailActivity.this.newsModel = newsModel;
                displayNews();
            }
        }

        @Override
        public void onLoaderReset(Loader<TrainNewsModel> loader) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content is set, hence before super.onCreate and
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_news_detail);
        initViews();

        newsModel = (TrainNewsModel) getIntent().getSerializableExtra("KEY_NEWS_ITEM");

        if (newsModel == null) {
            if (getIntent().hasExtra("KEY_POST_ID")) {
                // The whole extras bundle becomes the loader args, from which onCreateLoader reads
                // KEY_POST_ID. restartLoader discards any earlier loader with id 1. forceLoad is
                // needed because an AsyncTaskLoader does not start loading on its own.
                getSupportLoaderManager().restartLoader(1, getIntent().getExtras(), loaderCallbacks).forceLoad();
            } else {
                // With neither a model nor a post id, nothing is displayed and the interstitial
                // below is never set up.
                return;
            }
        } else {
            displayNews();
        }

        if (getIntent().getBooleanExtra("KEY_SHOW_INTERSTITAL", false)) {
            // The ad is loaded here and only offered later, from onBackPressed.
            interstitialAd = new InterstitialAdController(this);
            interstitialAd.load();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_news_title);
        sourceDateView = (TextView) findViewById(R.id.tv_source_date);
        imageView = (ImageView) findViewById(R.id.iv_news_image);
        webView = (WebView) findViewById(R.id.webview_news_detail);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 0, id 1, order 1, kept in the action bar; id 1 is what onOptionsItemSelected maps
        // to sharing.
        menu.add(0, 1, 1, R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                shareNews();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void shareNews() {
        // While the loader is still running, newsModel is null and tapping share does nothing.
        if (newsModel == null) {
            return;
        }
        // This dialog covers the wait until the share sheet launches, where
        // onShareLinkDialogLaunched dismisses it; onDestroy dismisses it otherwise.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);

        JalronoTracker.getInstance().sendEvent(this, TAG, "sharing_clicked", "post_url", newsModel.getUrl());


        // The canonical id is "news/" plus the post id. The description is the body with its HTML
        // removed by Html.fromHtml. The metadata key matches the extra name onCreate checks for a
        // post id.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("news/" + newsModel.getId())
                .setTitle(newsModel.getTitle())
                .setContentDescription(Html.fromHtml(newsModel.getContent()).toString())
                .setContentImageUrl(newsModel.getAttachmentUrl())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("KEY_POST_ID", "" + newsModel.getId());

        // Element 1 is the text after the first occurrence of the host marker, up to any second
        // one. A tail of "abc/" lacks "train-stories", so it becomes the host marker plus
        // "train-stories/abc/"; a tail that already contains it is kept as is.
        String[] segmentsUrl = newsModel.getUrl().split("railnews.example/");
        String path = segmentsUrl[1];
        if (!path.contains("train-stories")) {
            path = "railnews.example/train-stories/" + path;
        }

        // The deep-link path is the derived path, while the desktop fallback is the story's
        // original URL.
        LinkProperties linkProperties = new LinkProperties()
                .setFeature("sharing")
                .addControlParameter("$deeplink_path", path)
                .addControlParameter("$deeplink_title", newsModel.getTitle())
                .addControlParameter("$desktop_url", newsModel.getUrl())
                .addControlParameter("$twitter_card", "summary");

        // The five options are offered first in the sheet, in the order added.
        ShareSheetStyle shareSheetStyle = new ShareSheetStyle(this, newsModel.getTitle(), getString(R.string.read_more_here))
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL);

        branchUniversalObject.showShareSheet(this,
                linkProperties,
                shareSheetStyle,
                new Branch.BranchLinkShareListener() {
                    @Override
                    public void onShareLinkDialogLaunched() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onShareLinkDialogDismissed() {
                    }

                    @Override
                    public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError branchError) {
                    }

                    @Override
                    public void onChannelSelected(String channel) {
                        // The channel event is tracked only when a channel was actually reported.
                        if (channel != null) {
                            JalronoTracker.getInstance().sendEvent(TrainNewsDetailActivity.this, TAG, "sharing_channel_selected", "post_url", newsModel.getUrl());
                        }
                    }
                });
    }

    private void displayNews() {
        // The server date string is parsed with one pattern and reformatted as day, short month
        // name and year for display.
        Date date = DateFormatter.stringToDate("yyyy-MM-dd hh:mm:ss", newsModel.getDate());
        String dateString = DateFormatter.dateToString(date, "dd MMM, yyyy");

        sourceDateView.setText(dateString);
        titleView.setText(newsModel.getTitle());

        // A null or empty attachment URL falls back to the bundled default image.
        if (newsModel.getAttachmentUrl() != null && newsModel.getAttachmentUrl().length() != 0) {
            Picasso.with(this).load(newsModel.getAttachmentUrl()).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.train_news_default);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed in the body goes to an external app via ACTION_VIEW;
                // returning true stops the WebView from navigating itself.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        try {
            // The base URL lets relative links and images in the body resolve against the news
            // site. The prepended style caps images and tables at full width so they fit the
            // column. An OutOfMemoryError leaves the body blank instead of crashing.
            webView.loadDataWithBaseURL("http://www.railnews.example", "<style>img{display: inline;height: auto;max-width: 100%;} table {display: inline;border: 1px solid black; max-width: 100%;}</style>" + newsModel.getContent(), "text/html", "UTF-8", null);
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * As a static nested class it holds no implicit reference to the activity; it keeps only the
     * post id.
     */
    private static final class NewsLoader extends AsyncTaskLoader<TrainNewsModel> {

        String postId;

        public NewsLoader(Context context, String postId) {
            super(context);
            this.postId = postId;
        }

        @Override
        public TrainNewsModel loadInBackground() {
            return loadNews();
        }

        public TrainNewsModel loadNews() {
            String url = TrainUrls.getWordpressPostUrl(postId);
            String json = NetworkClient.getInstance().get(url);
            // A null or empty reply yields null, which makes onLoadFinished close the screen.
            if (StringUtils.isNotEmpty(json)) {
                return parseNews(json);
            }
            return null;
        }

        public TrainNewsModel parseNews(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing status throws a JSONException that the outer catch turns into null; a
                // status other than "ok", in any case, also ends in null.
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("ok")) {
                    JSONObject savedNewsModel;
                    TrainNewsModel newsModel;
                    // Title, date, id, url and content are all required; if any is missing, the
                    // exception rejects the whole story with null.
                    try {
                        savedNewsModel = jsonObject.getJSONObject("post");
                        newsModel = new TrainNewsModel();
                        // Html.fromHtml turns tags and entities in the title into plain text.
                        newsModel.setTitle(Html.fromHtml(savedNewsModel.getString("title")).toString());
                        newsModel.setDate(savedNewsModel.getString("date"));
                        newsModel.setId(savedNewsModel.getLong("id"));
                        newsModel.setUrl(savedNewsModel.getString("url"));
                        newsModel.setContent(savedNewsModel.getString("content"));

                        if (!savedNewsModel.has("author")) {
                            // do nothing
                        } else {
                            Object authorObj = savedNewsModel.get("author");
                            // The author may come as an object or as an array whose first object
                            // is used. An empty array stays an array, fails the JSONObject test
                            // and leaves the author unset.
                            if (authorObj instanceof JSONArray && ((JSONArray) authorObj).length() > 0) {
                                authorObj = ((JSONArray) authorObj).getJSONObject(0);
                            }
                            if (authorObj instanceof JSONObject) {
                                if (((JSONObject) authorObj).has("name")) {
                                    newsModel.setAuthor(((JSONObject) authorObj).getString("name"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        return null;
                    }
                    // The image fields are optional. Any exception here is swallowed, and the
                    // model is still returned with whatever was set before the failure.
                    try {
                        boolean thumbnailSet = false;
                        if (savedNewsModel.has("thumbnail")) {
                            String thumbnail = savedNewsModel.getString("thumbnail");
                            // An empty thumbnail string is treated as absent, so the attachment
                            // fallback below can still fill it.
                            if (!thumbnail.equals("")) {
                                thumbnailSet = true;
                                newsModel.setThumbnailUrl(thumbnail);
                            }
                        }

                        if (savedNewsModel.has("attachments")) {
                            JSONArray images = savedNewsModel.getJSONArray("attachments");

                            if (images.length() > 0) {
                                JSONObject image = images.getJSONObject(0);
                                if (image.has("images") && image.optJSONObject("images") != null) {
                                    // The medium_large size is preferred, falling back to medium.
                                    // With neither, the attachment URL stays unset and displayNews
                                    // shows the default image.
                                    JSONObject img = image.getJSONObject("images").optJSONObject("medium_large");
                                    if (img == null) {
                                        img = image.getJSONObject("images").optJSONObject("medium");
                                    }
                                    if (img != null) {
                                        newsModel.setAttachmentUrl(img.getString("url"));
                                    }
                                    // A thumbnail from the first attachment is used only if the
                                    // post had no usable thumbnail, trying post-thumbnail before
                                    // thumbnail.
                                    if (!thumbnailSet) {
                                        if (image.getJSONObject("images").has("post-thumbnail")) {
                                            newsModel.setThumbnailUrl(image.getJSONObject("images").getJSONObject("post-thumbnail").getString("url"));
                                        } else if (image.getJSONObject("images").has("thumbnail")) {
                                            newsModel.setThumbnailUrl(image.getJSONObject("images").getJSONObject("thumbnail").getString("url"));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    return newsModel;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first pops fragments. Otherwise, if the ad controller exists and show(...) returns
        // true, default back handling is skipped and the listener's finish() closes the screen
        // later. With no ad, or when show returns false, default back runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (interstitialAd == null || !interstitialAd.show(new InterstitialAdController.AdClosedListener() {
            // the controller finishes the screen itself when its ad closes
            public void onAdClosed() {
                TrainNewsDetailActivity.this.finish();
            }
        })) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
