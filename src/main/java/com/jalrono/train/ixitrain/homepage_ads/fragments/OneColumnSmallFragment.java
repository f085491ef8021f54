/*
 * Renders one category as a compact block: its title, the first ad unit's image and call-to-action
 * button, and an optional more link. newInstance serializes the category into the arguments, and
 * it is read back each time the view is created. The click listeners then capture it as a final
 * local.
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

public class OneColumnSmallFragment extends Fragment {

    public static final String TAG = OneColumnSmallFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = OneColumnSmallFragment.class.getCanonicalName();

    /**
     * Layout tag passed to the launcher on each tap from this block.
     */
    private String layoutType = "one_column_small";

    public static OneColumnSmallFragment newInstance(HomepageCategory category) {
        OneColumnSmallFragment fragment = new OneColumnSmallFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_HOME_PAGE_AD_CATEGORY", category);
        fragment.setArguments(args);
        return fragment;
    }

    public OneColumnSmallFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view
                = inflater.inflate(R.layout.fragment_train_home_page_one_column_small_ad, null);
        final HomepageCategory category = (HomepageCategory) getArguments().getSerializable(
                "KEY_HOME_PAGE_AD_CATEGORY");

        TextView titleView = (TextView) view.findViewById(R.id.tv_category_title);
        titleView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        titleView.setText(category.getTitle());

        // Only the first unit is used, and with none the block keeps just its title. Unlike the
        // large variant, no unit title or text is filled in.
        if (category.getAdUnits() != null && category.getAdUnits().size() > 0) {
            final HomepageAdUnit adUnit = category.getAdUnits().get(0);

            LinearLayout adUnitView = (LinearLayout) view.findViewById(R.id.ll_ad_unit);
            // A tap anywhere on the unit row launches it, and the category type steers the
            // launcher's category-specific branches.
            adUnitView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HomepageAdLauncher.openAdUnit(adUnit, layoutType, getActivity(),
                            category.getType());
                }
            });

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_ad_unit_image);
            Picasso.with(getActivity()).load(adUnit.getImageUrl()).into(imageView);

            Button cta = (Button) view.findViewById(R.id.btn_ad_unit_CTA);
            cta.setTypeface(AppUtils.getLightTypeface(getActivity()));
            cta.setText(adUnit.getTextCTA());
        }

        // The link becomes visible only when the category requests it, and its click opens
        // MoreAppsActivity with the category id and title.
        if (category.isMoreNeeded()) {
            TextView moreView = (TextView) view.findViewById(R.id.tv_category_more_cta);
            moreView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
            moreView.setVisibility(View.VISIBLE);
            moreView.setText(category.getTextMoreCTA());
            moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MoreAppsActivity.class);
                    // Uses the same key that MoreAppsFragment reads its category id from.
                    intent.putExtra("KEY_CAT_ID", category.getId());
                    intent.putExtra("KEY_CAT_NAME", category.getTitle());
                    startActivity(intent);
                }
            });

        }

        return view;
    }
}
