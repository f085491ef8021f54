/*
 * Shows one homepage category as a title plus two side-by-side ad cards, built from a
 * HomepageCategory passed in the arguments. onCreateView sets the title and an optional "more"
 * link that opens MoreAppsActivity for the category. It then fills the left card from the first ad
 * unit and the right card from the second. Tapping a card passes the unit, the column mode and the
 * category type to HomepageAdLauncher.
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

public class TwoColumnAdFragment extends Fragment {

    public static final String TAG = TwoColumnAdFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = TwoColumnAdFragment.class.getCanonicalName();

    /**
     * Passed on each card tap so HomepageAdLauncher knows the unit came from the two-column
     * layout.
     */
    private String columnMode = "two_columns";

    /**
     * The category is stored serialized, so HomepageCategory and what it holds must stay
     * Serializable.
     */
    public static TwoColumnAdFragment newInstance(final HomepageCategory homepageCategory) {
        TwoColumnAdFragment fragment = new TwoColumnAdFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_HOME_PAGE_AD_CATEGORY", homepageCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_train_home_page_two_column_ad, null);
        // Read back under the key set in newInstance; the code expects it to be present and
        // dereferences it without a check.
        final HomepageCategory category =
                (HomepageCategory) getArguments().getSerializable(
                        "KEY_HOME_PAGE_AD_CATEGORY");

        TextView tvCategoryTitle = (TextView) v.findViewById(R.id.tv_category_title);
        tvCategoryTitle.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        tvCategoryTitle.setText(category.getTitle());

        // The link is only set up and shown here; if isMoreNeeded is false it keeps whatever
        // visibility the layout gives it.
        if (category.isMoreNeeded()) {
            TextView tvCategoryMoreCta = (TextView) v.findViewById(R.id.tv_category_more_cta);
            tvCategoryMoreCta.setTypeface(AppUtils.getRegularTypeface(getActivity()));
            tvCategoryMoreCta.setVisibility(View.VISIBLE);
            tvCategoryMoreCta.setText(category.getTextMoreCTA());

            tvCategoryMoreCta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MoreAppsActivity.class);
                    // MoreAppsActivity receives the category id and title under these two keys.
                    intent.putExtra("KEY_CAT_ID", category.getId());
                    intent.putExtra("KEY_CAT_NAME", category.getTitle());
                    startActivity(intent);
                }
            });
        }

        // Both columns are only filled when at least two ad units are present
        if (category.getAdUnits() != null && category.getAdUnits().size() > 1) {

            // Only indexes 0 and 1 are used, so a third or later unit is never shown; with a null
            // list or fewer than two units both cards keep their layout defaults.
            final HomepageAdUnit unit1 = category.getAdUnits().get(0);

            LinearLayout llAdUnit1 = (LinearLayout) v.findViewById(R.id.ll_ad_unit_left);

            llAdUnit1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The unit is captured as a final local, so each card opens the unit it shows.
                    HomepageAdLauncher.openAdUnit(unit1, columnMode, getActivity(), category.getType());
                }
            });

            final ImageView ivAdUnit1 = (ImageView) v.findViewById(R.id.iv_ad_unit_image_left);
            // Picasso loads the image asynchronously and sets it on the view when the download
            // finishes.
            Picasso.with(getActivity()).load(unit1.getImageUrl()).into(ivAdUnit1);

            TextView tvAdUnit1Title = (TextView) v.findViewById(R.id.tv_ad_unit_title_left);
            tvAdUnit1Title.setTypeface(AppUtils.getBoldTypeface(getActivity()));
            tvAdUnit1Title.setText(unit1.getTitle());

            TextView tvAdUnit1Text = (TextView) v.findViewById(R.id.tv_ad_unit_text_left);
            tvAdUnit1Text.setTypeface(AppUtils.getRegularTypeface(getActivity()));
            tvAdUnit1Text.setText(unit1.getText());

            Button btnAdUnit1Cta = (Button) v.findViewById(R.id.btn_ad_unit_CTA_left);
            btnAdUnit1Cta.setTypeface(AppUtils.getLightTypeface(getActivity()));
            btnAdUnit1Cta.setText(unit1.getTextCTA());

            // The right card repeats the left card's setup, using the right-side view ids.
            final HomepageAdUnit unit2 = category.getAdUnits().get(1);

            LinearLayout llAdUnit2 = (LinearLayout) v.findViewById(R.id.ll_ad_unit_right);

            llAdUnit2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomepageAdLauncher.openAdUnit(unit2, columnMode, getActivity(), category.getType());
                }
            });

            final ImageView ivAdUnit2 = (ImageView) v.findViewById(R.id.iv_ad_unit_image_right);
            Picasso.with(getActivity()).load(unit2.getImageUrl()).into(ivAdUnit2);

            TextView tvAdUnit2Title = (TextView) v.findViewById(R.id.tv_ad_unit_title_right);
            tvAdUnit2Title.setTypeface(AppUtils.getBoldTypeface(getActivity()));
            tvAdUnit2Title.setText(unit2.getTitle());

            TextView tvAdUnit2Text = (TextView) v.findViewById(R.id.tv_ad_unit_text_right);
            tvAdUnit2Text.setTypeface(AppUtils.getRegularTypeface(getActivity()));
            tvAdUnit2Text.setText(unit2.getText());

            Button btnAdUnit2Cta = (Button) v.findViewById(R.id.btn_ad_unit_CTA_right);
            btnAdUnit2Cta.setTypeface(AppUtils.getLightTypeface(getActivity()));
            btnAdUnit2Cta.setText(unit2.getTextCTA());
        }

        return v;
    }
}
