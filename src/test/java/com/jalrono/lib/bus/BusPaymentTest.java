package com.jalrono.lib.bus;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.fragment.BusBookingConfirmationFragment;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.payment.activity.BusPaymentWebViewActivity;
import com.jalrono.lib.bus.payment.entity.NetBankingInfo;
import com.jalrono.lib.bus.payment.entity.PaymentMode;
import com.jalrono.lib.bus.payment.entity.PaymentProvider;
import com.jalrono.lib.bus.payment.entity.PaymentRequest;
import com.jalrono.lib.bus.payment.fragment.NetBankingFragment;
import com.jalrono.lib.bus.payment.fragment.PaymentOptionsFragment;
import com.jalrono.lib.bus.payment.loaders.PaymentSubmitLoader;
import com.jalrono.lib.utils.CurrencyConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import stubserver.BusRoutes;
import stubserver.StubServer;

/** Paying for held seats through the gateway's page, and the booking confirmed; seats held too long. */
@RunWith(RobolectricTestRunner.class)
public class BusPaymentTest {

    private StubServer server;
    private BusHostActivity host;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        CurrencyConverter.init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(BusHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    private void settle() {
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void check(RadioGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RadioButton && ((RadioButton) group.getChildAt(i)).getText().toString().equals(text)) {
                group.check(group.getChildAt(i).getId());
            }
        }
    }

    /** The gateway's page for the held seats, paid by net banking with the bank named. */
    private String gatewayPage(BusBookingDetail booking, String bank) {
        host.show(PaymentOptionsFragment.newInstance(booking));
        RadioGroup modes = host.findViewById(R.id.rg_payment_options);
        waitFor(() -> modes.getChildCount() > 0);
        // A cashback coupon is picked with a labelled control.
        waitFor(() -> host.findViewById(R.id.rb_coupon_selection) != null);
        assertEquals("Apply", ((RadioButton) host.findViewById(R.id.rb_coupon_selection)).getText().toString());
        check(modes, "Net Banking");
        host.findViewById(R.id.btn_pay_securely).performClick();
        PaymentMode mode = (PaymentMode) host.handedOn.get(host.handedOn.size() - 1);

        NetBankingFragment banks = NetBankingFragment.newInstance(mode, booking);
        banks.setPaymentListener(host);
        host.show(banks);
        settle();
        check(host.findViewById(R.id.rg_top_banks1), bank);
        check(host.findViewById(R.id.rg_top_banks2), bank);
        host.findViewById(R.id.btn_net_banking_pay_amount).performClick();
        PaymentProvider provider = (PaymentProvider) host.handedOn.get(host.handedOn.size() - 1);
        // The payment request as the payment screen sends it.
        PaymentRequest request = new PaymentRequest(booking.getSeatBlock().getIxiTransactionId(), mode.getProviderGatewayTypeId(),
                mode.getPaymentModeType(), null, new NetBankingInfo(provider.getBankCode(), provider.getBankName()));
        return new PaymentSubmitLoader(host, booking.getSeatBlock().getPaymentRecordId(), request).loadInBackground();
    }

    @Test
    public void aPaidBookingIsConfirmedWithItsTicketAndAnUnpaidOneIsNot() throws Exception {
        BusBookingDetail booking = BusTestSupport.hold(host, 1, "Asha Rao", "Ravi Rao");
        String page = gatewayPage(booking, "State Bank");
        assertTrue(page, page.contains("Payment of INR " + Math.round(booking.getBusFare().getTotalFare()) + "<"));

        Intent intent = new Intent(host, BusPaymentWebViewActivity.class)
                .putExtra("KEY_RESPONSE_STRING", page)
                .putExtra("KEY_PROVIDER_ID", booking.getBusFare().getProviderId())
                .putExtra("KEY_REMAINING_TIME", TimeUnit.MINUTES.toMillis(6))
                .putExtra("KEY_IXI_TRANSACTION_ID", booking.getSeatBlock().getIxiTransactionId());
        ActivityController<BusPaymentWebViewActivity> controller = Robolectric.buildActivity(BusPaymentWebViewActivity.class, intent).setup();
        BusPaymentWebViewActivity gateway = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // The time left to pay counts down from what the payment screen had left.
        assertTrue(((TextView) gateway.findViewById(R.id.tv_timer)).getText().toString().startsWith("5:5"));
        // The page says paid before the gateway has received the money: the booking stays open.
        gateway.paymentResponse(true);
        waitFor(() -> gateway.isFinishing() || shadowOf(RuntimeEnvironment.getApplication()).getLatestDialog() != null);
        assertFalse(gateway.isFinishing());

        BusRoutes.of(server).pay(booking.getSeatBlock().getIxiTransactionId());
        gateway.paymentResponse(true);
        waitFor(gateway::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gateway).getResultCode());
        BusItinerary itinerary = (BusItinerary) shadowOf(gateway).getResultIntent().getSerializableExtra("KEY_BUS_ITINERARY");

        host.show(BusBookingConfirmationFragment.newInstance(itinerary));
        settle();
        assertTrue(itinerary.getTicketPNR().startsWith("PNR"));
        assertEquals(itinerary.getId(), ((TextView) host.findViewById(R.id.tv_trip_id)).getText().toString());
        assertEquals("Night Rider Coaches", ((TextView) host.findViewById(R.id.tv_bus_name)).getText().toString());
        host.findViewById(R.id.btn_view_trip_details).performClick();
        assertEquals("trip " + itinerary.getId(), host.handedOn.get(host.handedOn.size() - 1));
    }

    @Test
    public void seatsHeldPastSevenMinutesCannotBePaidAndTheBuyerGoesBackToTheSeats() throws Exception {
        BusBookingDetail booking = BusTestSupport.hold(host, 0, "Asha Rao");
        BusRoutes.of(server).elapse(TimeUnit.MINUTES.toMillis(7) + 1000);
        String page = gatewayPage(booking, "Housing Finance Bank");
        assertTrue(page, page.contains("no longer held"));

        Intent intent = new Intent(host, BusPaymentWebViewActivity.class)
                .putExtra("KEY_RESPONSE_STRING", page)
                .putExtra("KEY_IXI_TRANSACTION_ID", booking.getSeatBlock().getIxiTransactionId());
        BusPaymentWebViewActivity gateway = Robolectric.buildActivity(BusPaymentWebViewActivity.class, intent).setup().get();
        // What the page's script reports.
        gateway.paymentResponse(false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.payment_failed_do_not_worry), String.valueOf(shadowOf(failed).getTitle()));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(gateway::isFinishing);
        assertEquals(1001, shadowOf(gateway).getResultCode());
    }

    @Test
    public void aRecreatedPaymentScreenStillRunsThePagesScriptAndHearsItsAnswer() {
        Intent intent = new Intent(host, BusPaymentWebViewActivity.class).putExtra("KEY_RESPONSE_STRING", "<html></html>");
        Bundle saved = new Bundle();
        Robolectric.buildActivity(BusPaymentWebViewActivity.class, intent).setup().saveInstanceState(saved);
        // The screen made again from its saved state, as after a rotation or a process restore.
        WebView page = Robolectric.buildActivity(BusPaymentWebViewActivity.class, intent).setup(saved).get().findViewById(R.id.webView);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(page).getJavascriptInterface("busEvents"));
    }

    @Test
    public void thePagesAnswerFromItsScriptThreadStillFetchesTheBookingsState() throws Exception {
        Intent intent = new Intent(host, BusPaymentWebViewActivity.class)
                .putExtra("KEY_RESPONSE_STRING", "<html></html>")
                .putExtra("KEY_IXI_TRANSACTION_ID", BusTestSupport.hold(host, 0, "Asha Rao").getSeatBlock().getIxiTransactionId());
        BusPaymentWebViewActivity gateway = Robolectric.buildActivity(BusPaymentWebViewActivity.class, intent).setup().get();
        // A page's script calls the bridge on a thread of its own, not the screen's.
        Thread script = new Thread(() -> gateway.paymentResponse(false));
        script.start();
        script.join();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(host.getString(R.string.payment_failed_do_not_worry),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }
}
