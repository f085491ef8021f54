package com.jalrono.lib.components.promotion.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.jalrono.lib.components.R;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.components.promotion.ads.entity.NativeAdRequest;
import com.jalrono.lib.utils.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A screen's banner slot gets the ad unit configured for it and shows the ad once it loads. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private FragmentActivity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        AppConfig.config = new JSONObject().put("adUnits", new JSONObject()
                .put("FragmentActivity_BANNER", "ca-app-pub-3940256099942544/6300978111")
                .put("FragmentActivity_BANNER_360x50", "ca-app-pub-3940256099942544/6300978112"));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        AppConfig.config = new JSONObject();
    }

    private AdView shownAd() {
        shadowOf(Looper.getMainLooper()).idle();
        View root = container.getChildAt(0);
        if (!(root instanceof ViewGroup) || ((ViewGroup) root).getChildCount() == 0) {
            return null;
        }
        return (AdView) ((ViewGroup) root).getChildAt(0);
    }

    @Test
    public void aBannerAttachedToAContainerShowsOnceLoaded() {
        BannerAdFragment fragment = BannerAdFragment.attach(activity.getSupportFragmentManager(), container.getId(),
                BannerAdFragment.Size.BANNER);

        assertNotNull(fragment);
        AdView ad = shownAd();
        assertNotNull(ad);
        assertEquals("ca-app-pub-3940256099942544/6300978111", ad.getAdUnitId());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void theLoaderShowsABannerOfTheSizeAsked() {
        AdBannerLoader.load(activity.getSupportFragmentManager(), container.getId(), BannerAdSize.BANNER_360x50);

        AdView ad = shownAd();
        assertNotNull(ad);
        assertEquals("ca-app-pub-3940256099942544/6300978112", ad.getAdUnitId());
        assertEquals(360, ad.getAdSize().getWidth());
        assertEquals(50, ad.getAdSize().getHeight());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void aNativeAdSlotTakesTheCallersRenderer() {
        NativeAdLoader.setEnabled(true);
        NativeAdLoader.addNativeAd(activity.getSupportFragmentManager(), container.getId(),
                new DefaultNativeAdRenderer(R.layout.cmp_native_ad_content, R.layout.cmp_native_ad_content),
                NativeAdRequest.create("/6499/example/native"));
        shadowOf(Looper.getMainLooper()).idle();
        NativeAdLoader.setEnabled(false);
        assertNotNull(container.findViewById(R.id.tv_cta));
    }

    @Test
    public void aSlotWithNoAdUnitShowsNoAdAndTellsTheListener() {
        BannerAdFragment fragment = BannerAdFragment.attach(activity.getSupportFragmentManager(), container.getId(),
                BannerAdFragment.Size.MEDIUM_RECTANGLE);
        final boolean[] failed = {false};
        fragment.setListener(new BannerAdFragment.AdLoadListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
                failed[0] = true;
            }
        });

        assertNull(shownAd());
        assertTrue(failed[0]);
    }
}
