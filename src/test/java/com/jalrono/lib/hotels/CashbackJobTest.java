package com.jalrono.lib.hotels;

import static com.jalrono.lib.hotels.HotelTestSupport.texts;
import static com.jalrono.lib.hotels.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.hotels.common.CashbackClaimDialogFragment;
import com.jalrono.lib.hotels.common.CashbackClaimFormWebViewActivity;
import com.jalrono.train.ixitrain.CashbackListingActivity;
import com.jalrono.train.ixitrain.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

/** A signed-in user claims a cashback through the claim form, then finds it received in the cashback list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CashbackJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = HotelTestSupport.start();
    }

    @After
    public void tearDown() {
        HotelTestSupport.stop(server);
    }

    @Test
    public void aClaimMadeInTheFormIsListedAsReceived() throws Exception {
        CashbackListingActivity listing = Robolectric.buildActivity(CashbackListingActivity.class).setup().get();
        boolean[] loggedIn = new boolean[1];
        IxiAuth.getInstance().login(listing, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                        loggedIn[0] = true;
                    }
                });
        waitFor(() -> loggedIn[0]);

        // The claim form opens for the signed-in user, as the home menu's claim item opens it.
        CashbackClaimDialogFragment.launchGenericClaim(listing);
        Intent claim = shadowOf(listing).getNextStartedActivity();
        CashbackClaimFormWebViewActivity form = Robolectric.buildActivity(CashbackClaimFormWebViewActivity.class, claim).setup().get();
        WebView web = form.findViewById(R.id.webview);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("Asha Rao", page.getQueryParameter("fullname"));

        // The page posts its form; its script then tells the app through the bridge.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + page.getPath()).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("fullname=Asha+Rao&email=" + page.getQueryParameter("email") + "&bookingId=HTL3003&type=HOTEL&cashBack=250")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Android.onClaimSubmittedSuccessfully()"));
        ((CashbackClaimFormWebViewActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).onClaimSubmittedSuccessfully();
        form.onBackPressed();
        assertTrue(form.isFinishing());

        // The list: the new claim first, then the earlier ones.
        CashbackListingActivity again = Robolectric.buildActivity(CashbackListingActivity.class).setup().get();
        ListView list = again.findViewById(R.id.lv_cashback);
        waitFor(() -> texts(list, R.id.tv_amount_collapsed).size() == 3);
        assertEquals(List.of("Claim received", "Cashback credited", "Cashback approved"), texts(list, R.id.tv_cashback_status_collapsed));
        assertEquals("\u20b9250 Cashback", texts(list, R.id.tv_amount_collapsed).get(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> texts(list, R.id.tv_booking_id).equals(List.of("HTL3003")));
    }
}
