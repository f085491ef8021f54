package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.database.TrainStoreTest;
import com.jalrono.train.ixitrain.fragments.GenericOnBoardingFragment;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainInfo;
import com.jalrono.train.ixitrain.model.TrainRatingAndreviews;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusTest;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** A train found by name, as the home screen opens the search, then its page: schedule, route, fares, reviews and favourite; the page from a train number alone. */
@RunWith(RobolectricTestRunner.class)
public class TrainPageTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TrainStoreTest.openFreshStore();
        FontUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trainPickedByNameOpensItsPageWithRouteFaresAndReviews() throws Exception {
        TrainOptionsActivity page = openTrainPage("delhi mumbai", "12952");
        // The first visit's tip stands on a background of its own, its icon moved with it.
        View tip = page.getSupportFragmentManager().findFragmentByTag(GenericOnBoardingFragment.TAG).getView();
        assertNotNull(tip.getBackground());
        assertNotNull(tip.findViewById(R.id.rl_feature).findViewById(R.id.iv_feature));
        // The page's entries for the seat calendar and the booking date show their words.
        assertTrue(page.findViewById(R.id.ll_seat_availability_calendar).getHeight() > 0 && page.findViewById(R.id.ll_ticket_date).getHeight() > 0);

        page.showRoute(null);
        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        RouteActivity routeScreen = Robolectric.buildActivity(RouteActivity.class, route).setup().get();
        ViewGroup rows = routeScreen.findViewById(R.id.route_row_container);
        assertEquals(4, rows.getChildCount());
        assertSame(rows, routeScreen.findViewById(R.id.scrollView).findViewById(R.id.route_row_container));
        assertEquals("(BCT)", ((TextView) rows.getChildAt(3).findViewById(R.id.route_row_dst_code)).getText().toString());
        // A stop of the route opens that station's reviews.
        rows.getChildAt(3).performClick();
        TrainStatusTest.waitFor(() -> shadowOf(routeScreen).peekNextStartedActivity() != null);
        Intent station = shadowOf(routeScreen).getNextStartedActivity();
        assertEquals(StationReviewListActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("BCT", ((Schedule) station.getSerializableExtra("schedule")).getDstCode());
        assertNotNull(station.getSerializableExtra("stationrating"));

        page.showFares(null);
        Intent fares = shadowOf(page).getNextStartedActivity();
        assertEquals(TrainFareActivity.class.getName(), fares.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Schedule> schedules = (List<Schedule>) fares.getSerializableExtra("schList");
        assertEquals("NDLS", schedules.get(0).getDstCode());

        page.ratingAndReviews(null);
        Intent reviews = shadowOf(page).getNextStartedActivity();
        assertEquals(TrainReviewListActivity.class.getName(), reviews.getComponent().getClassName());
        assertNotNull((TrainRatingAndreviews) reviews.getSerializableExtra("tRatingAndReviews"));
    }

    @Test
    public void favouriteAddedOnTheTrainPageIsListedThenRemoved() throws Exception {
        TrainOptionsActivity page = openTrainPage("12951", "12951");
        page.findViewById(R.id.add_favorite_btn).performClick();

        FavoriteTrainListActivity favourites = Robolectric.buildActivity(FavoriteTrainListActivity.class, new Intent()).setup().get();
        ListView list = favourites.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("12951", ((Train) list.getAdapter().getItem(0)).getTrainNumber());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("17:00 ", ((TextView) row.findViewById(R.id.tv_fav_depart_time)).getText().toString());
        assertEquals("08:32 ", ((TextView) row.findViewById(R.id.tv_fav_arrive_time)).getText().toString());

        // The page of a favourite opens with its schedule kept; the same button removes it.
        list.performItemClick(null, 0, 0);
        Intent again = shadowOf(favourites).getNextStartedActivity();
        TrainOptionsActivity favouritePage = Robolectric.buildActivity(TrainOptionsActivity.class, again).setup().get();
        favouritePage.findViewById(R.id.add_favorite_btn).performClick();
        favourites = Robolectric.buildActivity(FavoriteTrainListActivity.class, new Intent()).setup().get();
        assertEquals(0, ((ListView) favourites.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(favourites.getString(R.string.no_favourite_trains), ((TextView) favourites.findViewById(R.id.tv_no_favorites)).getText().toString());
        assertTrue(favourites.findViewById(R.id.tv_no_favorites).isShown());
        assertTrue(favourites.findViewById(R.id.btn_add_route).isShown());
        assertEquals(Color.WHITE, ((TextView) favourites.getSupportActionBar().getCustomView().findViewById(R.id.favorites_txt)).getCurrentTextColor());
    }

    @Test
    public void pageStartedWithATrainNumberOnlyLoadsTheTrainFirst() throws Exception {
        // As the live station status starts it.
        Intent start = new Intent("com.jalrono.train.ixitrain.trainoptions.ACTION_WITH_TRAIN_NUMBER")
                .setClassName(RuntimeEnvironment.getApplication(), TrainOptionsActivity.class.getName())
                .putExtra("KEY_TRAIN_NUMBER", "12301");
        TrainOptionsActivity loading = Robolectric.buildActivity(TrainOptionsActivity.class, start).setup().get();
        TrainStatusTest.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent opened = shadowOf(loading).getNextStartedActivity();
        assertEquals("Howrah Delhi Rajdhani Express", ((Train) opened.getSerializableExtra("train")).getTrainName());
        TrainOptionsActivity page = Robolectric.buildActivity(TrainOptionsActivity.class, opened).setup().get();
        assertEquals("12301 ", ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.train_title_number)).getText().toString());
        // It runs every day but Sunday: the header's Sunday stands apart from its running days.
        View header = page.getSupportActionBar().getCustomView();
        assertEquals(page.getColor(R.color.train_day_not_avl), ((TextView) header.findViewById(R.id.day_0)).getCurrentTextColor());
        assertEquals(page.getColor(R.color.train_day_avl_action_bar), ((TextView) header.findViewById(R.id.day_1)).getCurrentTextColor());
    }

    /** Types into the name-or-number search, picks the suggestion with the given number and opens the page it starts. */
    private TrainOptionsActivity openTrainPage(String typed, String number) throws Exception {
        TrainNameOrNumberActivity search = Robolectric.buildActivity(TrainNameOrNumberActivity.class, new Intent()).setup().get();
        final CleareableAutoCompleteTextView input = search.findViewById(R.id.train_name_or_number);
        input.setText(typed);
        TrainStatusTest.waitFor(() -> input.getAdapter().getCount() > 0);
        ListView suggestions = new ListView(search);
        suggestions.setAdapter(input.getAdapter());
        int position = 0;
        while (!number.equals(((TrainInfo) input.getAdapter().getItem(position)).getNumber())) {
            position++;
        }
        input.getOnItemClickListener().onItemClick(suggestions, null, position, 0);
        TrainStatusTest.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(TrainOptionsActivity.class.getName(), opened.getComponent().getClassName());

        TrainOptionsActivity page = Robolectric.buildActivity(TrainOptionsActivity.class, opened).setup().get();
        View header = page.getSupportActionBar().getCustomView();
        assertEquals(number + " ", ((TextView) header.findViewById(R.id.train_title_number)).getText().toString());
        // The bar shows the train and its running days in place of a title.
        assertEquals("Runs on", ((TextView) header.findViewById(R.id.runs_on)).getText().toString());
        assertTrue(header.findViewById(R.id.day_6).getHeight() > 0 && header.findViewById(R.id.add_favorite_btn).getWidth() > 0);
        assertEquals(0, page.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_SHOW_TITLE);
        // The schedule comes first, then the train's ratings.
        TrainStatusTest.waitFor(() -> page.findViewById(R.id.train_review_loader).getVisibility() == View.GONE);
        return page;
    }
}
