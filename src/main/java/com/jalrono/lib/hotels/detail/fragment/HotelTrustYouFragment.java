/*
 * Shows review highlights and categories for one trip-type filter. newInstance puts the full
 * filtered list and a filter name into the arguments, and onViewCreated reads them back. When the
 * list is non-empty, setTopFlops picks the entry whose trip type matches the filter and fills two
 * containers: one row per hotel-type item and one per category. Each row's text joins the item's
 * own text in black with its quoted highlight texts in gray through getFormattedGrayString.
 * Hotel-type rows also get a "Top N%" label derived from the score.
 */
package com.jalrono.lib.hotels.detail.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.view.ViewCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.CategoryList;
import com.jalrono.lib.hotels.common.entity.FilteredTopsFlopsList;
import com.jalrono.lib.hotels.common.entity.HighlightList;

import java.io.Serializable;
import java.util.List;

public class HotelTrustYouFragment extends Fragment {

    public final static String TAG = HotelTrustYouFragment.class.getSimpleName();

    private final static String KEY_FILTERED_LIST = "KEY_FILTERED_LIST";

    private final static String KEY_FILTER_NAME = "KEY_FILTER_NAME";

    private List<FilteredTopsFlopsList> topsFlopsList;

    public static HotelTrustYouFragment newInstance(List<FilteredTopsFlopsList> filteredHotelTopFlops, String filterName) {

        HotelTrustYouFragment fragment = new HotelTrustYouFragment();

        Bundle args = new Bundle();
        // The cast succeeds only when the list passed in is a Serializable implementation such as
        // ArrayList; any other List makes this line throw ClassCastException.
        args.putSerializable(KEY_FILTERED_LIST, (Serializable) filteredHotelTopFlops);
        args.putString(KEY_FILTER_NAME, filterName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout_ attributes on the layout's root are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.hot_fragment_trustyou, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects the fragment to have been built through newInstance, since getArguments() is
        // null otherwise.
        topsFlopsList = (List<FilteredTopsFlopsList>) getArguments().getSerializable(KEY_FILTERED_LIST);

        // A null or empty list skips setTopFlops, leaving both containers exactly as inflated.
        if (topsFlopsList != null && topsFlopsList.size() > 0) {
            setTopFlops(getArguments().getString(KEY_FILTER_NAME));
        }

        ViewCompat.setNestedScrollingEnabled(view, true);
    }

    /**
     * Reads its containers through getView(), so it may only run once the view exists, as it does
     * from onViewCreated.
     */
    private void setTopFlops(String filterType) {
        // Falls back to an empty list when no entry matches the filter
        FilteredTopsFlopsList topsFlops = new FilteredTopsFlopsList();

        // The first entry whose trip type equals the filter, ignoring case, wins; later entries
        // with the same trip type are ignored.
        for (FilteredTopsFlopsList filteredTopsFlopsList : topsFlopsList) {
            if (filteredTopsFlopsList.getFilter().getTrip_type().equalsIgnoreCase(filterType)) {
                topsFlops = filteredTopsFlopsList;
                break;
            }
        }

        LinearLayout llHighlights = (LinearLayout) getView().findViewById(R.id.ll_highlights_container);
        // Clearing first keeps a repeated call from stacking duplicate rows.
        llHighlights.removeAllViews();

        List<CategoryList> hotelTypeListsFlops = topsFlops.getHotelTypeList();
        if (hotelTypeListsFlops != null && hotelTypeListsFlops.size() > 0) {
            LinearLayout hotelTypeListLayout = null;
            for (int idx = 0; idx < hotelTypeListsFlops.size(); idx++) {
                hotelTypeListLayout = getHotelTypeListForAll(hotelTypeListsFlops.get(idx));
                // getHotelTypeListForAll returns null for items without text, so those items get
                // no row.
                if (hotelTypeListLayout != null) {
                    llHighlights.addView(hotelTypeListLayout);
                }
            }
        }

        LinearLayout llCategory = (LinearLayout) getView().findViewById(R.id.ll_category_container);
        llCategory.removeAllViews();

        List<CategoryList> categoryListFlops = topsFlops.getCategoryList();
        if (categoryListFlops != null && categoryListFlops.size() > 0) {
            // Unlike hotel-type items, every category gets a row, even one with null text.
            for (int index = 0; index < categoryListFlops.size(); index++) {
                llCategory.addView(getCategoryLayout(categoryListFlops.get(index)));
            }
        }
    }

    private LinearLayout getCategoryLayout(CategoryList categoryList) {
        StringBuilder strHighlights = new StringBuilder();
        String category = null;
        String strText = categoryList.getText();
        category = categoryList.getCategoryName();
        List<HighlightList> highlightListFlops = categoryList.getHighlightList();
        // The highlight list must be non-null here; an empty list just leaves the gray part empty.
        if (highlightListFlops.size() > 0) {
            for (int idx = 0; idx < highlightListFlops.size(); idx++) {
                strHighlights.append(" \"" + highlightListFlops.get(idx).getText() + "\"");
            }
        }
        // Inflated with attachToRoot false; setTopFlops adds the returned row to its container.
        LinearLayout categoryLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.hot_layout_trust_you_category, null, false);
        ((TextView) categoryLayout.findViewById(R.id.tv_category_type)).setText(category);
        ((TextView) categoryLayout.findViewById(R.id.tv_category_detail)).setText(getFormattedGrayString(strText, strHighlights.toString()));

        return categoryLayout;
    }

    /**
     * Returns null when the item has no text so the caller can skip it; otherwise it returns a
     * highlight row with a percentage label and detail text.
     */
    private LinearLayout getHotelTypeListForAll(CategoryList hotelTypeListObject) {

        StringBuilder strHighlights = new StringBuilder();
        String strText = hotelTypeListObject.getText();
        if (strText == null)
            return null;

        List<HighlightList> highlightListFlops = hotelTypeListObject.getHighlightList();
        if (highlightListFlops.size() > 0) {
            for (int idx = 0; idx < highlightListFlops.size(); idx++) {
                // Quoting differs from category rows: each highlight gets a space inside the
                // closing quote and a trailing space, so "quiet" and "central" give `"quiet "
                // "central " `.
                strHighlights.append("\"" + highlightListFlops.get(idx).getText() + " \" ");
            }
        }

        LinearLayout hotelTypeLayout = ((LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.hot_layout_trust_you_highlights, null, false));

        if (!(strHighlights.toString().length() == 0 && strText == null)) {
            // The label is 100 minus the score; a score of 85 shows "Top 15%".
            int percentage = 100 - hotelTypeListObject.getScore();
            ((TextView) hotelTypeLayout.findViewById(R.id.tv_highlight_percentage)).setText("Top " + percentage + "%");
            ((TextView) hotelTypeLayout.findViewById(R.id.tv_highlight_detail)).setText(getFormattedGrayString(strText, strHighlights.toString()));
        }
        return hotelTypeLayout;
    }

    /**
     * Chooses among three renderings. With black text and a non-empty gray part, both are shown.
     * With a non-empty gray part but null black text, only the gray is shown. Otherwise only the
     * black text is shown, with null becoming an empty string. Each part gets a leading space
     * inside its font tag.
     */
    private Spanned getFormattedGrayString(String strBlack, String strGrey) {
        if (strBlack != null && strGrey != null && !strGrey.isEmpty()) {
            return Html.fromHtml("<font color='#000000'> " + strBlack + "</font>" + "<font color='#666666'> " + strGrey + "</font>");
        } else if (strGrey != null && !strGrey.isEmpty()) {
            return Html.fromHtml("<font color='#666666'> " + strGrey + "</font>");
        } else {
            return Html.fromHtml("<font color='#000000'> " + (strBlack != null ? strBlack : "") + "</font>");
        }
    }
}
