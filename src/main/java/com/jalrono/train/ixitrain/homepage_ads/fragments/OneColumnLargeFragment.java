/*
 * Renders one category as a titled block that shows only its first ad unit at full size, with
 * image, title, text and call-to-action. newInstance puts the category, serialized, into the
 * fragment arguments, and it is read back on each view creation. Tapping the unit goes through
 * HomepageAdLauncher; when the category asks for it, a more link opens MoreAppsActivity for the
 * whole category.
 */
package com.jalrono.train.ixitrain.homepage_ads.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.train.ixitrain.MoreAppsActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.homepage_ads.HomepageAdLauncher;
import com.jalrono.train.ixitrain.homepage_ads.HomepageAdUnit;
import com.jalrono.train.ixitrain.homepage_ads.HomepageCategory;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.squareup.picasso.Picasso;

public class OneColumnLargeFragment extends Fragment {

    public static final String TAG = OneColumnLargeFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = OneColumnLargeFragment.class.getCanonicalName();

    private HomepageCategory category;

    private TextView titleView;
    private TextView moreView;

    /**
     * Tag sent with every launch from this fragment to identify the layout.
     */
    private String layoutType = "one_column_large";

    public static OneColumnLargeFragment newInstance(HomepageCategory category) {
        OneColumnLargeFragment fragment = new OneColumnLargeFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_HOME_PAGE_AD_CATEGORY", category);
        fragment.setArguments(args);
        return fragment;
    }

    public OneColumnLargeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view
                = inflater.inflate(R.layout.fragment_train_home_page_one_column_large_ad, null);
        // Stored in a field because the click listeners, which run later, also read it.
        category = (HomepageCategory) getArguments().getSerializable(
                "KEY_HOME_PAGE_AD_CATEGORY");

        titleView = (TextView) view.findViewById(R.id.tv_category_title);
        titleView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        titleView.setText(category.getTitle());

        // With no units the block shows only its title and, if enabled, the more link. Units
        // beyond the first are not shown.
        if (category.getAdUnits() != null && category.getAdUnits().size() > 0) {
            final HomepageAdUnit adUnit = category.getAdUnits().get(0);

            LinearLayout adUnitView = (LinearLayout) view.findViewById(R.id.ll_ad_unit);
            // The whole unit row is clickable, not just the button, and the category type decides
            // the launcher's handling, such as the Quotes case.
            adUnitView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HomepageAdLauncher.openAdUnit(adUnit, layoutType, getActivity(),
                            category.getType());
                }
            });
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_ad_unit_image);
            Picasso.with(getActivity()).load(adUnit.getImageUrl()).into(imageView);

            // This local variable, separate from the titleView field above, holds the unit's own
            // title.
            TextView titleView = (TextView) view.findViewById(R.id.tv_ad_unit_title);
            titleView.setTypeface(AppUtils.getBoldTypeface(getActivity()));
            titleView.setText(adUnit.getTitle());

            TextView textView = (TextView) view.findViewById(R.id.tv_ad_unit_text);
            textView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
            textView.setText(adUnit.getText());

            Button cta = (Button) view.findViewById(R.id.btn_ad_unit_CTA);
            cta.setTypeface(AppUtils.getLightTypeface(getActivity()));
            cta.setText(adUnit.getTextCTA());
        }

        // The more link is made visible only here, along with its text and listener.
        if (category.isMoreNeeded()) {
            moreView = (TextView) view.findViewById(R.id.tv_category_more_cta);
            moreView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
            moreView.setText(category.getTextMoreCTA());
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MoreAppsActivity.class);
                    // The id goes under the same key that MoreAppsFragment reads its category id
                    // from, and the title travels alongside it.
                    intent.putExtra("KEY_CAT_ID", category.getId());
                    intent.putExtra("KEY_CAT_NAME", category.getTitle());
                    startActivity(intent);
                }
            });
        }
        return view;
    }
}
