/*
 * Hosts a full-screen banner ad as a child fragment with a skip button, and passes banner load
 * events and skips on to an optional listener. onCreateView reuses a banner that the child
 * fragment manager already restored into fl_content, or builds one from the ad unit id in the
 * arguments and adds it. In both cases it attaches a new load callback, so a restored banner also
 * reports to this fragment. When the banner loads, the ll_container view is made visible before
 * the listener hears onAdLoaded.
 */
package com.jalrono.lib.components.promotion.ads;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrono.lib.components.R;
import com.jalrono.lib.utils.FontUtils;

import java.util.HashMap;

public class FullScreenAdFragment extends Fragment {

    public static final String CLASS_NAME = FullScreenAdFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = FullScreenAdFragment.class.getCanonicalName();

    public static final String KEY_AD_UNIT_ID = "KEY_AD_UNIT_ID";

    private BannerAdFragment bannerFragment;

    private FullScreenAdListener listener;

    public interface FullScreenAdListener {

        void onAdLoaded();

        void onAdFailed();

        void onSkip();
    }

    public FullScreenAdFragment() {
        // Required empty public constructor
    }

    /**
     * Callers must use this factory: onCreateView reads the ad unit id from the arguments, which
     * the no-argument constructor leaves unset.
     */
    public static FullScreenAdFragment newInstance(String adUnitId) {
        FullScreenAdFragment fragment = new FullScreenAdFragment();
        Bundle args = new Bundle();
        args.putString(KEY_AD_UNIT_ID, adUnitId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cmp_fragment_full_screen_ad, null);

        // After a configuration change the banner is already restored in fl_content. Reusing it,
        // and skipping the add below, keeps a second banner out of the same container.
        bannerFragment = (BannerAdFragment) getChildFragmentManager().findFragmentById(R.id.fl_content);
        final boolean bannerRestored = bannerFragment != null;
        if (!bannerRestored) {
            bannerFragment = BannerAdFragment.newInstanceWithAdUnit(BannerAdFragment.Size.FULL_SCREEN, new HashMap<String, String>(), getArguments().getString(KEY_AD_UNIT_ID));
        }
        // The callback is set on both new and restored banners, so load events reach whatever
        // listener this fragment holds at that moment.
        bannerFragment.setListener(new BannerAdFragment.AdLoadListener() {
            @Override
            public void onAdLoaded() {
                // The container is revealed before the listener is told, so the ad is already on
                // screen when onAdLoaded runs.
                showContent();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailed() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
        // Only a newly built banner is added. If the commit throws, the view and its skip button
        // are still returned, without a banner.
        try {
            if (!bannerRestored) {
                getChildFragmentManager().beginTransaction().add(R.id.fl_content, bannerFragment).commit();
            }
        } catch (Exception e) {
        }

        Button skipButton = (Button) view.findViewById(R.id.btn_skip);
        skipButton.setTypeface(FontUtils.getButtonTypeface());
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSkip();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Shows the activity's action bar again when this fragment is destroyed. Both the activity
        // and its bar are checked, since either may be null here.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().show();
        }
        super.onDestroy();
    }

    /**
     * May be null, or set after the view exists. Every callback reads it at call time, so a late
     * listener still gets later events.
     */
    public void setListener(FullScreenAdListener listener) {
        this.listener = listener;
    }

    public void showContent() {
        // If the view is already gone, getView() is null and the exception is caught, so a late
        // load callback does nothing.
        try {
            getView().findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }
}
