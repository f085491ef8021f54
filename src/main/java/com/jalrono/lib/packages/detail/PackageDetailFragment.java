/*
 * Shows one holiday package's details on a single screen: its title, itinerary days, hotels with
 * night counts, up to five category badges, inclusions, terms, cancellation rules and, when there
 * are several, a spinner of departure-city prices. The package comes either serialized in the
 * arguments or as an id. With an id, a loader fetches it and the same populateViews pass fills the
 * screen once it returns. bindViews must run before populateViews, because populateViews writes
 * into the cached view fields. The package last shown or loaded is kept in a static field that
 * other code reads through getCurrentPackage, and a listener is told when a loaded package
 * arrives.
 */
package com.jalrono.lib.packages.detail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalrono.lib.packages.R;
import com.jalrono.lib.packages.common.PackageTracker;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.common.entity.Itinerary;
import com.jalrono.lib.packages.common.entity.PackageHotel;
import com.jalrono.lib.packages.common.entity.PackagePrice;
import com.jalrono.lib.packages.detail.loaders.PackageDetailLoader;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.StringUtils;

import java.text.ChoiceFormat;
import java.util.List;

public class PackageDetailFragment extends Fragment
{

    private TextView packageName;

    /**
     * Five fixed badge slots for categories, filled in order. populateViews never changes the
     * first slot's visibility; it makes each of the others visible when it fills it.
     */
    private TextView goodForText1, goodForText2, goodForText3, goodForText4, goodForText5;
    private TextView cancellationPolicy;

    /**
     * populateViews appends one inflated row per itinerary, hotel, inclusion, term or cancellation
     * rule into these containers.
     */
    private LinearLayout inclusionContainer;
    private LinearLayout hotelsContainer;
    private LinearLayout itinerariesContainer;
    private LinearLayout termsContainer;
    private LinearLayout cancellationPolicyContainer;
    /**
     * These wrap a whole section and are hidden when the section's list is null or empty, so no
     * bare heading is left on screen.
     */
    private LinearLayout itinerariesLayout;
    private LinearLayout inclusionsLayout;
    private LinearLayout goodForContainer;

    /**
     * Set in onCreateView; the price adapter formats every spinner row through it.
     */
    private CurrencyConverter currencyHelper;
    private Spinner priceSpinner;

    private View rootView;
    /**
     * Set through setListener and called only when a package arrives from the loader, not when one
     * comes in the arguments.
     */
    private OnPackageLoadedListener listener;

    /**
     * Static, so one value is shared by every instance of this fragment: the package most recently
     * read from arguments or delivered by the loader.
     */
    private static HolidayPackage currentPackage;

    public static final String TAG = PackageDetailFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = PackageDetailFragment.class.getCanonicalName();

    /**
     * Puts the whole package in the arguments as a Serializable, so onViewCreated can fill the
     * screen without loading anything.
     */
    public static final PackageDetailFragment newInstance(HolidayPackage holidayPackage)
    {
        PackageDetailFragment fragment = new PackageDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("HOLIDAY_PACKAGE", holidayPackage);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Puts only the id in the arguments; onViewCreated then starts the loader, and the sections
     * stay empty until the result arrives. putLong takes a primitive, so the Long is unboxed and
     * must not be null.
     */
    public static PackageDetailFragment newInstanceByOid(Long holidayPackageOid)
    {
        PackageDetailFragment f = new PackageDetailFragment();
        Bundle b = new Bundle();
        b.putLong("HOLIDAY_PACKAGE_OID", holidayPackageOid);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_package_detail, container, false);
        currencyHelper = CurrencyConverter.getInstance();
        // The views are bound here so that the fields are ready before onViewCreated calls
        // populateViews.
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null)
        {
            view.findViewById(R.id.sv_package_detail);
        }

        // getArguments() is used without a null check, so the fragment must be built through one
        // of the two factories. A serialized package takes priority over an id.
        currentPackage = (HolidayPackage) getArguments().getSerializable("HOLIDAY_PACKAGE");
        Long packageId = getArguments().getLong("HOLIDAY_PACKAGE_OID");

        if (currentPackage != null)
        {
            populateViews(currentPackage);
        }
        else if (packageId != null)
        {
            loadPackage(packageId);
        }
    }

    /**
     * Returns the shared static package, which is null until some instance has read one from its
     * arguments or received one from the loader.
     */
    public static HolidayPackage getCurrentPackage()
    {
        return currentPackage;
    }

    private void bindViews(View rootView)
    {
        packageName = (TextView) rootView.findViewById(R.id.tv_package_name);
        termsContainer = (LinearLayout) rootView.findViewById(R.id.ll_terms_conditions_container);
        cancellationPolicy = (TextView) rootView.findViewById(R.id.tv_cancellation_policy);
        cancellationPolicyContainer = (LinearLayout) rootView.findViewById(R.id.ll_cancellation_policy_container);
        inclusionContainer = (LinearLayout) rootView.findViewById(R.id.ll_inclusion_container);
        hotelsContainer = (LinearLayout) rootView.findViewById(R.id.ll_hotels_container);
        itinerariesContainer = (LinearLayout) rootView.findViewById(R.id.ll_itineraries_container);

        goodForText1 = (TextView) rootView.findViewById(R.id.tv_good_for_text_1);
        goodForText2 = (TextView) rootView.findViewById(R.id.tv_good_for_text_2);
        goodForText3 = (TextView) rootView.findViewById(R.id.tv_good_for_text_3);
        goodForText4 = (TextView) rootView.findViewById(R.id.tv_good_for_text_4);
        goodForText5 = (TextView) rootView.findViewById(R.id.tv_good_for_text_5);
        inclusionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_inclusions);
        itinerariesLayout = (LinearLayout) rootView.findViewById(R.id.ll_itineraries);
        goodForContainer = (LinearLayout) rootView.findViewById(R.id.ll_good_for_text);

        priceSpinner = (Spinner) rootView.findViewById(R.id.spn_package_prices);

    }

    /**
     * Fills every section from hp and records a detail view through PackageTracker before touching
     * any view. Rows are appended to the containers, not swapped in for earlier ones. A section
     * whose list is null or empty is hidden, except the terms section, which is left as the layout
     * has it.
     */
    private void populateViews(final HolidayPackage hp)
    {
        PackageTracker.trackDetail(getActivity(), hp);
        packageName.setText(AppUtils.toTitleCase(hp.getTitle()));

        // generate the itineraries
        if (hp.getItineraries() != null && hp.getItineraries().size() > 0)
        {
            for (Itinerary itinerary : hp.getItineraries())
            {
                // Each row is inflated with no parent and only joins the screen through addView at
                // the end of the loop body.
                LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View gImageView = layoutInflater.inflate(R.layout.pck_itinerary, null);

                TextView heading = (TextView) gImageView.findViewById(R.id.tv_itinerary_heading);
                heading.setText(itinerary.getName());

                TextView detail = (TextView) gImageView.findViewById(R.id.tv_itinerary_detail);
                // Descriptions hold HTML and are shown as styled text.
                detail.setText(Html.fromHtml(itinerary.getDescription()));
                TextView meals = (TextView) gImageView.findViewById(R.id.tv_meals);

                // The meals line appears only when the day has a non-empty meal value; otherwise
                // it takes up no space.
                if (StringUtils.isNotEmpty(itinerary.getMeal()))
                {
                    meals.setText("meals: " + itinerary.getMeal());
                    meals.setVisibility(View.VISIBLE);
                }
                else
                {
                    meals.setVisibility(View.GONE);
                }

                itinerariesContainer.addView(gImageView);
            }
        }
        else
        {
            itinerariesLayout.setVisibility(View.GONE);
        }

        // generate the hotels
        if (hp.getPackageHotels() != null && hp.getPackageHotels().size() > 0)
        {
            // n and i let the loop spot the last hotel, whose divider line is hidden. With three
            // hotels, only the third row loses it.
            int n = hp.getPackageHotels().size(), i = 0;
            for (PackageHotel ph : hp.getPackageHotels())
            {
                LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View gImageView = layoutInflater.inflate(R.layout.pck_hotel, null);

                TextView cityText = (TextView) gImageView.findViewById(R.id.tv_city_text);
                TextView nightText = (TextView) gImageView.findViewById(R.id.tv_nights_text);

                // The hotel's own city is used unless it is empty or the literal text null in any
                // letter case. Otherwise the first package destination supplies both the city and
                // the nights. With neither, the row keeps the layout's text.
                if (StringUtils.isNotEmpty(ph.getJalronoCityName()) && !ph.getJalronoCityName().equalsIgnoreCase("null"))
                {
                    cityText.setText(ph.getJalronoCityName());
                    // When nights is missing or not a whole number, the nights text keeps the
                    // layout's text and the rest of populateViews still runs.
                    try
                    {
                        int nights = Integer.parseInt(ph.getDaysInDestination());
                        // The limits 0, 1 and the next double above 1 pick pkg_nights for 0,
                        // pkg_night for exactly 1 and pkg_nights for 2 or more. A negative count
                        // falls below the first limit and also gets pkg_nights. For "3", the text
                        // is 3 followed by the pkg_nights string.
                        String pluralText = new ChoiceFormat(new double[]
                                { 0, 1, ChoiceFormat.nextDouble(1) }, new String[]
                                { getString(R.string.pkg_nights), getString(R.string.pkg_night),
                                        getString(R.string.pkg_nights) }).format(nights);
                        nightText.setText(nights + " " + pluralText);
                    }
                    catch (NumberFormatException e)
                    {
                    }

                }
                else if (hp.getDestinations() != null && hp.getDestinations().size() > 0)
                {
                    cityText.setText(hp.getDestinations().get(0).getCityName());
                    // Destination nights are already an int, so this branch needs no parsing and
                    // no catch.
                    int nights = hp.getDestinations().get(0).getDaysInDestination();
                    String pluralText = new ChoiceFormat(new double[]
                            { 0, 1, ChoiceFormat.nextDouble(1) }, new String[]
                            { getString(R.string.pkg_nights), getString(R.string.pkg_night),
                                    getString(R.string.pkg_nights) }).format(nights);
                    nightText.setText(nights + " " + pluralText);
                }

                TextView hotelName = (TextView) gImageView.findViewById(R.id.hotelName);
                // When the name is empty or the literal text null, the hotel name keeps the
                // layout's text.
                if (StringUtils.isNotEmpty(ph.getHotelName()) && !ph.getHotelName().equalsIgnoreCase("null"))
                {
                    hotelName.setText(ph.getHotelName());
                }

                i++;
                if (i == n)
                {
                    gImageView.findViewById(R.id.viewLine).setVisibility(View.GONE);
                }

                hotelsContainer.addView(gImageView);
            }
        }

        // Good for
        if (hp.getCategories() != null && hp.getCategories().size() > 0)
        {
            // i is the next free badge slot, starting at 1. The catch-all "All Packages" category
            // is skipped without taking a slot. Categories past the fifth still advance i but are
            // not shown.
            int i = 1;
            for (String goodFor : hp.getCategories())
            {
                if (goodFor.equalsIgnoreCase("All Packages"))
                {
                    continue;
                }
                if (i == 1)
                {
                    // Removing the word Packages and trimming turns "Family Packages" into
                    // "Family", while the icon lookup still gets the full name.
                    goodForText1.setText(goodFor.replace("Packages", "").trim());
                    goodForText1.setCompoundDrawablesWithIntrinsicBounds(getPackageIconRes(goodFor), 0, 0, 0);
                }
                else if (i == 2)
                {
                    goodForText2.setText(goodFor.replace("Packages", "").trim());
                    goodForText2.setCompoundDrawablesWithIntrinsicBounds(getPackageIconRes(goodFor), 0, 0, 0);
                    goodForText2.setVisibility(View.VISIBLE);
                }
                else if (i == 3)
                {
                    goodForText3.setText(goodFor.replace("Packages", "").trim());
                    goodForText3.setCompoundDrawablesWithIntrinsicBounds(getPackageIconRes(goodFor), 0, 0, 0);
                    goodForText3.setVisibility(View.VISIBLE);
                }
                else if (i == 4)
                {
                    goodForText4.setText(goodFor.replace("Packages", "").trim());
                    goodForText4.setCompoundDrawablesWithIntrinsicBounds(getPackageIconRes(goodFor), 0, 0, 0);
                    goodForText4.setVisibility(View.VISIBLE);
                }
                else if (i == 5)
                {
                    goodForText5.setText(goodFor.replace("Packages", "").trim());
                    goodForText5.setCompoundDrawablesWithIntrinsicBounds(getPackageIconRes(goodFor), 0, 0, 0);
                    goodForText5.setVisibility(View.VISIBLE);
                }
                i++;
            }
            // If i is still 1, every category was the catch-all one, so the section is hidden just
            // as it is for an empty list.
            if (i == 1)
            {
                goodForContainer.setVisibility(View.GONE);
            }
        }
        else
        {
            goodForContainer.setVisibility(View.GONE);
        }

        // inclusions
        if (hp.getInclusions() != null && hp.getInclusions().size() > 0)
        {
            for (String info : hp.getInclusions())
            {
                LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View gImageView = layoutInflater.inflate(R.layout.pck_dot_text, null);

                TextView infomation = (TextView) gImageView.findViewById(R.id.tv_information);
                // Inclusion text is HTML and is rendered the same way as itinerary descriptions.
                infomation.setText(Html.fromHtml(info));

                inclusionContainer.addView(gImageView);
            }
        }
        else
        {
            inclusionsLayout.setVisibility(View.GONE);
        }

        // terms and condition
        if (hp.getConditions() != null && hp.getConditions().size() > 0)
        {
            // A null or empty conditions list adds no rows and, unlike the other sections, hides
            // nothing.
            for (String info : hp.getConditions())
            {
                LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View gImageView = layoutInflater.inflate(R.layout.pck_dot_text, null);

                TextView infomation = (TextView) gImageView.findViewById(R.id.tv_information);
                infomation.setText(Html.fromHtml(info));

                termsContainer.addView(gImageView);
            }
        }
        // Cancellation policy
        if (hp.getCancellationPolicies() != null && hp.getCancellationPolicies().size() > 0)
        {
            for (String info : hp.getCancellationPolicies())
            {
                LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View gImageView = layoutInflater.inflate(R.layout.pck_dot_text, null);

                TextView infomation = (TextView) gImageView.findViewById(R.id.tv_information);
                infomation.setText(Html.fromHtml(info));

                cancellationPolicyContainer.addView(gImageView);
            }
        }

        else
        {
            // Only the cancellation heading is hidden here; its container is left as it is, with
            // no rows added.
            cancellationPolicy.setVisibility(View.GONE);
        }

        // The spinner appears only for two or more prices. With one price or none, it stays as the
        // layout sets it.
        if ((hp.getPackagePrices() != null) && (hp.getPackagePrices().size() > 1))
        {
            // The adapter reads from the package's own price list, which the check above has shown
            // to be non-null.
            final PackagePriceAdapter adapter = new PackagePriceAdapter(getActivity(), hp.getPackagePrices());
            priceSpinner.setAdapter(adapter);
            priceSpinner.setSelection(0);
            priceSpinner.setVisibility(View.VISIBLE);
            priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                {
                    // The chosen price is written back onto hp itself, the same object that was
                    // stored in currentPackage when this screen was filled.
                    PackagePrice price = (PackagePrice) adapter.getItem(position);
                    if (price != null)
                    {
                        hp.setSelectedPrice(price);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {
                }
            });
        }
    }

    /**
     * The callbacks use the raw type, so onLoadFinished receives an Object and casts it to
     * HolidayPackage before passing it on.
     */
    private LoaderManager.LoaderCallbacks<HolidayPackage> loaderCallbacks = new LoaderManager.LoaderCallbacks()
    {
        @Override
        public void onLoadFinished(Loader loader, Object data)
        {
            handleLoadResult(loader, (HolidayPackage) data);
        }

        @Override
        public Loader<HolidayPackage> onCreateLoader(int id, Bundle args)
        {
            // Reads the id from the Bundle built in loadPackage.
            return new PackageDetailLoader(PackageDetailFragment.this.getActivity(), args
                    .getLong("HOLIDAY_PACKAGE_OID"));
        }

        public void handleLoadResult(Loader<HolidayPackage> loader, HolidayPackage hp)
        {
            // A null result closes the whole host activity instead of leaving an empty screen.
            if (hp == null)
            {
                PackageDetailFragment.this.getActivity().finish();
            }
            else
            {
                // The static field is set and the listener is told before the views are filled, so
                // the listener can already read the package through getCurrentPackage.
                currentPackage = hp;

                if (listener != null)
                {
                    listener.onPackageLoaded(currentPackage);
                }

                populateViews(currentPackage);
            }
        }

        @Override
        public void onLoaderReset(Loader loader)
        {
        }
    };

    private void loadPackage(long packageId)
    {
        Bundle args = new Bundle();
        args.putLong("HOLIDAY_PACKAGE_OID", packageId);
        // restartLoader with the fixed id 1 drops any earlier load for this fragment, and
        // forceLoad starts the new one at once. The result comes back through loaderCallbacks.
        getLoaderManager().restartLoader(1, args, loaderCallbacks).forceLoad();
    }

    /**
     * Must be called before the loader finishes for the listener to hear about the loaded package.
     */
    public void setListener(OnPackageLoadedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Spinner adapter over the package's price list, where each row shows the departure city and
     * the converted amount.
     */
    public final class PackagePriceAdapter extends BaseAdapter implements SpinnerAdapter
    {

        Context context;
        private List<PackagePrice> prices;

        public PackagePriceAdapter(Context context, List<PackagePrice> prices)
        {
            this.context = context;
            this.prices = prices;
        }

        @Override
        public int getCount()
        {
            return this.prices.size();
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup group)
        {

            // A new TextView is built on every call, and the view passed in for reuse is ignored.
            TextView text = new TextView(this.context);
            text.setPadding((int) AppUtils.scaleByDensity(8, this.context), 0, (int) AppUtils
                    .scaleByDensity(8, this.context), 0);
            text.setTextSize(16);
            String priceText = "from " + this.prices.get(position).getFromCityName();
            text.setText(priceText);
            // prices are in INR and shown in the user's currency
            String currencyName = "(" + currencyHelper.getCurrentCurrencySymbol()
                    + currencyHelper.formatAmount(((int) (this.prices.get(position).getPrice() * currencyHelper
                            .getConversionRateToBase("INR"))), currencyHelper.getCurrencyCode()) + ")";
            // The amount is the price times getConversionRateToBase("INR"), cast to int so that
            // any fraction is dropped before formatting. For example, 12345 at a rate of 0.0125
            // gives 154.3125, which is shown as 154.
            text.append(" " + currencyName);
            text.setTextColor(ContextCompat.getColor(this.context,
                    R.color.app_text_dark_black_color));

            return text;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            // Drop-down rows carry the same text as the closed row, plus a 40dp minimum height and
            // the screen background colour.
            TextView text = new TextView(this.context);
            text.setTextColor(Color.BLACK);
            text.setPadding((int) AppUtils.scaleByDensity(8, this.context), 0, (int) AppUtils
                    .scaleByDensity(8, this.context), 0);
            // Gravity.CENTER_VERTICAL centres the text within the 40dp minimum height.
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setMinHeight((int) AppUtils.scaleByDensity(40, this.context));
            text.setTextSize(16);
            String priceText = "from " + this.prices.get(position).getFromCityName();
            text.setText(priceText);
            String currencyName = "(" + currencyHelper.getCurrentCurrencySymbol()
                    + currencyHelper.formatAmount(((int) (this.prices.get(position).getPrice() * currencyHelper
                            .getConversionRateToBase("INR"))), currencyHelper.getCurrencyCode()) + ")";
            text.append(" " + currencyName);
            text.setBackgroundColor(ContextCompat.getColor(this.context,
                    R.color.app_screen_background_color));
            text.setTextColor(ContextCompat.getColor(this.context, R.color.app_text_dark_black_color));

            return text;
        }

        @Override
        public Object getItem(int position)
        {
            return this.prices.get(position);
        }

    }

    /**
     * Matches a category name, ignoring case and after turning hyphens into underscores, against
     * four known names. The result 0 means no icon, which setCompoundDrawablesWithIntrinsicBounds
     * treats as no drawable.
     */
    private int getPackageIconRes(String packageType)
    {
        packageType = packageType.replace("-", "_");

        if (packageType.equalsIgnoreCase("Family Packages"))
        {
            return R.drawable.pck_ic_packages_family;
        }
        else if (packageType.equalsIgnoreCase("Weekend Breakaways"))
        {
            return R.drawable.pck_ic_packages_weekend;
        }
        else if (packageType.equalsIgnoreCase("Honeymoon Packages"))
        {
            return R.drawable.pck_ic_packages_honeymoon;
        }
        else if (packageType.equalsIgnoreCase("Group Packages"))
        {
            return R.drawable.pck_ic_packages_group;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Callback for hosts that open the screen by id; only the loader path calls it.
     */
    public interface OnPackageLoadedListener
    {

        public void onPackageLoaded(HolidayPackage holidayPackage);

    }

}
