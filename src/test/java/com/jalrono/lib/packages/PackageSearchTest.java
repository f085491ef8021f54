package com.jalrono.lib.packages;

import static com.jalrono.lib.auth.AuthTestSupport.toasts;
import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.johnpersano.supertoasts.SuperToast;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jalrono.lib.packages.common.entity.PakageTheme;
import com.jalrono.lib.packages.search.LocationSearchFragment;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.train.ixitrain.holidaypackage.HolidayPackageDetailActivity;
import com.jalrono.train.ixitrain.holidaypackage.PackageResultsActivity;
import com.jalrono.train.ixitrain.holidaypackage.PackageSearchFormActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Package search: the form with its featured packages and destination search, the results, a package's page and its share. */
@RunWith(RobolectricTestRunner.class)
public class PackageSearchTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        CurrencyConverter.init(app);
    }

    @After
    public void tearDown() {
        SuperToast.cancelAllSuperToasts();
        server.stop();
    }


    /** The texts of one view of each row the list shows. */
    static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static List<String> texts(ViewGroup group, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView text = group.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private PackageSearchFormActivity openForm() throws InterruptedException {
        PackageSearchFormActivity form = Robolectric.buildActivity(PackageSearchFormActivity.class,
                new Intent(app, PackageSearchFormActivity.class)).setup().get();
        ListView featured = form.findViewById(R.id.lv_featured_packages);
        waitFor(() -> featured.getAdapter().getCount() > featured.getHeaderViewsCount());
        return form;
    }

    /** Types into the destination search and picks the row with the given text. */
    private static void pickDestination(FragmentActivity form, String typed, String picked) throws InterruptedException {
        form.findViewById(R.id.btn_city_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View search = form.getSupportFragmentManager().findFragmentByTag(LocationSearchFragment.FRAGMENT_TAG).getView();
        ((TextView) search.findViewById(R.id.cet_search_text)).setText(typed);
        ViewGroup rows = search.findViewById(R.id.ll_city_container);
        waitFor(() -> texts(rows, R.id.tv_text).contains(picked));
        rows.getChildAt(texts(rows, R.id.tv_text).indexOf(picked)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aDestinationSearchListsItsPackagesAndOpensOne() throws Exception {
        PackageSearchFormActivity form = openForm();
        ListView featured = form.findViewById(R.id.lv_featured_packages);
        assertEquals(List.of("Goa Beach Escape", "Kerala Tea Hills", "Manali Snow Weekend", "Dubai Shopping Break"),
                rowTexts(featured, R.id.tv_pkg_title));
        assertEquals("₹14,500", rowTexts(featured, R.id.tv_pkg_price).get(0));
        assertEquals("4 nights/5 days", rowTexts(featured, R.id.tv_pkg_duration).get(0));

        pickDestination(form, "go", "Goa");
        assertEquals("Goa", ((TextView) form.findViewById(R.id.btn_city_name)).getText().toString());
        form.findViewById(R.id.btn_search).performClick();

        PackageResultsActivity results = next(form, PackageResultsActivity.class);
        ListView list = results.findViewById(R.id.lv_packages);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(List.of("Goa Beach Escape", "Goa Honeymoon Retreat"), rowTexts(list, R.id.tv_pkg_title));
        assertEquals(List.of("₹14,500", "₹27,500"), rowTexts(list, R.id.tv_pkg_price));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        HolidayPackageDetailActivity detail = next(results, HolidayPackageDetailActivity.class);
        assertEquals("Holiday packages", String.valueOf(detail.getSupportActionBar().getTitle()));
        TextView name = detail.findViewById(R.id.tv_package_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Goa Honeymoon Retreat", name.getText().toString());
        assertEquals("Goa Honeymoon Retreat", ((CollapsingToolbarLayout) detail.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("27500", ((TextView) detail.findViewById(R.id.tv_fare)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_animated_loader).getVisibility());
        assertEquals(List.of("Day 1: Arrival", "Day 2 to 5: At leisure", "Day 6: Departure"),
                texts(detail.findViewById(R.id.ll_itineraries_container), R.id.tv_itinerary_heading));
        assertEquals(List.of("Palolem Bay Villas"), texts(detail.findViewById(R.id.ll_hotels_container), R.id.hotelName));
        assertEquals(List.of("5 nights"), texts(detail.findViewById(R.id.ll_hotels_container), R.id.tv_nights_text));
        assertEquals("Honeymoon", ((TextView) detail.findViewById(R.id.tv_good_for_text_1)).getText().toString());
        // From two departure cities the page offers its prices to pick from.
        assertEquals(2, ((Spinner) detail.findViewById(R.id.spn_package_prices)).getAdapter().getCount());

        // Its share hands the package with its link on the app's host.
        shadowOf(detail).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT),
                shared.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*Click here for details https://www\\.trainapp\\.example/goa-honeymoon-retreat-hpk-\\w+"));
    }


    @Test
    public void aThemeSearchFindsThePackagesOfTheThemeInTheOrderChosen() throws Exception {
        PackageSearchFormActivity form = openForm();
        Spinner themes = form.findViewById(R.id.spn_themes);
        int beach = PakageTheme.BEACH.ordinal() + 1;
        themes.setSelection(beach);
        themes.getOnItemSelectedListener().onItemSelected(themes, null, beach, beach);
        form.findViewById(R.id.btn_search).performClick();

        PackageResultsActivity results = next(form, PackageResultsActivity.class);
        ListView list = results.findViewById(R.id.lv_packages);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(List.of("Goa Beach Escape", "Goa Honeymoon Retreat", "Bali Island Holiday"), rowTexts(list, R.id.tv_pkg_title));

        shadowOf(results).clickMenuItem(102);
        assertEquals(List.of("Bali Island Holiday", "Goa Honeymoon Retreat", "Goa Beach Escape"), rowTexts(list, R.id.tv_pkg_title));
        shadowOf(results).clickMenuItem(103);
        assertEquals(List.of("Goa Beach Escape", "Goa Honeymoon Retreat", "Bali Island Holiday"), rowTexts(list, R.id.tv_pkg_title));
    }

    @Test
    public void aThemeWithoutPackagesShowsNoResults() throws Exception {
        PackageSearchFormActivity form = openForm();
        Spinner themes = form.findViewById(R.id.spn_themes);
        int pilgrimage = PakageTheme.PILGRIMAGE.ordinal() + 1;
        themes.getOnItemSelectedListener().onItemSelected(themes, null, pilgrimage, pilgrimage);
        form.findViewById(R.id.btn_search).performClick();

        PackageResultsActivity results = next(form, PackageResultsActivity.class);
        waitFor(() -> results.findViewById(R.id.pb_packages).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, results.findViewById(R.id.ll_no_results).getVisibility());
        results.findViewById(R.id.tv_modify_search).performClick();
        assertTrue(results.isFinishing());
    }

    @Test
    public void aSearchNeedsADestinationOrATheme() throws Exception {
        PackageSearchFormActivity form = openForm();
        form.findViewById(R.id.btn_search).performClick();
        waitFor(() -> toasts().contains(app.getString(R.string.invalid_package_request)));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aShareWhoseLinkComesAfterThePageIsLeftSharesNothing() throws Exception {
        Intent intent = new Intent(app, HolidayPackageDetailActivity.class).setAction("ACTION_LOAD_FROM_OID")
                .putExtra("HOLIDAY_PACKAGE_OID", 5002L);
        ActivityController<HolidayPackageDetailActivity> page = Robolectric.buildActivity(HolidayPackageDetailActivity.class, intent).setup();
        TextView name = page.get().findViewById(R.id.tv_package_name);
        waitFor(() -> name.getText().length() > 0);
        shadowOf(page.get()).clickMenuItem(1);
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page.get()).getNextStartedActivity());
    }

    @Test
    public void anUnknownPackageClosesItsPage() throws Exception {
        Intent intent = new Intent(app, HolidayPackageDetailActivity.class).setAction("ACTION_LOAD_FROM_OID")
                .putExtra("HOLIDAY_PACKAGE_OID", 9999L);
        HolidayPackageDetailActivity detail = Robolectric.buildActivity(HolidayPackageDetailActivity.class, intent).setup().get();
        waitFor(detail::isFinishing);
    }
}
