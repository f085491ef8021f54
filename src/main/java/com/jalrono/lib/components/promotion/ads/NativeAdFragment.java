/*
 * Shows one native ad in its own view when native ads are switched on process-wide, and shows
 * nothing otherwise. onCreateView picks the renderer from the KEY_RENDERER argument, or falls back
 * to the default renderer, and inflates that renderer's layout as a placeholder. onViewCreated
 * then starts a loader whose onAdLoaded callback has the renderer draw the ad into the existing
 * view. The renderer is always set before that callback can fire, because the load starts only
 * after the view has been created.
 */
package com.jalrono.lib.components.promotion.ads;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.jalrono.lib.components.R;
import com.jalrono.lib.components.promotion.ads.entity.AdHolder;

public class NativeAdFragment extends Fragment implements NativeAdLoader.NativeAdListener {

    public static final String CLASS_NAME = NativeAdFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = NativeAdFragment.class.getCanonicalName();

    public static final String KEY_AD_UNIT_ID = "KEY_AD_UNIT_ID";

    /** The renderer that draws the ad into its own layout; without one the default renderer is used. */
    public static final String KEY_RENDERER = "KEY_RENDERER";

    private NativeAdLoader loader;

    private NativeAdRenderer renderer;

    public NativeAdFragment() {
        // Required empty public constructor
    }

    public static NativeAdFragment newInstance(String adUnitId) {
        Bundle args = new Bundle();
        args.putString(KEY_AD_UNIT_ID, adUnitId);
        NativeAdFragment fragment = new NativeAdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When disabled, the base Fragment view is returned, which is null for this constructor.
        // onViewCreated then never runs, and no ad is requested.
        if (NativeAdLoader.isEnabled()) {
            // The renderer travels in the arguments Bundle as a Serializable, so it must be
            // serializable to survive there.
            renderer = (NativeAdRenderer) getArguments().getSerializable(KEY_RENDERER);
            if (renderer == null) {
                renderer = new DefaultNativeAdRenderer(R.layout.cmp_fragment_native_ad, R.layout.cmp_native_ad_content);
            }
            View emptyView = inflater.inflate(renderer.getAdLayoutId(), null);
            return emptyView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (NativeAdLoader.isEnabled()) {
            // Each created view starts exactly one request for the ad unit in the arguments, and
            // the answer comes back to this fragment.
            loader = new NativeAdLoader();
            loader.setListener(this);
            loader.loadAd(getContext(), getArguments().getString(KEY_AD_UNIT_ID));
        }
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        // The ad may arrive after the view is destroyed. getView() is then null and the ad is
        // dropped.
        if (getView() != null) {
            renderer.renderAd(getContext(), new AdHolder(ad), getView());
        }
    }
}
