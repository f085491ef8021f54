package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** A train's reviews, opened from its page: none yet, so the signed-in user's rating form opens; the rating sent is shown. */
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
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<LoginResult> logins = new ArrayList<>();
        IxiAuth.getInstance().login(host, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD), new LoginCallback() {
            @Override
            public void onLoginSuccessFull(LoginResult result) {
                logins.add(result);
            }
        });
        AuthTestSupport.waitFor(() -> !logins.isEmpty());

        // What the train's page holds when its reviews button is pressed.
        Train train = new TrainTask(host, "12951") {
            Train load() {
                return loadTrain("12951");
            }
        }.load();
        Intent intent = new Intent(host, TrainReviewListActivity.class);
        intent.putExtra("train", train);
        intent.putExtra("tRatingAndReviews", new TrainRatingService().fetchRating("12951"));
        TrainReviewListActivity screen = Robolectric.buildActivity(TrainReviewListActivity.class, intent).setup().get();

        DialogFragment form = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("train_rating");
        ((RatingBar) form.getDialog().findViewById(R.id.train_overall_rating_bar)).setRating(4f);
        ((RatingBar) form.getDialog().findViewById(R.id.train_food_bar)).setRating(3f);
        ((TextView) form.getDialog().findViewById(R.id.train_review_txt)).setText("Clean coaches and it arrived right on time.");
        form.getDialog().findViewById(R.id.submit_train_review).performClick();

        final TextView average = screen.findViewById(R.id.train_avg_rating);
        AuthTestSupport.waitFor(() -> average.getText().length() > 0);
        assertEquals("4", average.getText().toString());
        assertEquals(screen.getString(R.string.one_review), ((TextView) screen.findViewById(R.id.train_rev_count)).getText().toString());
    }
}
