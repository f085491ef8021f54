package com.jalrono.train.ixitrain.aadhar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.train.ixitrain.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BookingRoutes;
import stubserver.StubServer;

/** The Aadhaar linking page as a failed booking opens it, the railway page's linking request, and its sheets. */
@RunWith(RobolectricTestRunner.class)
public class AadhaarLinkJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    @Test
    public void aRequestedLinkShowsTheSuccessSheetAndCloseEndsThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AadhaarLinkWebViewActivity.class)
                .putExtra("KEY_MODE", AadhaarLinkWebViewActivity.MODE.POST_BOOK)
                .putExtra("KEY_ERROR_CODE", "2001").putExtra("TRIP_ID", "TRIP4101").putExtra("ERROR_CODE", "asharao42");
        AadhaarLinkWebViewActivity page = Robolectric.buildActivity(AadhaarLinkWebViewActivity.class, intent).setup().get();

        // The railway page's script reports the user's request.
        page.onAadhaarLinkRequested("asharao42");
        AuthTestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag(AadharLinkingBottomSheetFragment.Companion.getTAG()) != null);
        assertEquals("REQUESTED", BookingRoutes.of(server).aadhaarLink("asharao42"));
        View sheet = ((AadharLinkingBottomSheetFragment) page.getSupportFragmentManager()
                .findFragmentByTag(AadharLinkingBottomSheetFragment.Companion.getTAG())).requireView();
        assertEquals(page.getString(R.string.aadhar_link_success_mode_title), ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        assertEquals(page.getString(R.string.aadhar_link_success_mode_desc_post_book), ((TextView) sheet.findViewById(R.id.desc)).getText().toString());

        // A failed linking on the page turns to the failure sheet.
        page.onAadhaarLinkFailed(1, "Aadhaar OTP expired");
        AuthTestSupport.waitFor(() -> page.getSupportFragmentManager().getFragments().size() == 2);
        View failed = page.getSupportFragmentManager().getFragments().get(1).requireView();
        assertEquals(page.getString(R.string.aadhar_link_error_mode_title), ((TextView) failed.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.retry).getVisibility());

        failed.findViewById(R.id.close_button).performClick();
        assertEquals(2005, shadowOf(page).getResultCode());
        assertEquals(true, page.isFinishing());
    }
}
