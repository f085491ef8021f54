/*
 * Renders holiday packages as list rows, one row per package, from a shared row layout. getView
 * inflates a row the first time, or reuses a recycled one, and keeps its child views in a
 * ViewHolder stored as the view's tag. bindView then fills every child from the package: the
 * title, the feature icons, a converted price, category icons, a pluralised nights/days label and
 * a thumbnail loaded by Picasso. getCategoryIcon maps a category name to a drawable, and 0 means
 * no icon.
 */
package com.jalrono.lib.packages.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.packages.R;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.List;

public class PackageListAdapter extends ArrayAdapter<HolidayPackage> {
    public static final String TAG = PackageListAdapter.class.getSimpleName();
    
    /**
     * Passes 0 as the row resource because getView is overridden and inflates its own layout, so
     * ArrayAdapter's built-in inflation is never used.
     */
    public PackageListAdapter(Context context, List<HolidayPackage> holidayPackages) {
        super(context, 0, holidayPackages);
    }
    
    @Override
    public boolean isEmpty() {
        // Reports the adapter as non-empty even with zero items, so a ListView bound to it never
        // switches to its empty view.
        return false;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        final View view;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once; otherwise the holder cached in the tag is reused.
        if (null == convertView) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.pck_row_package_item, parent, false);
            holder = PackageListAdapter.createViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Binding runs on every call because a recycled row still shows the previous package's
        // values.
        bindView(getContext(), getItem(position), holder);
        return view;
    }

    private void bindView
        (final Context context, final HolidayPackage holidayPackage, final ViewHolder holder) {
        holder.titleView.setText(holidayPackage.getTitle());
        // Each icon is set both visible and gone, so a recycled row never keeps a stale icon from
        // another package.
        if (holidayPackage.isSightSeeingIncluded()) {
            holder.sightseeingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sightseeingIcon.setVisibility(View.GONE);
        }

        if (holidayPackage.isMeals()) {
            holder.mealsIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mealsIcon.setVisibility(View.GONE);
        }

        // The hotel icon appears for any non-zero maximum hotel rating, whatever the star count.
        if (holidayPackage.getMaxRatedHotel() != 0) {
            holder.hotelIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hotelIcon.setVisibility(View.GONE);
        }

        // The substring match is case-sensitive, so a transport value such as "flight, cab" shows
        // the icon and "Flight" does not.
        if (holidayPackage.getPackageTransport() != null && holidayPackage.getPackageTransport().contains("flight")) {
            holder.flightIcon.setVisibility(View.VISIBLE);
        } else {
            holder.flightIcon.setVisibility(View.GONE);
        }

        // The rate is multiplied by the INR conversion rate and truncated to int, e.g. 12000 × 0.5
        // gives 6000; a rate of 0 clears the price text.
        if (holidayPackage.getDisplayRates() != 0) {
            int finalDisplayRates =
                    (int) (holidayPackage.getDisplayRates() * CurrencyConverter.getInstance()
                            .getConversionRateToBase("INR"));
            // The converted amount is formatted for the current currency code, and the currency
            // symbol is then prefixed.
            String formattedRates = CurrencyConverter.getInstance().formatAmount(finalDisplayRates,
                    CurrencyConverter.getInstance().getCurrencyCode());
            holder.priceView.setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol()+formattedRates);

        } else {
            holder.priceView.setText("");
        }

        List<String> categories = holidayPackage.getCategories();
        // A null or empty category list hides the whole container.
        if(categories!=null && categories.size() > 0)
        {
            // Old icons are removed first so that a recycled row does not gather icons from
            // earlier packages.
            holder.categoryContainer.removeAllViews();
            LinearLayout.LayoutParams coverLp;

            for (String category : categories) {
                ImageView coverImageView = new ImageView(getContext());
                // Converts 28 density-independent units into pixels for the square icon.
                int dimension = (int) AppUtils.scaleByDensity(28, context);
                coverLp = new LinearLayout.LayoutParams(dimension, dimension);
                coverImageView.setLayoutParams(coverLp);
                coverImageView.setPadding(0, 0, 7, 0);
                // Categories with no matching drawable are skipped, and the container is made
                // visible only once a recognised icon is added.
                if(getCategoryIcon(category) !=0)
                {
                    coverImageView.setImageResource(getCategoryIcon(category));
                    holder.categoryContainer.setVisibility(View.VISIBLE);
                    holder.categoryContainer.addView(coverImageView);
                }

            }

        }
        else
        {
            holder.categoryContainer.setVisibility(View.GONE);
        }

        /* Formatting all texts associated with the current package's duration (num nights, days). */
        double[] _limits = {0,1,ChoiceFormat.nextDouble(1)};
        String [] _daysNightsStrings = new String[] {context.getString(R.string.pkg_nights),
                context.getString(R.string.pkg_night),
                context.getString(R.string.pkg_nights)
        };
        // ChoiceFormat picks the string of the largest limit not above the value: 0 gives the
        // plural, exactly 1 gives the singular and anything above 1 gives the plural, so 3 nights
        // and 4 days read "3 " plus pkg_nights, then "/4 " plus pkg_days.
        ChoiceFormat _daysDurationString = new ChoiceFormat(_limits, _daysNightsStrings);
        holder.durationView.setText(new StringBuilder()
                .append(holidayPackage.getPackageDuration().getNumNights()).append(" ")
                .append(_daysDurationString.format(holidayPackage.getPackageDuration().getNumNights()))
                .append("/")
                .append(holidayPackage.getPackageDuration().getNumDays()).append(" ")
                .append((new ChoiceFormat(_limits, new String[]{context.getString(R.string.pkg_days),
                        context.getString(R.string.pkg_day),
                        context.getString(R.string.pkg_days)
                        })).format(holidayPackage.getPackageDuration().getNumDays()))
                .toString());

        // Picasso loads the resized thumbnail asynchronously through the image server and shows
        // the placeholder while loading and on error.
        if (holidayPackage.getMainThumbUrl() != null) {

            Picasso.with(getContext())
                    .load(NetworkUtils.getImageServerUrl() + "/node_image/h_160,w_500,c_fit/imageURL?url=" + holidayPackage.getMainThumbUrl())
                    .placeholder(R.drawable.pck_placeholder_trip_portrait).error(R.drawable.pck_placeholder_trip_portrait)
                    .into(holder.packageImage);
        } else {
            holder.packageImage.setImageResource(R.drawable.pck_placeholder_trip_portrait);
        }
    }

    /**
     * Looks up each child view once per inflated row and sets the typefaces there, since they
     * never depend on the item.
     */
    private static PackageListAdapter.ViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.tv_pkg_title);
        holder.titleView.setTypeface(FontUtils.getRegularTypeface());
        holder.durationView = (TextView) view.findViewById(R.id.tv_pkg_duration);

        holder.durationView.setTypeface(FontUtils.getBoldTypeface());
        holder.priceView = (TextView) view.findViewById(R.id.tv_pkg_price);
        holder.priceView.setTypeface(FontUtils.getMediumTypeface());
        holder.packageImage = (ImageView) view.findViewById(R.id.iv_package);
        holder.sightseeingIcon = (ImageView) view.findViewById(R.id.iv_sight_seeing);
        holder.flightIcon = (ImageView) view.findViewById(R.id.iv_flight);
        holder.mealsIcon = (ImageView) view.findViewById(R.id.iv_meals);
        holder.hotelIcon = (ImageView) view.findViewById(R.id.iv_hotel);
        holder.categoryContainer = (LinearLayout) view.findViewById(R.id.ll_category_container);


        return holder;
    }

    /**
     * Holds a row's child views so that binding avoids repeated findViewById calls; one instance
     * is attached to each row as its tag.
     */
    private static final class ViewHolder {
        ImageView packageImage;
        TextView titleView;
        TextView durationView;
        TextView priceView;
        ImageView sightseeingIcon;
        ImageView flightIcon;
        ImageView mealsIcon;
        ImageView hotelIcon;
        LinearLayout categoryContainer;
    }
    /**
     * Replaces hyphens with underscores, then compares the name case-insensitively against four
     * category names, so "family packages" returns the family drawable; any other name returns 0,
     * which bindView treats as having no icon.
     */
    private int getCategoryIcon(String name) {
        name = name.replace("-","_");
        if (name.indexOf(" ") >= 0) {
            name.substring(0, name.indexOf(" "));
        }
        if (name.equalsIgnoreCase("Family Packages")) {
            return R.drawable.family;
        } else if (name.equalsIgnoreCase("Weekend Breakaways")) {
            return R.drawable.weekend_getaways;
        } else if (name.equalsIgnoreCase("Honeymoon Packages")) {
            return R.drawable.honeymoon;
        } else if (name.equalsIgnoreCase("Group Packages")) {
            return R.drawable.group;
        }
        return 0;
    }

}
