package com.jalrono.lib.packages;

import static com.jalrono.lib.auth.AuthTestSupport.toasts;
import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.packages.common.entity.City;
import com.jalrono.lib.packages.detail.CityAutocompleteFragment;
import com.jalrono.lib.packages.detail.loaders.CitySearchLoader;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.train.ixitrain.holidaypackage.PackageEnquiryActivity;
import com.karumi.dexter.DexterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import stubserver.PackageRoutes;
import stubserver.StubServer;

/** An enquiry sent from the deep link's form, its mobile number verified by the code the server sends by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PackageEnquiryTest {

    private static final String MOBILE = "9876543210";
    /** Screens change as time moves on, a frame at a time. */
    private static final Duration FRAME = Duration.ofMillis(16);

    private StubServer server;
    private Application app;
    private PackageEnquiryActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AuthTestSupport.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CurrencyConverter.init(app);
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    /** The form as the deep link "send-enquiry?destination=goa" opens it, with the permissions asked. */
    private View openForm() throws Exception {
        List<City> cities = new CitySearchLoader(app, "goa").loadCities();
        Intent intent = new Intent(app, PackageEnquiryActivity.class).putExtra("KEY_CITY", cities.get(0));
        activity = Robolectric.buildActivity(PackageEnquiryActivity.class, intent).setup().get();
        Intent permissions = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), permissions.getComponent().getClassName());
        Robolectric.buildActivity(DexterActivity.class, permissions).setup();
        View form = activity.findViewById(R.id.btn_submit_enquiry).getRootView();
        TextView destination = form.findViewById(R.id.tv_destination);
        waitFor(() -> destination.getText().toString().equals("Goa, Goa, India"));
        // The form settles its budgets half a second after a city is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return form;
    }

    private void type(View form, int field, String text) {
        View view = form.findViewById(field);
        view.requestFocus();
        ((TextView) view).setText(text);
    }

    /** Name, email and number typed in; leaving the number asks the server for a code. */
    private String fillContact(View form) throws Exception {
        type(form, R.id.et_full_name, "Asha Rao");
        type(form, R.id.et_email, "asha@example.com");
        type(form, R.id.et_mobile_number, MOBILE);
        form.findViewById(R.id.et_pkg_duration).requestFocus();
        waitFor(() -> PackageRoutes.of(server).messageSentTo(MOBILE) != null
                && form.findViewById(R.id.ed_verification_code).getVisibility() == View.VISIBLE);
        return PackageRoutes.of(server).messageSentTo(MOBILE);
    }

    private static void select(View form, int spinner, int position) {
        Spinner view = form.findViewById(spinner);
        view.setSelection(position);
        view.getOnItemSelectedListener().onItemSelected(view, null, position, position);
    }

    /** Departure from New Delhi in ten days, 2 persons, 4 days, the first budget offered. */
    private void fillTrip(View form) throws Exception {
        form.findViewById(R.id.view_current_city).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        ViewGroup cities = activity.getSupportFragmentManager().findFragmentByTag(CityAutocompleteFragment.CANONICAL_NAME)
                .getView().findViewById(R.id.ll_city_container);
        for (int i = 0; i < cities.getChildCount(); i++) {
            TextView city = cities.getChildAt(i).findViewById(R.id.tv_text);
            if (city != null && city.getText().toString().equals("New Delhi, Delhi, India")) {
                cities.getChildAt(i).performClick();
            }
        }
        Spinner budget = form.findViewById(R.id.spn_budget_per_person);
        waitFor(() -> budget.getAdapter().getCount() == 8);
        select(form, R.id.spn_no_of_person, 1);
        form.findViewById(R.id.tv_departure_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 10);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        type(form, R.id.et_pkg_duration, "4");
        select(form, R.id.spn_budget_per_person, 1);
    }

    /** An SMS as the phone delivers it: one GSM deliver PDU carrying the text in UCS-2. */
    private void deliverSms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // no service centre; SMS-DELIVER; sender "12345"; protocol 0; UCS-2; time stamp; length
        pdu.writeBytes(new byte[] {0x00, 0x04, 0x05, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0x00, 0x08,
                0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00, (byte) body.length});
        pdu.writeBytes(body);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
    }

    @Test
    public void anEnquiryIsSentWithTheCodeReadFromTheSms() throws Exception {
        View form = openForm();
        String sms = fillContact(form);
        deliverSms(sms);
        TextView code = form.findViewById(R.id.ed_verification_code);
        assertTrue(sms.contains(code.getText().toString()));
        assertEquals(4, code.getText().length());

        fillTrip(form);
        // From New Delhi Goa starts at 18500, so the cheapest budget offered is 10000 to 20000.
        Spinner budget = form.findViewById(R.id.spn_budget_per_person);
        assertEquals(8, budget.getAdapter().getCount());
        assertEquals("₹10000 To ₹20000", ((TextView) budget.getAdapter().getView(1, null, budget)).getText().toString());
        form.findViewById(R.id.btn_submit_enquiry).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirmed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.package_confirmed_message),
                ((TextView) confirmed.findViewById(android.R.id.message)).getText().toString());
        List<JSONObject> leads = PackageRoutes.of(server).leads();
        assertEquals(1, leads.size());
        JSONObject lead = leads.get(0);
        assertEquals("Asha Rao", lead.getString("fn"));
        assertEquals(MOBILE, lead.getString("mb"));
        assertEquals("Goa, Goa, India", lead.getString("pd"));
        assertEquals("d-goa", lead.getString("pdId"));
        assertEquals("New Delhi, Delhi, India", lead.getString("cr"));
        assertEquals("s-delhi", lead.getString("crId"));
        assertEquals("10000~20000", lead.getString("bdgt"));
        assertEquals("2", lead.getString("pc"));
        assertEquals("4", lead.getString("du"));

        confirmed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        assertTrue(activity.isFinishing());
    }

    /** Lets the screen and the server settle for a second. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneAccepted() throws Exception {
        View form = openForm();
        String sms = fillContact(form);
        fillTrip(form);
        TextView code = form.findViewById(R.id.ed_verification_code);
        code.setText(sms.contains("1111") ? "2222" : "1111");
        form.findViewById(R.id.btn_submit_enquiry).performClick();
        settle();

        assertTrue(PackageRoutes.of(server).leads().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(activity.isFinishing());

        deliverSms(sms);
        form.findViewById(R.id.btn_submit_enquiry).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(1, PackageRoutes.of(server).leads().size());
    }

    @Test
    public void theFormNamesWhatIsMissingAndABadNumberGetsNoCode() throws Exception {
        View form = openForm();
        form.findViewById(R.id.btn_submit_enquiry).performClick();
        waitFor(() -> toasts().contains(app.getString(R.string.enter_your_name)));

        type(form, R.id.et_full_name, "Asha Rao");
        type(form, R.id.et_email, "asha@example.com");
        type(form, R.id.et_mobile_number, "12345");
        form.findViewById(R.id.et_pkg_duration).requestFocus();
        waitFor(() -> toasts().contains(app.getString(R.string.enter_valid_mobile)));
        assertNull(PackageRoutes.of(server).messageSentTo("12345"));
        assertTrue(PackageRoutes.of(server).leads().isEmpty());
    }

    @Test
    public void theCodeIsReadFromTheSmsWhenTheLocationIsRefused() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        List<City> cities = new CitySearchLoader(app, "goa").loadCities();
        activity = Robolectric.buildActivity(PackageEnquiryActivity.class,
                new Intent(app, PackageEnquiryActivity.class).putExtra("KEY_CITY", cities.get(0))).setup().get();
        DexterActivity permissions = Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked.requestedPermissions));
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        View form = activity.findViewById(R.id.btn_submit_enquiry).getRootView();
        TextView destination = form.findViewById(R.id.tv_destination);
        waitFor(() -> destination.getText().toString().equals("Goa, Goa, India"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String sms = fillContact(form);
        deliverSms(sms);
        TextView code = form.findViewById(R.id.ed_verification_code);
        assertEquals(4, code.getText().length());
        assertTrue(sms.contains(code.getText().toString()));
    }
}
