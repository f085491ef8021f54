/*
 * Runs one train PNR lookup and reports the outcome to a host through Callbacks. onAttach resolves
 * the host, and onCreate reads the arguments written by newInstance and decides whether the web
 * view works hidden. onViewCreated then does one of three things: it hands back an already stored
 * valid itinerary, starts a ScrapeTask on a thread pool, or calls loadMpWebDom to load the scraper
 * page. The page calls back through the JavascriptInterface methods, which hop to the UI thread.
 * In hidden mode loadMpWebDom arms a timeout message on handler. User-triggered runs that time out
 * or report an error are retried in a visible web view, while other runs that time out fail and
 * close the fragment.
 */
package com.jalrono.train.ixitrain.addpnr;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.components.framework.DefaultAPIException;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.helper.ItineraryHelper;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.util.AddPnrScraperUtils;
import com.jalrono.train.ixitrain.R;

import app.main.train.ui.addpnr.HideLoaderRunnable;
import app.main.train.ui.addpnr.ScrapeTask;
import app.main.train.ui.addpnr.ShowLoaderRunnable;
import app.main.lib.utils.AppUtils;
import app.main.lib.utils.DeviceUtils;
import app.external.core.lib.internal.util.StringUtils;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPnrWorkerFragment extends GenericScraperFragment {
    public static String TAG = AddPnrWorkerFragment.class.getCanonicalName();
    /**
     * Assigned in onAttach unless already set; onAttach runs before onCreate, which may already
     * call it, and no use below checks it for null.
     */
    public Callbacks callbacks;
    /**
     * Decided in onCreate and cleared on the first fallback to a visible view, which is what keeps
     * the timeout, onError and onWebViewFallback from switching twice.
     */
    public boolean hiddenWebView;
    public boolean ixiBook;
    public Mode mode;
    public String pnr;
    public String source;
    /**
     * Stamped at the start of every loadMpWebDom call, hidden or visible.
     */
    public long startTime;
    public boolean userTriggered = false;
    // Message 1 signals that the hidden web view timed out
    public Handler handler = new Handler(new Handler.Callback() {
        @Override // android.os.Handler.Callback
        public boolean handleMessage(Message message) {
            // A timeout can arrive after the fragment has left its host; then nothing is touched
            // and the message is reported as unhandled.
            if (!AddPnrWorkerFragment.this.isAdded() || AddPnrWorkerFragment.this.isRemoving() || AddPnrWorkerFragment.this.isDetached()) {
                return false;
            }
            // Acts only while still hidden, so a timeout firing after a fallback has already
            // cleared hiddenWebView is ignored.
            if (message.what == 1 && AddPnrWorkerFragment.this.hiddenWebView) {
                // User-triggered runs switch to the visible web view and reload the page instead
                // of failing.
                if (AddPnrWorkerFragment.this.userTriggered) {
                    AddPnrWorkerFragment.this.hiddenWebView = false;
                    AddPnrWorkerFragment.this.loadMpWebDom();
                    AddPnrWorkerFragment.this.callbacks.onScrapingFinished();
                } else {
                    // Runs that were not user-triggered give up with a generic API error and
                    // close.
                    AddPnrWorkerFragment.this.callbacks.onScrapingFailed(AddPnrWorkerFragment.this.pnr, new DefaultAPIException());
                    AddPnrWorkerFragment.this.closeFragment();
                }
            }
            return true;
        }
    });

    /**
     * ADDITION first looks for a stored valid itinerary and skips scraping if one is found;
     * REFRESH always scrapes.
     */
    public enum Mode {
        REFRESH,
        ADDITION
    }

    /**
     * Implemented by the parent fragment or, if there is none, by the host activity; see onAttach.
     */
    public interface Callbacks {
        void onItineraryParsed(TrainItinerary trainItinerary);

        void onItinerarySaved(TrainItinerary trainItinerary);

        void onScrapingFailed(String pnr, ResultException resultException);

        void onScrapingFinished();

        void onScrapingStarted();

        void removeFragment();
    }

    /**
     * Packs every option into the arguments bundle so they survive fragment re-creation; onCreate
     * reads them back under the same keys, including the lowercase "ixibook".
     */
    public static AddPnrWorkerFragment newInstance(String pnr, Mode mode, String source, boolean userTriggered, boolean ixiBook, boolean visibleOnly) {
        AddPnrWorkerFragment addPnrWorkerFragment = new AddPnrWorkerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pnr", pnr);
        bundle.putBoolean("userTriggered", userTriggered);
        bundle.putSerializable("mode", mode);
        bundle.putBoolean("ixibook", ixiBook);
        bundle.putString("source", source);
        bundle.putBoolean("visibleOnly", visibleOnly);
        addPnrWorkerFragment.setArguments(bundle);
        return addPnrWorkerFragment;
    }

    /**
     * Applies the scraper's optional user agent and, when enabled, third-party cookies on top of
     * the base setup; loadMpWebDom calls this before every page load.
     */
    @Override // com.jalrono.train.ixitrain.addpnr.GenericScraperFragment
    public void configureWebView() {
        super.configureWebView();
        if (AddPnrScraperUtils.getUserAgent() != null) {
            this.webView.getSettings().setUserAgentString(AddPnrScraperUtils.getUserAgent());
        }
        if (AddPnrScraperUtils.isAcceptCookie()) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
    }

    /**
     * Builds the base request object. A JSONException is only printed, so the object may come back
     * with fewer keys. For example, a hidden run yields flowType "pnrStatus", pnrNumber,
     * providerId and isHiddenWebView true.
     */
    public JSONObject createRequestParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("flowType", "pnrStatus");
            params.put("pnrNumber", this.pnr);
            params.put("providerId", AddPnrScraperUtils.getProviderId());
            params.put("isHiddenWebView", this.hiddenWebView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Pops the back stack at once and asks the host to remove the fragment when nothing was popped
     * or the pop threw; returns whether the pop succeeded.
     */
    public boolean closeFragment() {
        boolean popped;
        try {
            popped = getFragmentManager().popBackStackImmediate();
        } catch (Exception ignored) {
            popped = false;
        }
        if (!popped) {
            this.callbacks.removeFragment();
        }
        return popped;
    }

    /**
     * JavascriptInterface calls arrive on a WebView background thread, so the loader change is
     * posted to the UI thread; it is skipped in hidden mode.
     */
    @JavascriptInterface
    public void hideLoader() {
        if (!this.hiddenWebView) {
            getActivity().runOnUiThread(new HideLoaderRunnable(this));
        }
    }

    /**
     * Keeps callbacks set beforehand. Otherwise a parent fragment wins over the activity, and with
     * neither available attaching fails with a RuntimeException; a parent that does not implement
     * Callbacks fails the cast.
     */
    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.callbacks == null) {
            if (getParentFragment() != null) {
                this.callbacks = (Callbacks) getParentFragment();
            } else if (context instanceof Callbacks) {
                this.callbacks = (Callbacks) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement AddPnrWorkerFragment.Callbacks");
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.pnr = getArguments().getString("pnr");
        // An invalid PNR is reported to the host as a ResultException and the fragment asks to
        // close.
        if (!MyPNR.isTrainPNR(this.pnr)) {
            this.callbacks.onScrapingFailed(this.pnr, new ResultException(0, getActivity().getString(R.string.invalid_train_pnr)));
            closeFragment();
        }
        this.userTriggered = getArguments().getBoolean("userTriggered");
        this.mode = (Mode) getArguments().getSerializable("mode");
        this.ixiBook = getArguments().getBoolean("ixibook");
        this.source = getArguments().getString("source");
        // Hidden only when the caller did not demand a visible view and hidden web views are
        // enabled. visibleOnly false with the flag on gives true; visibleOnly true gives false
        // whatever the flag.
        boolean hidden = false;
        boolean notVisibleOnly = !getArguments().getBoolean("visibleOnly");
        if (notVisibleOnly && AddPnrScraperUtils.isHiddenWebEnabled()) {
            hidden = true;
        }
        this.hiddenWebView = hidden;
        // Runs before loadMpWebDom reads the encoded device id.
        DeviceUtils.init(getActivity());
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        // Drops every pending timeout so none fires against a destroyed fragment.
        this.handler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * On the UI thread, a hidden user-triggered run falls back to a visible reload; any other run
     * ignores the error.
     */
    @Override // com.jalrono.train.ixitrain.addpnr.GenericScraperFragment
    @JavascriptInterface
    public void onError(String error) {
        getActivity().runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                AddPnrWorkerFragment addPnrWorkerFragment = AddPnrWorkerFragment.this;
                if (addPnrWorkerFragment.hiddenWebView && addPnrWorkerFragment.userTriggered) {
                    AddPnrWorkerFragment.this.hiddenWebView = false;
                    AddPnrWorkerFragment.this.loadMpWebDom();
                }
            }
        });
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // A stored valid itinerary is handed back as saved, and the fragment closes without
        // scraping.
        if (Mode.ADDITION == this.mode) {
            TrainItinerary itinerary = ItineraryHelper.getItinerary(getActivity(), TrainItinerary.class, this.pnr);
            if (itinerary != null && itinerary.isValid()) {
                this.callbacks.onItinerarySaved(itinerary);
                closeFragment();
                return;
            }
        }
        // ScrapeTask runs on the shared thread pool with no page info when macro scraping is on or
        // for ixiBook; otherwise the scraper page is loaded in the web view.
        if (AddPnrScraperUtils.isMacroEnabled() || this.ixiBook) {
            new ScrapeTask(this, this.pnr, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            loadMpWebDom();
        }
    }

    /**
     * Same recovery as onError: only a hidden user-triggered run switches to a visible reload.
     */
    @Override // com.jalrono.train.ixitrain.addpnr.GenericScraperFragment
    @JavascriptInterface
    public void onWebViewFallback(String reason) {
        getActivity().runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                AddPnrWorkerFragment addPnrWorkerFragment = AddPnrWorkerFragment.this;
                if (addPnrWorkerFragment.hiddenWebView && addPnrWorkerFragment.userTriggered) {
                    AddPnrWorkerFragment.this.hiddenWebView = false;
                    AddPnrWorkerFragment.this.loadMpWebDom();
                }
            }
        });
    }

    /**
     * Receives PNR info from the page. With the parser enabled, the info goes to a new ScrapeTask
     * and the timeout stays armed; otherwise only the pending timeout is cancelled.
     */
    @JavascriptInterface
    public void pnrInfo(final String info) {
        getActivity().runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (AddPnrScraperUtils.isPnrParserEnabled()) {
                    AddPnrWorkerFragment addPnrWorkerFragment = AddPnrWorkerFragment.this;
                    new ScrapeTask(addPnrWorkerFragment, addPnrWorkerFragment.pnr, info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                }
                AddPnrWorkerFragment.this.handler.removeMessages(1);
            }
        });
    }

    /**
     * Mirrors hideLoader: posted to the UI thread and skipped in hidden mode.
     */
    @Override // com.jalrono.train.ixitrain.addpnr.GenericScraperFragment
    @JavascriptInterface
    public void showLoader() {
        if (!this.hiddenWebView) {
            getActivity().runOnUiThread(new ShowLoaderRunnable(this));
        }
    }

    /**
     * Starts a web view load and rebuilds requestParams on each call. Hidden runs tell the host
     * that scraping started and arm the timeout. Visible user-triggered runs report finished and
     * show the view, and return before any load if the view is gone. The parameters get the base
     * fields, a fresh uuid and device time, identifying fields when present, and app details.
     */
    public final void loadMpWebDom() {
        this.startTime = System.currentTimeMillis();
        if (this.hiddenWebView) {
            this.callbacks.onScrapingStarted();
            // The delay comes from the scraper settings. Each call arms its own message, and
            // onDestroy or a non-parser pnrInfo cancels all of them.
            this.handler.sendEmptyMessageDelayed(1, AddPnrScraperUtils.getTimeoutHiddenWebView());
        }
        if (!this.hiddenWebView && this.userTriggered) {
            this.callbacks.onScrapingFinished();
            if (getView() == null) {
                return;
            }
            // 0 is View.VISIBLE.
            getView().setVisibility(0);
        }
        String addPnrUrl = AddPnrScraperUtils.getAddPnrUrl();
        Context activity = getActivity();
        this.requestParams = createRequestParams();
        String advertisingId = JalronoTracker.getInstance().getAdvertisingId();
        try {
            // A new uuid and device time are generated for every load, so repeated loads never
            // share them.
            this.requestParams.put("uuid", UUID.randomUUID().toString());
            this.requestParams.put("deviceTime", new Date().getTime());
            String primaryEmail = IxiAuth.getInstance().getPrimaryEmail();
            // Each identifying field from here on is added only when non-empty.
            if (StringUtils.isNotEmpty(primaryEmail)) {
                this.requestParams.put("primaryEmail", primaryEmail);
            }
            if (StringUtils.isNotEmpty(advertisingId)) {
                this.requestParams.put("advertisingId", advertisingId);
            }
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getPhoneNumber())) {
                this.requestParams.put("phoneNumber", IxiAuth.getInstance().getPhoneNumber());
            }
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getFirstName())) {
                this.requestParams.put("firstName", IxiAuth.getInstance().getFirstName());
            }
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getLastName())) {
                this.requestParams.put("lastName", IxiAuth.getInstance().getLastName());
            }
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getUid())) {
                this.requestParams.put("ixiUid", IxiAuth.getInstance().getUid());
            }
            // profilePicture is derived from the uid and sent under the same condition as ixiUid.
            if (StringUtils.isNotEmpty(IxiAuth.getInstance().getUid())) {
                this.requestParams.put("profilePicture", ImageUtils.getProfilePictureUrl(IxiAuth.getInstance().getUid()));
            }
            if (StringUtils.isNotEmpty(DeviceUtils.getEncodedDeviceId(activity))) {
                this.requestParams.put("encodedDeviceId", DeviceUtils.getEncodedDeviceId(activity));
            }
            String cleverTapId = JalronoTracker.getInstance().getCleverTapId();
            if (StringUtils.isNotEmpty(cleverTapId)) {
                this.requestParams.put("clevertapId", cleverTapId);
            }
            if (JalronoTracker.getInstance().getUtm() != null) {
                this.requestParams.put("utm", JalronoTracker.getInstance().getUtm().toJson());
            }
            if (JalronoTracker.getInstance().getAttributionTarget() != null) {
                this.requestParams.put("attributionTarget", JalronoTracker.getInstance().getAttributionTarget());
            }
            if (JalronoTracker.getInstance().getGoogleAnalyticsModule().getTrackingId() != null) {
                this.requestParams.put("gaTrackingId", JalronoTracker.getInstance().getGoogleAnalyticsModule().getTrackingId());
            }
            // userName is only null-checked, so an empty name is still sent.
            if (IxiAuth.getInstance().getUserName() != null) {
                this.requestParams.put("userName", IxiAuth.getInstance().getUserName());
            }
            // These app details are always put, after every optional field. A JSONException
            // anywhere above leaves the remaining keys out.
            this.requestParams.put("debuggable", AppUtils.isDebuggable(activity));
            this.requestParams.put("apiHost", NetworkUtils.getApiHost());
            this.requestParams.put("os", "android");
            this.requestParams.put("versionName", AppUtils.getVersionName(activity));
            this.requestParams.put("versionCode", AppUtils.getVersionCode(activity));
            this.requestParams.put("packageName", activity.getPackageName());
            this.requestParams.put("appName", AppUtils.getAppName(activity));
            this.requestParams.put("ixiSrc", JalronoTracker.getInstance().getRedirectionIxiSrc());
        } catch (JSONException ignored) {
        }
        // Configuration comes before loadUrl so the user agent and cookie settings apply to this
        // load.
        configureWebView();
        this.webView.loadUrl(addPnrUrl);
        onUrlLoading();
    }
}
