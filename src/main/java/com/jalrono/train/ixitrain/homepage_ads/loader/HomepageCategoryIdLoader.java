/*
 * Fetches, through CacheManager, the ad feed for one numeric category id and parses it into
 * HomepageCategory objects, each with its list of HomepageAdUnit entries. The loader framework
 * calls loadInBackground on a worker thread, which delegates to loadCategories, and the result
 * reaches the loader's callbacks. Every field is optional: a key missing from the JSON simply
 * leaves its setter uncalled. Any exception stops parsing and returns the categories built so far,
 * so callers may get a partial or empty list but not null.
 */
package com.jalrono.train.ixitrain.homepage_ads.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.homepage_ads.HomepageAdUnit;
import com.jalrono.train.ixitrain.homepage_ads.HomepageCategory;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader for train homepage categories
 */
public class HomepageCategoryIdLoader extends AsyncTaskLoader<List<HomepageCategory>> {

    private static final String TAG = HomepageCategoryIdLoader.class.getSimpleName();

    /**
     * Id passed to TrainUrls to build the request URL; fixed for the loader's lifetime.
     */
    private int categoryId;

    /**
     * Constructor
     */
    public HomepageCategoryIdLoader(Context context, int categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    @Override
    public List<HomepageCategory> loadInBackground() {
        // Runs off the main thread, so the fetch inside loadCategories does not block the UI.
        return loadCategories();
    }

    /**
     * load homepage categories
     */
    public List<HomepageCategory> loadCategories() {
        // Created before the try so that an empty or partial list can still be returned after a
        // failure.
        List<HomepageCategory> categories = new ArrayList<>();
        try {
            JSONObject jsonObject = CacheManager.getInstance().fetch(JSONObject.class, TrainUrls.getTrainAdsByCategoryUrl(categoryId), 2);
            // Nothing is parsed unless the response has both data and data.category; otherwise the
            // empty list comes back.
            if(JsonUtils.hasKey(jsonObject, "data")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                if(JsonUtils.hasKey(dataJson, "category")) {
                    JSONArray categoryArray = JsonUtils.getJsonArray(dataJson, "category");
                    for(int cIndex = 0; cIndex < categoryArray.length(); cIndex++) {
                        // Each array element must be a JSON object; any other element throws a
                        // ClassCastException, caught below, which ends parsing with the earlier
                        // categories kept.
                        JSONObject categoryJson = (JSONObject) categoryArray.get(cIndex);
                        HomepageCategory cat = new HomepageCategory();

                        if(JsonUtils.hasKey(categoryJson, "title")) {
                            cat.setTitle(JsonUtils.getString(categoryJson, "title"));
                        }

                        if(JsonUtils.hasKey(categoryJson, "id")) {
                            cat.setId(JsonUtils.getInteger(categoryJson, "id"));
                        }

                        if(JsonUtils.hasKey(categoryJson, "type")) {
                            cat.setType(JsonUtils.getString(categoryJson, "type"));
                        }

                        if(JsonUtils.hasKey(categoryJson, "size")) {
                            cat.setSize(JsonUtils.getInteger(categoryJson, "size"));
                        }

                        if(JsonUtils.hasKey(categoryJson, "more")) {
                            cat.setMoreNeeded(JsonUtils.getBoolean(categoryJson, "more"));
                        }

                        if(JsonUtils.hasKey(categoryJson, "textMoreCTA")) {
                            cat.setTextMoreCTA(JsonUtils.getString(categoryJson, "textMoreCTA"));
                        }

                        if(JsonUtils.hasKey(categoryJson, "moreUrl")) {
                            cat.setMoreUrl(JsonUtils.getString(categoryJson, "moreUrl"));
                        }


                        // A new list per category, so units never carry over from one category to
                        // the next.
                        List<HomepageAdUnit> adUnits = new ArrayList<>();
                        // Without an adUnits key, setAdUnits is never called, yet the category is
                        // still added; an empty adUnits array sets an empty list.
                        if (JsonUtils.hasKey(categoryJson, "adUnits")) {
                            JSONArray adUnitArray = JsonUtils.getJsonArray(categoryJson, "adUnits");
                            for (int index = 0; index < adUnitArray.length(); index++) {
                                HomepageAdUnit adUnit = new HomepageAdUnit();

                                // Same rule as for categories: a non-object element ends parsing
                                // through the catch below.
                                JSONObject adUnitJson = (JSONObject)adUnitArray.get(index);

                                if(JsonUtils.hasKey(adUnitJson, "text")) {
                                    adUnit.setText(JsonUtils.getString(adUnitJson, "text"));
                                }

                                if(JsonUtils.hasKey(adUnitJson, "title")) {
                                    adUnit.setTitle(JsonUtils.getString(adUnitJson, "title"));
                                }

                                if(JsonUtils.hasKey(adUnitJson, "packageId")) {
                                    adUnit.setPackageId(JsonUtils.getString(adUnitJson, "packageId"));
                                }
                                if(JsonUtils.hasKey(adUnitJson, "webUrl")) {
                                    adUnit.setWebUrl(JsonUtils.getString(adUnitJson, "webUrl"));
                                }
                                if(JsonUtils.hasKey(adUnitJson, "deeplinkUrl")) {
                                    adUnit.setDeeplinkUrl(JsonUtils.getString(adUnitJson, "deeplinkUrl"));
                                }

                                if(JsonUtils.hasKey(adUnitJson, "imageUrl")) {
                                    adUnit.setImageUrl(JsonUtils.getString(adUnitJson, "imageUrl"));
                                }

                                if(JsonUtils.hasKey(adUnitJson, "webhookUrl")) {
                                    adUnit.setWebhookUrl(JsonUtils.getString(adUnitJson, "webhookUrl"));
                                }

                                if(JsonUtils.hasKey(adUnitJson, "textCTA")) {
                                    adUnit.setTextCTA(JsonUtils.getString(adUnitJson, "textCTA"));
                                }

                                if(JsonUtils.hasKey(adUnitJson, "foregroundColorCTA")) {
                                    adUnit.setForegroundColorCTA(JsonUtils.getString(adUnitJson, "foregroundColorCTA"));
                                }

                                if(JsonUtils.hasKey(adUnitJson, "backgroundColorCTA")) {
                                    adUnit.setBackgroundColorCTA(JsonUtils.getString(adUnitJson, "backgroundColorCTA"));
                                }

                                if(JsonUtils.hasKey(adUnitJson, "sponsored")) {
                                    adUnit.setSponsored(JsonUtils.getBoolean(adUnitJson, "sponsored"));
                                }

                                if(JsonUtils.hasKey(adUnitJson, "referrer")) {
                                    adUnit.setReferrer(JsonUtils.getString(adUnitJson, "referrer"));
                                }

                                // Units are kept in feed order with no filtering, unlike
                                // HomepageCategoryLoader.
                                adUnits.add(adUnit);
                            }

                            cat.setAdUnits(adUnits);
                        }
                        // Every parsed category is added here, whatever its unit count or more
                        // flag.
                        categories.add(cat);
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors are only logged; the categories added before the failure are still
            // returned.
            e.printStackTrace();
        } catch (Exception e) {
            // Other failures, such as a bad cast or a fetch error, are handled the same way.
            e.printStackTrace();
        }

        return categories;
    }
}
