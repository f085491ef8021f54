/*
 * Shows the ad units of one category in a three-column grid. The category id comes from the
 * fragment arguments and feeds a loader, and only the first category in the result supplies the
 * units and the category type. Taps hand the unit to HomepageAdLauncher with this screen's layout
 * tag and the category type, which decides category-specific handling there.
 */
package com.jalrono.train.ixitrain.homepage_ads.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.homepage_ads.HomepageAdLauncher;
import com.jalrono.train.ixitrain.homepage_ads.HomepageAdUnit;
import com.jalrono.train.ixitrain.homepage_ads.HomepageCategory;
import com.jalrono.train.ixitrain.homepage_ads.loader.HomepageCategoryIdLoader;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MoreAppsFragment extends Fragment {

    public static final String TAG = MoreAppsFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = MoreAppsFragment.class.getCanonicalName();

    private RecyclerView recyclerView;
    /**
     * Sent to the launcher as the layout type on every tap. It matches the three-span grid and the
     * three-column item layout.
     */
    private String layoutStyle = "three_columns";

    private void setUpRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_more_apps);
        // Three spans per row, and each item takes one span.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The int is boxed and stored as a Serializable Integer. Bundle.getInt in the loader reads it
     * back, and a missing key yields 0.
     */
    public static MoreAppsFragment newInstance(int id) {
        MoreAppsFragment fragment = new MoreAppsFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_CAT_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    public MoreAppsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_train_more_apps, container, false);
        setUpRecyclerView(view);
        // Runs in onCreateView, so each new view restarts loader 1 with the arguments, and
        // forceLoad begins the load immediately. The recycler must be set up first because the
        // result is bound to it.
        getLoaderManager().restartLoader(1, getArguments(),
                categoriesCallback).forceLoad();
        return view;
    }

    private LoaderManager.LoaderCallbacks<List<HomepageCategory>> categoriesCallback
            = new LoaderManager.LoaderCallbacks<List<HomepageCategory>>() {

        @Override
        public Loader<List<HomepageCategory>> onCreateLoader(
                int id, Bundle args) {

            return new HomepageCategoryIdLoader(getActivity(), (args.getInt("KEY_CAT_ID")));
        }

        @Override
        public void onLoaderReset(Loader<List<HomepageCategory>> loader) {

        }

        @Override
        public void onLoadFinished(Loader<List<HomepageCategory>> loader,
                                   List<HomepageCategory> data) {
            deliverCategories(loader, data);
        }

        public void deliverCategories(Loader<List<HomepageCategory>> loader,
                                      List<HomepageCategory> data) {

            // A null or empty result leaves the grid without an adapter, so it stays blank. Only
            // the first category is shown, and any further categories are ignored.
            if (data != null && data.size() != 0) {

                new StringBuilder().append("onLoadFinished HomePageAds: ").append(data.size())
                        .toString();
                // Each delivery builds a new adapter that replaces the old one, so a reload
                // rebinds all items.
                AdUnitAdapter adapter = new AdUnitAdapter(getActivity(), data.get(0).getAdUnits()
                        , data.get(0).getType());
                recyclerView.setAdapter(adapter);
            }
        }
    };

    /**
     * Keeps the given unit list as its backing data, and the list size sets the item count.
     */
    private final class AdUnitAdapter extends RecyclerView.Adapter<AdUnitAdapter.AdUnitViewHolder> {

        private Context context;
        private List<HomepageAdUnit> adUnits;
        private String widgetType;

        public AdUnitAdapter(Context ctx, List<HomepageAdUnit> displayItems, String widgetType) {
            this.context = ctx;
            adUnits = displayItems;
            this.widgetType = widgetType;
        }

        @Override
        public AdUnitViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .train_home_page_three_column_ad_unit_layout, parent, false);
            // Typefaces are applied once, in the holder constructor, not on each bind.
            return new AdUnitViewHolder(context, v);
        }

        @Override
        public void onBindViewHolder(AdUnitViewHolder holder,
                                     final int position) {
            // Images load asynchronously into the holder's ImageView.
            Picasso.with(context.getApplicationContext()).load(adUnits.get(
                    position).getImageUrl()).into(holder.imageView);

            holder.titleView.setText(
                    adUnits.get(position).getTitle());

            holder.textView.setText(
                    adUnits.get(position).getText());

            holder.ctaButton.setText(
                    adUnits.get(position).getTextCTA());

            // The listener captures the position as of this bind and is replaced whenever the
            // holder is rebound, so a click launches the unit last bound to this card.
            holder.cardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // widgetType is the category type, passed as categoryType, so the launcher's
                    // category checks apply here.
                    HomepageAdLauncher.openAdUnit(
                            adUnits.get(position),
                            layoutStyle, context, widgetType);
                }
            });
        }

        @Override
        public int getItemCount() {
            return adUnits.size();
        }

        public final class AdUnitViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView imageView;
            TextView titleView;
            TextView textView;
            Button ctaButton;

            /**
             * The context is used only for typefaces, and the lookups require the item layout to
             * contain all five views.
             */
            public AdUnitViewHolder(Context context,
                                    View itemView) {
                super(itemView);

                cardView = (CardView) itemView
                        .findViewById(R.id.card_view);

                imageView = (ImageView) itemView
                        .findViewById(R.id.iv_ad_unit_image);
                titleView = (TextView) itemView
                        .findViewById(R.id.tv_ad_unit_title);
                titleView.setTypeface(
                        AppUtils.getBoldTypeface(context));
                textView = (TextView) itemView
                        .findViewById(R.id.tv_ad_unit_text);
                textView.setTypeface(AppUtils
                        .getRegularTypeface(context));

                ctaButton = (Button) itemView
                        .findViewById(R.id.btn_ad_unit_CTA);
                ctaButton.setTypeface(AppUtils
                        .getLightTypeface(context));
            }
        }
    }
}
