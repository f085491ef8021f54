package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jalrono.train.ixitrain.model.Train;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

/** Links to the site open the screen of their route, with the route's extras. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkingTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent open(String link) throws InterruptedException {
        Robolectric.buildActivity(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return StartTest.next();
    }

    @Test
    public void routesOpenTheirScreens() throws Exception {
        assertEquals(TrainActivity.class.getName(), open("https://www.trainapp.example/trains").getComponent().getClassName());
        assertEquals("com.jalrono.train.mypnr.PNRMainActivity",
                open("https://www.trainapp.example/trains/pnr").getComponent().getClassName());
        assertEquals("com.jalrono.train.ixitrain.holidaypackage.PackageSearchFormActivity",
                open("http://www.trainapp.example/holiday-tour-packages").getComponent().getClassName());

        Intent status = open("https://www.trainapp.example/mumbai-rajdhani-12951-running-status-16122026");
        assertEquals("com.jalrono.train.ixitrain.trainstatus.TrainStatusActivity", status.getComponent().getClassName());
        assertEquals("12951", status.getStringExtra("KEY_TRAIN_NUM"));
        assertEquals("16122026", status.getStringExtra("KEY_DATE_STRING"));
    }

    @Test
    public void theLinkScreenClosesOnceARunningStatusLinkOpensItsScreen() throws Exception {
        DeepLinkingActivity link = Robolectric.buildActivity(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.trainapp.example/mumbai-rajdhani-12951-running-status-16122026"))).setup().get();
        assertEquals("com.jalrono.train.ixitrain.trainstatus.TrainStatusActivity", StartTest.next().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(link.isFinishing());
    }

    @Test
    public void trainLinkLooksTheTrainUpThenOpensIt() throws Exception {
        Intent train = open("https://www.trainapp.example/trains/mumbai-rajdhani-12951");
        assertEquals("com.jalrono.train.ixitrain.TrainOptionsActivity", train.getComponent().getClassName());
        assertEquals("12951", ((Train) train.getSerializableExtra("train")).getTrainNumber());
    }
}
