package com.jalrono.train.ixitrain.news;

import static com.jalrono.train.ixitrain.ExtrasTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.train.ixitrain.DeepLinkingActivity;
import com.jalrono.train.ixitrain.ExtrasTestSupport;
import com.jalrono.train.ixitrain.GameWebViewActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.news.model.TrainNewsModel;
import com.jalrono.train.ixitrain.news.ui.NewsHomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Train news: the home's strip of stories, the list it opens, a story opened by its id and shared, the shared link opened; the games page. */
@RunWith(RobolectricTestRunner.class)
public class TrainNewsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = ExtrasTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Binds one row of a recycler's adapter, as the recycler would. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView recycler, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString();
    }

    @Test
    public void homeStripOpensTheListAndAStory() throws Exception {
        // the home holds the strip and opens the list with the stories it loaded, as its listener does
        final FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(home);
        container.setId(R.id.fl_container);
        home.setContentView(container);
        final List<List<TrainNewsModel>> opened = new ArrayList<>();
        NewsHomeFragment strip = NewsHomeFragment.newInstance();
        strip.setListener(new NewsHomeFragment.OnNewsHomeClickListener() {
            @Override
            public void openNews(TrainNewsModel trainNewsModel, ActivityOptionsCompat options) {
            }

            @Override
            public void openNewsList(List<TrainNewsModel> newsList) {
                opened.add(newsList);
            }
        });
        home.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, strip).commitNow();
        final RecyclerView cards = strip.getView().findViewById(R.id.rv_train_news);
        waitFor(() -> cards.getAdapter() != null);
        // page 1 holds the five newest published stories; the strip leaves out the list's ad slot
        assertEquals(5, cards.getAdapter().getItemCount());
        assertEquals("New 15-car rakes start on the Western line", title(row(cards, 0)));
        assertEquals("04 Mar, 2024", ((TextView) row(cards, 0).findViewById(R.id.tv_source_date)).getText().toString());
        assertEquals("Free Wi-Fi now at 400 stations", title(row(cards, 1)));
        assertEquals(View.VISIBLE, strip.moreButton.getVisibility());
        strip.moreButton.performClick();

        Intent listIntent = new Intent(home, TrainNewsListActivity.class).putExtra("news_list", (Serializable) opened.get(0));
        TrainNewsListActivity list = Robolectric.buildActivity(TrainNewsListActivity.class, listIntent).setup().get();
        final RecyclerView stories = list.findViewById(R.id.rv_train_news);
        // the handed-in page, then page 2 as the list reaches its end
        waitFor(() -> stories.getAdapter().getItemCount() == 7);
        assertEquals("Platform tickets go paperless", title(row(stories, 6)));
        // the second row is the ad slot
        assertNotNull(row(stories, 1).findViewById(R.id.hscrollContainer));
        View second = row(stories, 2);
        assertEquals("Free Wi-Fi now at 400 stations", title(second));
        second.performClick();
        Intent storyIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(Long.valueOf(102), ((TrainNewsModel) storyIntent.getSerializableExtra("KEY_NEWS_ITEM")).getId());
        TrainNewsDetailActivity story = Robolectric.buildActivity(TrainNewsDetailActivity.class, storyIntent).setup().get();
        assertEquals("Free Wi-Fi now at 400 stations", ((TextView) story.findViewById(R.id.tv_news_title)).getText().toString());
        assertEquals("News", String.valueOf(story.getSupportActionBar().getTitle()));

        // Its share opens the chooser with the story's link on the app's host.
        story.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Free Wi-Fi now at 400 stations", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Read more here\nhttps://www.trainapp.example/train-stories/station-wifi-reaches-400-102",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // The shared link, opened, loads that story.
        Uri link = Uri.parse(shared.getStringExtra(Intent.EXTRA_TEXT).split("\n")[1]);
        Robolectric.buildActivity(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent[] linked = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                linked[0] = TrainNewsDetailActivity.class.getName().equals(next.getComponent().getClassName()) ? next : linked[0];
            }
            return linked[0] != null;
        });
        TrainNewsDetailActivity linkedStory = Robolectric.buildActivity(TrainNewsDetailActivity.class, linked[0]).setup().get();
        TextView linkedTitle = linkedStory.findViewById(R.id.tv_news_title);
        waitFor(() -> linkedTitle.getText().length() > 0);
        assertEquals("Free Wi-Fi now at 400 stations", linkedTitle.getText().toString());
    }

    @Test
    public void storyOpenedByItsIdIsLoadedFromTheSite() throws Exception {
        Intent intent = new Intent().putExtra("KEY_POST_ID", "103");
        TrainNewsDetailActivity story = Robolectric.buildActivity(TrainNewsDetailActivity.class, intent).setup().get();
        final TextView title = story.findViewById(R.id.tv_news_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("120 summer special trains announced", title.getText().toString());
        assertEquals("28 Feb, 2024", ((TextView) story.findViewById(R.id.tv_source_date)).getText().toString());
        // The story's text, in the room under its title.
        WebView text = story.findViewById(R.id.webview_news_detail);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("to clear the summer rush."));
        assertTrue(text.getMeasuredHeight() > 0);
    }

    @Test
    public void shareOnAStoryScreenWithoutAStoryOpensNothing() {
        TrainNewsDetailActivity story = Robolectric.buildActivity(TrainNewsDetailActivity.class, new Intent()).setup().get();
        story.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(story).getNextStartedActivity());
    }

    @Test
    public void gamesPageOpensTheGameItWasGiven() {
        // the home's games category opens the page with the game's address and name
        Intent intent = new Intent().putExtra("KEY_URL", "https://games.example/play/rail-quiz").putExtra("KEY_NAME", "Rail quiz");
        GameWebViewActivity games = Robolectric.buildActivity(GameWebViewActivity.class, intent).setup().get();
        WebView page = games.findViewById(R.id.webView);
        assertEquals("https://games.example/play/rail-quiz", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }
}
