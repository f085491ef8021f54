package com.jalrono.train.ixitrain.homepage_ads;

import static com.jalrono.train.ixitrain.ExtrasTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.train.ixitrain.ExtrasTestSupport;
import com.jalrono.train.ixitrain.GameWebViewActivity;
import com.jalrono.train.ixitrain.MoreAppsActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.home.HomeFormHostActivity;
import com.jalrono.train.ixitrain.homepage_ads.fragments.CrossSellFragment;
import com.jalrono.train.ixitrain.homepage_ads.fragments.OneColumnSmallFragment;
import com.jalrono.train.ixitrain.homepage_ads.fragments.QuoteImageFragment;
import com.jalrono.train.ixitrain.homepage_ads.fragments.TwoColumnAdFragment;
import com.jalrono.train.ixitrain.homepage_ads.fragments.TwoPlusColumnAdFragment;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** The home's ad categories (cross-sell) for the user's city, and more apps: units from the server, each click routed by the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ExtrasTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Binds one unit of the grid, as the grid would. */
    @SuppressWarnings("unchecked")
    private static View unit(RecyclerView grid, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void unitsOfTheCategoryOpenTheGameTheAppsOwnPageOrTheStore() throws Exception {
        Intent intent = new Intent().putExtra("KEY_CAT_ID", 3).putExtra("KEY_CAT_NAME", "Play while you ride");
        MoreAppsActivity screen = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
        assertEquals("Play while you ride", screen.getSupportActionBar().getTitle());
        final RecyclerView grid = screen.findViewById(R.id.rv_more_apps);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getItemCount());
        View quiz = unit(grid, 0);
        assertEquals("Rail quiz", ((TextView) quiz.findViewById(R.id.tv_ad_unit_title)).getText().toString());
        assertEquals("Play", ((TextView) quiz.findViewById(R.id.btn_ad_unit_CTA)).getText().toString());

        // a game of the games category opens the games page
        quiz.findViewById(R.id.card_view).performClick();
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(GameWebViewActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("https://games.example/play/rail-quiz", game.getStringExtra("KEY_URL"));
        assertEquals("Rail quiz", game.getStringExtra("KEY_NAME"));
        // The games page is full screen, with no bar.
        assertNull(Robolectric.buildActivity(GameWebViewActivity.class, game).setup().get().getSupportActionBar());

        // a page of the app's own site goes to its deep links
        unit(grid, 1).findViewById(R.id.card_view).performClick();
        Intent own = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.jalrono.train.ixitrain.DeepLinkingActivity", own.getComponent().getClassName());
        assertEquals("https://www.trainapp.example/trains/train-stories", own.getDataString());

        // an app that is not installed is looked up in the store, with its referrer
        unit(grid, 2).findViewById(R.id.card_view).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=org.example.puzzles&referrer=utm_source%3Dtrain", store.getDataString());
    }

    @Test
    public void homeShowsTheCategoriesOfTheUsersCityEachInItsLayout() throws Exception {
        // the home holds the cross-sell section in its container, as its start does
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PREF_USER_CITY", "Mumbai").commit();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(home);
        container.setId(R.id.fl_container);
        home.setContentView(container);
        final CrossSellFragment crossSell = CrossSellFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, crossSell).commitNow();
        waitFor(() -> crossSell.getChildFragmentManager().getFragments().size() == 3);
        List<Fragment> sections = crossSell.getChildFragmentManager().getFragments();
        assertEquals(TwoColumnAdFragment.class, sections.get(0).getClass());
        assertEquals(TwoPlusColumnAdFragment.class, sections.get(1).getClass());
        assertEquals(OneColumnSmallFragment.class, sections.get(2).getClass());
    }

    @Test
    public void theCategoriesComeBackOnceEachInItsFrameWhenTheHomeIsRecreated() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PREF_USER_CITY", "Mumbai").commit();
        ActivityController<HomeFormHostActivity> home = Robolectric.buildActivity(HomeFormHostActivity.class).setup();
        final CrossSellFragment crossSell = CrossSellFragment.newInstance();
        home.get().show(crossSell);
        waitFor(() -> crossSell.getChildFragmentManager().getFragments().size() == 3);

        // as on a rotation
        home.recreate();
        final CrossSellFragment restored = (CrossSellFragment) home.get().getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> ((ViewGroup) restored.getView()).getChildCount() == 3);
        List<Fragment> sections = restored.getChildFragmentManager().getFragments();
        assertEquals(3, sections.size());
        for (Fragment section : sections) {
            assertEquals(restored.getView(), section.getView().getParent().getParent());
        }
    }

    @Test
    public void aQuoteOpensAtThePickedOne() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuoteImageFragment quotes = QuoteImageFragment.newInstance("Quotes",
                new String[] {"https://img.example/quotes/41.jpg", "https://img.example/quotes/42.jpg"}, 1);
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, quotes).commitNow();
        assertEquals(1, ((ViewPager) quotes.getView().findViewById(R.id.view_pager_quotes)).getCurrentItem());
    }

    @Test
    public void aSavedQuoteIsSharedAsContentOfTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthTestSupport.resetPermissionLibrary();
        Dexter.initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the quote as an earlier share saved it, in the folder the app's start names on this device
        AppUtils.quotesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalrono/quotes";
        new File(AppUtils.quotesDir).mkdirs();
        new File(AppUtils.quotesDir, "42.jpg").createNewFile();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QuoteImageFragment quotes = QuoteImageFragment.newInstance("Quotes", new String[] {"https://img.example/quotes/42.jpg"}, 0);
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, quotes).commitNow();
        // the pager makes its pages when it is laid out, on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        quotes.getView().findViewById(R.id.btn_share_quote).performClick();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Android 7 and later refuse a file's own path in an intent that leaves the app
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
