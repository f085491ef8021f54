package com.jalrono.train.ixitrain.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.train.ixitrain.R;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Fragment} holding seat map for specified coach type
 *
 */
public class CoachLayoutFragment extends BaseFragment
{
    public static final String TAG = CoachLayoutFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = CoachLayoutFragment.class.getCanonicalName();

    private List<String> imageNames;

    private ProgressBar progressBar;

    /**
     * Returns a new instance of {@link CoachLayoutFragment}
     *
     * @param images seat map image names
     * @return {@link CoachLayoutFragment}
     */
    public static CoachLayoutFragment newInstance(List<String> images)
    {
        CoachLayoutFragment fragment = new CoachLayoutFragment();
        Bundle args = new Bundle();
        // The cast needs an ArrayList; any other List type throws ClassCastException.
        args.putStringArrayList("KEY_IMAGES", (ArrayList<String>) images);
        fragment.setArguments(args);
        return fragment;
    }

    public CoachLayoutFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // imageNames is null when KEY_IMAGES is absent, and onCreateView would then fail on
        // size().
        imageNames = getArguments().getStringArrayList("KEY_IMAGES");
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_seat_layout, null);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        //Using Zoom Controls
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // 100 means 100% scale. Built-in pinch zoom stays on while the on-screen zoom buttons are
        // hidden.
        webView.setInitialScale(100);
        webView.getSettings().setUseWideViewPort (true);

        //Setting the offline cache for web page
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(getActivity().getCacheDir().getPath());
        //Use the default cache mode
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // The bar hides only at exactly 100 and reappears for any lower value.
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Width is converted from physical pixels to CSS pixels using the display density, so
        // each image spans the screen width.
        int mScreenWidth = (int) (((WindowManager)getActivity().getSystemService("window"))
            .getDefaultDisplay().getWidth() / getResources().getDisplayMetrics().density);

        // String to hold html for web page
        String html = "<html><head></head><body><meta name=viewport content=target-densitydpi=device-dpi,width=device-width>";
        for (int i = 0; i < imageNames.size(); i++) {
            // Headers appear only when there is more than one image, numbered from 1; three images
            // give Coach layout 1, 2 and 3.
            if(imageNames.size()>1) {
                html += "<div style='padding: 30px 0 30px 25px; font-size: 35px; background-color: #4285f4 ;color: #fff; width:" + mScreenWidth + "px'>" + " Coach layout " + (i + 1) + " "+"</div> ";
            }
            String image_url = "https://images.trainapp.example/img/zeusMobi/train-icons/seatMap/" + imageNames.get(i);
            html += "<img src=" + image_url + " width=" + mScreenWidth + "px>";
        }html += "</body></html>";

        //Load data in webpage
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return view;
    }
}
