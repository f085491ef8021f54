/*
 * Fetches the ad feed for a category URL through CacheManager and parses it into HomepageCategory
 * objects with their HomepageAdUnit entries, on a loader worker thread. Beyond the plain parsing,
 * it reads backImageUrl and packagePresentConsider, drops units that shouldSkipUnit rejects,
 * clears the more flag when fewer than three units remain, and keeps only categories that end up
 * with units. Missing keys leave fields unset, and any exception returns the categories built so
 * far, so the result is never null.
 */
package com.jalrono.train.ixitrain.homepage_ads.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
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
public class HomepageCategoryLoader extends AsyncTaskLoader<List<HomepageCategory>> {

    public static final String TAG = HomepageCategoryLoader.class.getSimpleName();

    /**
     * Passed to TrainUrls.getTrainAdsUrl to build the request URL; fixed for the loader's
     * lifetime.
     */
    private String categoryUrl;

    /**
     * Constructor
     */
    public HomepageCategoryLoader(Context context, String categoryUrl) {
        super(context);
        this.categoryUrl = categoryUrl;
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
            JSONObject jsonObject = CacheManager.getInstance().fetch(JSONObject.class, TrainUrls.getTrainAdsUrl(categoryUrl), 2);
            // Nothing is parsed unless the response has both data and data.category; otherwise the
            // empty list comes back.
            if(JsonUtils.hasKey(jsonObject, "data")) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                if(JsonUtils.hasKey(dataJson, "category")) {
                    JSONArray categoryArray = JsonUtils.getJsonArray(dataJson, "category");
                    for(int cIndex = 0; cIndex < categoryArray.length(); cIndex++) {
                        // Each array element must be a JSON object; any other element throws a
                        // ClassCastException, caught below, which ends parsing with earlier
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

                        if(JsonUtils.hasKey(categoryJson, "backImageUrl")) {
                            cat.setBackImageUrl(JsonUtils.getString(categoryJson, "backImageUrl"));
                        }

                        if(JsonUtils.hasKey(categoryJson, "moreUrl")) {
                            cat.setMoreUrl(JsonUtils.getString(categoryJson, "moreUrl"));
                        }


                        // A new list per category, so units never carry over between categories.
                        List<HomepageAdUnit> adUnits = new ArrayList<>();
                        if (JsonUtils.hasKey(categoryJson, "adUnits")) {
                            JSONArray adUnitArray = JsonUtils.getJsonArray(categoryJson, "adUnits");
                            for (int index = 0; index < adUnitArray.length(); index++) {
                                HomepageAdUnit adUnit = new HomepageAdUnit();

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

                                // This flag must be read before the filter below, since
                                // shouldSkipUnit depends on it.
                                if (JsonUtils.hasKey(adUnitJson, "packagePresentConsider")) {
                                    adUnit.setPackagePresentConsider(JsonUtils.getBoolean(adUnitJson, "packagePresentConsider"));
                                }

                                // Filtering happens per unit, so a category of four units with one
                                // skipped keeps three.
                                if (!shouldSkipUnit(adUnit)) {
                                    adUnits.add(adUnit);
                                }
                            }

                            // setAdUnits is only called when at least one unit survived filtering.
                            if(!adUnits.isEmpty()) {
                                cat.setAdUnits(adUnits);

                                // if items < 3
                                if(cat.isMoreNeeded() && cat.getAdUnits().size() < 3) {
                                    cat.setMoreNeeded(false);
                                }
                            }


                        }
                        // A category is kept only when getAdUnits() returns a non-empty list, so
                        // categories with no adUnits key or with every unit skipped are dropped.
                        if(cat.getAdUnits() != null && cat.getAdUnits().size() > 0) {
                            categories.add(cat);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors are only logged; categories added before the failure are still returned.
            e.printStackTrace();
        } catch (Exception e) {
            // Other failures, such as a bad cast or a fetch error, are handled the same way.
            e.printStackTrace();
        }

        return categories;
    }

    // skips units whose app is already installed, when the unit asks for that check
    private boolean shouldSkipUnit(HomepageAdUnit adUnit) {
        // Skips a unit only when all three hold: the unit asks for the check, it names a package,
        // and that package is installed; for example, a unit with the flag set but an empty
        // packageId is always kept.
        return adUnit.isPackagePresentConsider() && StringUtils.isNotEmpty(adUnit.getPackageId()) && AppInfo.isPackageInstalled(getContext(), adUnit.getPackageId());
    }
}
