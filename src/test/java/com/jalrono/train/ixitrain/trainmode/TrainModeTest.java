package com.jalrono.train.ixitrain.trainmode;

import static com.jalrono.train.ixitrain.ExtrasTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.jalrono.cabslib.search.fragments.CabSearchFragment;
import com.jalrono.train.ixitrain.ExtrasTestSupport;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.cabs.CabResultsActivity;
import com.jalrono.train.ixitrain.entertainment.model.GameData;
import com.jalrono.train.ixitrain.trainmode.ui.fragment.CabBookFragment;
import com.jalrono.train.ixitrain.trainmode.viewmodel.GameListViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** The train mode's cards: the cab card's book button and the games list. */
@RunWith(RobolectricTestRunner.class)
public class TrainModeTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ExtrasTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bookCabOpensTheCabSearchFromAnAddress() {
        // nothing in the app adds the card: a screen holds it in a container
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(screen);
        container.setId(R.id.fl_container);
        screen.setContentView(container);
        CabBookFragment card = new CabBookFragment();
        screen.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, card, CabBookFragment.TAG).commitNow();

        card.getView().findViewById(R.id.btn_book_cab).performClick();
        Intent cab = shadowOf(screen).getNextStartedActivity();
        assertEquals(CabResultsActivity.class.getName(), cab.getComponent().getClassName());
        assertEquals(CabResultsActivity.Action.SEARCH_ADDRESS.toString(), cab.getAction());
        CabResultsActivity cabs = Robolectric.buildActivity(CabResultsActivity.class, cab).setup().get();
        assertNotNull(cabs.getSupportFragmentManager().findFragmentByTag(CabSearchFragment.TAG));
    }

    @Test
    public void gamesAreThoseTheHomesGamesCategoryOpensInTheGamesPage() throws Exception {
        GameListViewModel model = new GameListViewModel(RuntimeEnvironment.getApplication());
        waitFor(() -> model.observeGames().getValue() != null);
        List<GameData> games = model.observeGames().getValue();
        // the category's own page and its app are not games
        assertEquals(1, games.size());
        assertEquals("Rail quiz", games.get(0).getName());
        assertEquals("https://games.example/play/rail-quiz", games.get(0).getUrl());
        assertEquals("rail-quiz", games.get(0).getCode());
    }
}
