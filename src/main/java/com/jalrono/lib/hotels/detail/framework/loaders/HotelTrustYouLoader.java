/*
 * Fetches TrustYou review data for one hotel in a background loader and maps the JSON reply onto a
 * HotelTrustYouData. loadInBackground builds the URL from the id given at construction, asks the
 * shared CacheManager for a JSONObject, copies the top-level ids, then hands each nested array to
 * the private parsers. parseCategoryList is the hub: the top-level, summary and filtered
 * tops/flops lists all go through it. Each category then calls parseHighlightList and
 * parseSubCategoryList, and each subcategory calls parseHighlightList again. Optional keys are
 * copied only when present, so their setters are not called when a key is absent.
 */
package com.jalrono.lib.hotels.detail.framework.loaders;

import android.content.Context;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.CategoryList;
import com.jalrono.lib.hotels.common.entity.FilteredTopsFlopsList;
import com.jalrono.lib.hotels.common.entity.HighlightList;
import com.jalrono.lib.hotels.common.entity.HotelTrustYouData;
import com.jalrono.lib.hotels.common.entity.SubCategoryList;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Delivers a HotelTrustYouData, or null when the cache manager returns no JSON or the request
 * throws IOException before a result is built.
 */
public class HotelTrustYouLoader extends AsyncTaskLoader<HotelTrustYouData> {

    public static final String TAG = HotelTrustYouLoader.class.getSimpleName();

    /**
     * Set once in the constructor and read only to build the request URL.
     */
    private String mId;

    public HotelTrustYouLoader(Context context, String id){
        super(context);
        mId = id ;
    }


    @Override
    public HotelTrustYouData loadInBackground() {
        String requestUrl = UrlBuilder.getTrustYouAPiUrl(mId);

        HotelTrustYouData result = null;
        try {
            // Goes through the shared CacheManager singleton and asks for the body already parsed
            // as a JSONObject.
            JSONObject resultJson = CacheManager.getInstance().request(JSONObject.class,requestUrl);

            // With no response the load ends here, returning null rather than an empty
            // HotelTrustYouData.
            if(resultJson== null)
                return null;
            result = new HotelTrustYouData();

            // These three ids are copied without a has() check, unlike the fields below, so
            // whatever JsonUtils.getString gives for an absent key is stored as is.
            result.setHotelId(JsonUtils.getString(resultJson, "hotelId"));
            result.setId(JsonUtils.getString(resultJson, "id"));
            result.setTyId(JsonUtils.getString(resultJson, "tyId"));

            if(JsonUtils.has(resultJson, "reviewsCount"))
                result.setReviewsCount(JsonUtils.getNumber(resultJson, "reviewsCount"));

            // categoryList and hotelTypeList have the same element shape, so both go through
            // parseCategoryList.
            if(JsonUtils.has(resultJson, "categoryList"))
                result.setCategoryList(parseCategoryList(JsonUtils.getJSONArray(resultJson, "categoryList")));

            if(JsonUtils.has(resultJson, "hotelTypeList"))
                result.setHotelTypeList(parseCategoryList(JsonUtils.getJSONArray(resultJson, "hotelTypeList")));

            if(JsonUtils.has(resultJson, "filteredTopsFlopsList"))
                result.setFilteredTopsFlopsList(parseFilteredTopsFlopsList(JsonUtils.getJSONArray(resultJson, "filteredTopsFlopsList")));

            // The summary object feeds five separate fields, each read only if its key exists; a
            // summary holding only text sets just the rating summary and leaves the score, title,
            // color and category list untouched.
            if(JsonUtils.has(resultJson, "summary")){
                JSONObject summaryJson = JsonUtils.getJSONObject(resultJson, "summary");

                if(JsonUtils.has(summaryJson, "text"))
                    result.setRatingSummary(JsonUtils.getString(summaryJson, "text"));

                if(JsonUtils.has(summaryJson, "categoryList"))
                    result.setSummaryCategoryList(parseCategoryList(JsonUtils.getJSONArray(summaryJson, "categoryList")));

                if(JsonUtils.has(summaryJson, "scoreDescription"))
                    result.setTrustyouScoreTitle(JsonUtils.getString(summaryJson, "scoreDescription"));

                // The score is read as a string here, while reviewsCount above is read as a
                // number.
                if(JsonUtils.has(summaryJson, "score"))
                    result.setTrustyouScore(JsonUtils.getString(summaryJson, "score"));

                if(JsonUtils.has(summaryJson, "color"))
                    result.setTrustyouColor(JsonUtils.getString(summaryJson, "color"));
            }

        } catch (IOException iOE) {
            // After the stack trace is printed, control falls through to return result, which
            // still holds whatever was built before the throw, or null if the request itself
            // threw.
            iOE.printStackTrace();
        }

        return result;
    }

  // ******************************************************************************
    // TrustYou Lists
    // ******************************************************************************

    private List<FilteredTopsFlopsList> parseFilteredTopsFlopsList(JSONArray filteredTopsFlopsArray) {

        // A null array gives null, while an empty array gives an empty list; the caller stores
        // whichever comes back.
        List<FilteredTopsFlopsList> filteredTopsFlopsList = null;
        if (filteredTopsFlopsArray != null) {

            filteredTopsFlopsList = new ArrayList<FilteredTopsFlopsList>();

            // Each element is parsed in its own try. If, for example, index 2 is not an object,
            // its JSONException is logged and skipped, while indices 0, 1 and 3 are still added.
            for (int i = 0; i < filteredTopsFlopsArray.length(); i++) {
                try {
                    JSONObject filteredTopsFlops = filteredTopsFlopsArray.getJSONObject(i);
                    if (filteredTopsFlops != null) {
                        FilteredTopsFlopsList filteredTopsFlopsObject = new FilteredTopsFlopsList();

                        if(JsonUtils.has(filteredTopsFlops, "reviewsPercent"))
                            filteredTopsFlopsObject.setReviewsPercent(JsonUtils.getNumber(filteredTopsFlops, "reviewsPercent"));

                        // A tops/flops entry nests its own category and hotel-type lists, parsed
                        // with the same category parser as the top level.
                        if(JsonUtils.has(filteredTopsFlops, "categoryList"))
                            filteredTopsFlopsObject.setCategoryList(parseCategoryList(JsonUtils.getJSONArray(filteredTopsFlops, "categoryList")));

                        if(JsonUtils.has(filteredTopsFlops, "hotelTypeList"))
                            filteredTopsFlopsObject.setHotelTypeList(parseCategoryList(JsonUtils.getJSONArray(filteredTopsFlops, "hotelTypeList")));

                        // A Filter is attached whenever the filter key exists, even if it has no
                        // trip_type, in which case the attached Filter has no trip type set.
                        if(JsonUtils.has(filteredTopsFlops, "filter")){
                            JSONObject filterObject = JsonUtils.getJSONObject(filteredTopsFlops, "filter");
                            FilteredTopsFlopsList.Filter filter = new FilteredTopsFlopsList.Filter();

                            if(JsonUtils.has(filterObject, "trip_type"))
                                filter.setTrip_type(JsonUtils.getString(filterObject, "trip_type"));

                            filteredTopsFlopsObject.setFilter(filter);
                        }

                        filteredTopsFlopsList.add(filteredTopsFlopsObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return filteredTopsFlopsList;
    }

    /**
     * Builds CategoryList objects with the same contract as the tops/flops parser: null for a null
     * array, and per-element skipping on JSONException. It is also where the nesting recurses into
     * highlights and subcategories.
     */
    private List<CategoryList> parseCategoryList(JSONArray categoryListArray) {

        List<CategoryList> categoryList = null;
        if (categoryListArray != null) {

            categoryList = new ArrayList<CategoryList>();

            for (int i = 0; i < categoryListArray.length(); i++) {
                try {
                    JSONObject category = categoryListArray.getJSONObject(i);
                    if (category != null) {
                        CategoryList categoryObject = new CategoryList();
                        // The five text fields are set for every element without a has() check;
                        // only the numeric, boolean and list fields below are guarded.
                        categoryObject.setCategoryName(JsonUtils.getString(category, "categoryName"));
                        categoryObject.setCategoryId(JsonUtils.getString(category, "categoryId"));
                        categoryObject.setSentiment(JsonUtils.getString(category, "sentiment"));
                        categoryObject.setShortText(JsonUtils.getString(category, "shortText"));
                        categoryObject.setText(JsonUtils.getString(category, "text"));

                        // count, popularity and relevance are fetched raw with JSONObject.get and
                        // cast to Number, while score goes through JsonUtils.getNumber. get throws
                        // JSONException for a missing key, which is why the has() guard comes
                        // first.
                        if(JsonUtils.has(category, "count"))
                            categoryObject.setCount((Number) category.get("count"));

                        if(JsonUtils.has(category, "popularity"))
                            categoryObject.setPopularity((Number) category.get("popularity"));

                        if(JsonUtils.has(category, "relevance"))
                            categoryObject.setRelevance((Number) category.get("relevance"));

                        if(JsonUtils.has(category, "placeholderItIs"))
                            categoryObject.setPlaceholderItIs(JsonUtils.getBoolean(category, "placeholderItIs"));

                        if(JsonUtils.has(category, "score"))
                            categoryObject.setScore(JsonUtils.getNumber(category, "score"));

                        // Highlights and subcategories each have their own parser. A subcategory
                        // can carry highlights but not further subcategories, so the nesting is at
                        // most category, subcategory, highlight.
                        if(JsonUtils.has(category, "highlightList"))
                            categoryObject.setHighlightList(parseHighlightList(JsonUtils.getJSONArray(category, "highlightList")));

                        if(JsonUtils.has(category, "subCategoryList"))
                            categoryObject.setSubCategoryList(parseSubCategoryList(JsonUtils.getJSONArray(category, "subCategoryList")));



                        // Only elements that got through without a JSONException reach the list,
                        // so the output can be shorter than the input array.
                        categoryList.add(categoryObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return categoryList;
    }

    /**
     * Mirrors parseCategoryList field for field, but it never reads a subCategoryList key, so the
     * nesting stops one level below a category.
     */
    private List<SubCategoryList> parseSubCategoryList(JSONArray subCategoryListArray) {

        List<SubCategoryList> subCategoryList = null;
        if (subCategoryListArray != null) {

            subCategoryList = new ArrayList<SubCategoryList>();

            for (int i = 0; i < subCategoryListArray.length(); i++) {
                try {
                    JSONObject subCategory = subCategoryListArray.getJSONObject(i);
                    if (subCategory != null) {
                        SubCategoryList subCategoryObject = new SubCategoryList();
                        subCategoryObject.setCategoryName(JsonUtils.getString(subCategory, "categoryName"));
                        subCategoryObject.setCategoryId(JsonUtils.getString(subCategory, "categoryId"));
                        subCategoryObject.setSentiment(JsonUtils.getString(subCategory, "sentiment"));
                        subCategoryObject.setShortText(JsonUtils.getString(subCategory, "shortText"));
                        subCategoryObject.setText(JsonUtils.getString(subCategory, "text"));

                        if(JsonUtils.has(subCategory, "count"))
                            subCategoryObject.setCount((Number) subCategory.get("count"));

                        if(JsonUtils.has(subCategory, "popularity"))
                            subCategoryObject.setPopularity((Number) subCategory.get("popularity"));

                        if(JsonUtils.has(subCategory, "relevance"))
                            subCategoryObject.setRelevance((Number) subCategory.get("relevance"));

                        if(JsonUtils.has(subCategory, "placeholderItIs"))
                            subCategoryObject.setPlaceholderItIs(JsonUtils.getBoolean(subCategory, "placeholderItIs"));

                        if(JsonUtils.has(subCategory, "score"))
                            subCategoryObject.setScore(JsonUtils.getNumber(subCategory, "score"));

                        if(JsonUtils.has(subCategory, "highlightList"))
                            subCategoryObject.setHighlightList(parseHighlightList(JsonUtils.getJSONArray(subCategory, "highlightList")));

                        subCategoryList.add(subCategoryObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return subCategoryList;
    }

    private List<HighlightList> parseHighlightList(JSONArray highlightArray) {

        List<HighlightList> highlightList = null;
        if (highlightArray != null) {

            highlightList = new ArrayList<HighlightList>();

            // Each highlight keeps only its text; any other keys in the element are ignored.
            for (int i = 0; i < highlightArray.length(); i++) {
                try {
                    JSONObject highlight = highlightArray.getJSONObject(i);
                    if (highlight != null) {
                        HighlightList highlightObject = new HighlightList();
                        highlightObject.setText(JsonUtils.getString(highlight, "text"));

                        highlightList.add(highlightObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return highlightList;
    }

}
