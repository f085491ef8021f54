/*
 * Shows one homepage category as a title over a horizontal scrolling list of ad units, built from
 * a HomepageCategory in the arguments. The "more" link, when isMoreNeeded is true, opens
 * MoreAppsActivity for the category. A category whose type equals "Quotes", ignoring case, gets
 * TwoPlusColumnsQuotesAdapter and no "more" link. Any other category gets TwoPlusColumnsAdapter.
 */
package com.jalrono.train.ixitrain.homepage_ads.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.train.ixitrain.MoreAppsActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.homepage_ads.HomepageCategory;
import com.jalrono.train.ixitrain.homepage_ads.adapter.TwoPlusColumnsAdapter;
import com.jalrono.train.ixitrain.homepage_ads.adapter.TwoPlusColumnsQuotesAdapter;
import com.jalrono.train.ixitrain.util.AppUtils;

public class TwoPlusColumnAdFragment extends Fragment {

    public static final String TAG = TwoPlusColumnAdFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = TwoPlusColumnAdFragment.class.getCanonicalName();

    private TextView titleView, moreCtaView;
    private HomepageCategory category;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    public static TwoPlusColumnAdFragment newInstance(HomepageCategory homepageCategory) {
        TwoPlusColumnAdFragment fragment = new TwoPlusColumnAdFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_HOME_PAGE_AD_CATEGORY", homepageCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_train_home_page_two_plus_column_ad, null);

        // Read back under the key set in newInstance and used without a null check.
        category = (HomepageCategory)getArguments().getSerializable("KEY_HOME_PAGE_AD_CATEGORY");

        titleView = (TextView) view.findViewById(R.id.tv_category_title);
        titleView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        titleView.setText(category.getTitle());

        moreCtaView = (TextView) view.findViewById(R.id.tv_category_more_cta);

        if(category.isMoreNeeded()) {
            moreCtaView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
            // Appending an empty string turns the CTA into a String before it is set.
            moreCtaView.setText(category.getTextMoreCTA()+"");
            moreCtaView.setVisibility(View.VISIBLE);

            moreCtaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MoreAppsActivity.class);
                    intent.putExtra("KEY_CAT_ID", category.getId());
                    intent.putExtra("KEY_CAT_NAME", category.getTitle());
                    startActivity(intent);
                }
            });
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_home_page_ad_units);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // layout pass.
        recyclerView.setHasFixedSize(true);
        // The false argument keeps items in normal order, from the first unit at the start edge.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Quotes get their own adapter and never show the "more" link
        if(category.getType().equalsIgnoreCase("Quotes")) {
            // android.transition.Fade exists only from Lollipop, so older devices skip the exit
            // transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setExitTransition(new Fade());
            }
            // Runs after the isMoreNeeded block, so for quotes it hides the link even when that
            // block made it visible.
            moreCtaView.setVisibility(View.GONE);
            adapter = new TwoPlusColumnsQuotesAdapter(getActivity(), category.getAdUnits(), category.getType());

        } else {
            adapter = new TwoPlusColumnsAdapter(getActivity(), category.getAdUnits(), category.getType());
        }

        // Both adapters take the same arguments: the context, the category's ad units and its
        // type.
        recyclerView.setAdapter(adapter);

        return view;
    }
}
