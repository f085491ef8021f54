package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.services.TrainRatingService;
import com.jalrono.train.ixitrain.tasks.TrainTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

/** A train's reviews, opened from its page: the signed-in user's first rating sent and shown; a review voted helpful. */
@RunWith(RobolectricTestRunner.class)
public class TrainReviewsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        FontUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void firstRatingOfATrainIsSentAndShown() throws Exception {
        TrainReviewListActivity screen = openReviewsSignedIn();

        DialogFragment form = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("train_rating");
        ((RatingBar) form.getDialog().findViewById(R.id.train_overall_rating_bar)).setRating(4f);
        ((RatingBar) form.getDialog().findViewById(R.id.train_food_bar)).setRating(3f);
        ((TextView) form.getDialog().findViewById(R.id.train_review_txt)).setText("Clean coaches and it arrived right on time.");
        form.getDialog().findViewById(R.id.rate_train_scroll_view).findViewById(R.id.submit_train_review).performClick();

        final TextView average = screen.findViewById(R.id.train_avg_rating);
        AuthTestSupport.waitFor(() -> average.getText().length() > 0);
        assertEquals("4", average.getText().toString());
        assertEquals(screen.getString(R.string.one_review), ((TextView) screen.findViewById(R.id.train_rev_count)).getText().toString());
    }

    @Test
    public void reviewMarkedHelpfulIsCountedByTheServer() throws Exception {
        String base = System.getProperty("trainapp.base_url") + "/rest/content/train/";
        post(base + "addTrainRating", "tn=12951&or=5&cr=4&otr=5&cfr=4&fr=3&text=Fast%20and%20clean");
        TrainReviewListActivity screen = openReviewsSignedIn();

        ListView list = screen.findViewById(R.id.train_rev_list);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Fast and clean", ((TextView) row.findViewById(R.id.review_txt)).getText().toString());
        row.findViewById(R.id.thumbs_up_image).performClick();
        AlertDialog mark = (AlertDialog) ShadowDialog.getLatestDialog();
        mark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AuthTestSupport.waitFor(() -> get(base + "fetchTrainReviews?trainNumber=12951").contains("\"likes\":1"));
    }

    @Test
    public void aReviewMarkedAfterAnotherWasMarkedSpamCountsTheShownHelpfulChoice() throws Exception {
        String base = System.getProperty("trainapp.base_url") + "/rest/content/train/";
        post(base + "addTrainRating", "tn=12951&or=5&cr=4&otr=5&cfr=4&fr=3&text=Fast%20and%20clean", "ravi");
        post(base + "addTrainRating", "tn=12951&or=1&cr=1&otr=1&cfr=1&fr=1&text=Buy%20cheap%20tickets%20here", "spammer");
        TrainReviewListActivity screen = openReviewsSignedIn();

        ListView list = screen.findViewById(R.id.train_rev_list);
        View spam = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Buy cheap tickets here", ((TextView) spam.findViewById(R.id.review_txt)).getText().toString());
        spam.findViewById(R.id.thumbs_up_image).performClick();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getListView().performItemClick(null, 2, 2);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AuthTestSupport.waitFor(() -> get(base + "fetchTrainReviews?trainNumber=12951").contains("\"spam\":1"));

        // The next dialog opens on Helpful, and OK marks the review helpful.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        row.findViewById(R.id.thumbs_up_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AuthTestSupport.waitFor(() -> get(base + "fetchTrainReviews?trainNumber=12951").contains("\"likes\":1"));
    }

    @Test
    public void reviewsOpenedBeforeTheRatingsCameAreFetchedAndListed() throws Exception {
        String base = System.getProperty("trainapp.base_url") + "/rest/content/train/";
        post(base + "addTrainRating", "tn=12951&or=5&cr=4&otr=5&cfr=4&fr=3&text=Fast%20and%20clean", "ravi");
        TrainReviewListActivity screen = openReviewsSignedIn(false);

        ListView list = screen.findViewById(R.id.train_rev_list);
        AuthTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Fast and clean", ((TextView) row.findViewById(R.id.review_txt)).getText().toString());
    }

    private static TrainReviewListActivity openReviewsSignedIn() throws Exception {
        return openReviewsSignedIn(true);
    }

    /** Signs in, then opens the reviews as the train's page does, with what its reviews button hands on (its ratings, or none yet). */
    private static TrainReviewListActivity openReviewsSignedIn(boolean withRatings) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<LoginResult> logins = new ArrayList<>();
        IxiAuth.getInstance().login(host, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD), new LoginCallback() {
            @Override
            public void onLoginSuccessFull(LoginResult result) {
                logins.add(result);
            }
        });
        AuthTestSupport.waitFor(() -> !logins.isEmpty());

        Train train = new TrainTask(host, "12951") {
            Train load() {
                return loadTrain("12951");
            }
        }.load();
        Intent intent = new Intent(host, TrainReviewListActivity.class);
        intent.putExtra("train", train);
        if (withRatings) {
            intent.putExtra("tRatingAndReviews", new TrainRatingService().fetchRating("12951"));
        }
        return Robolectric.buildActivity(TrainReviewListActivity.class, intent).setup().get();
    }

    private static void post(String url, String form) throws Exception {
        post(url, form, null);
    }

    /** Posts as this user (the server tells its users apart by their authorization), or as a guest. */
    private static void post(String url, String form, String user) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (user != null) {
            connection.setRequestProperty("Authorization", user);
        }
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }

    private static String get(String url) {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }
}
