package com.jalrono.train.ixitrain.games.task;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.entertainment.model.GameData;
import com.jalrono.train.ixitrain.homepage_ads.HomepageAdUnit;
import com.jalrono.train.ixitrain.homepage_ads.HomepageCategory;
import com.jalrono.train.ixitrain.homepage_ads.loader.HomepageCategoryLoader;
import com.jalrono.train.ixitrain.trainmode.viewmodel.GameListViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the games of the home's games category (type "Gamezop") through the home's category
 * loader: the units the home's launcher opens in the games page (a web address outside the app's
 * own site, no deep link or app), and hands them to the view model.
 */
public class LoadGamesTask extends AsyncTask<Void, Void, List<GameData>> {

    private final GameListViewModel viewModel;

    public LoadGamesTask(GameListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected List<GameData> doInBackground(Void... params) {
        Application application = viewModel.getApplication();
        String city = PreferenceManager.getDefaultSharedPreferences(application).getString("PREF_USER_CITY", null);
        List<GameData> games = new ArrayList<>();
        try {
            for (HomepageCategory category : new HomepageCategoryLoader(application, city).loadCategories()) {
                if (!"Gamezop".equalsIgnoreCase(category.getType()) || category.getAdUnits() == null) {
                    continue;
                }
                for (HomepageAdUnit unit : category.getAdUnits()) {
                    String url = unit.getWebUrl();
                    if (StringUtils.isNotEmpty(unit.getDeeplinkUrl()) || StringUtils.isNotEmpty(unit.getPackageId())
                            || StringUtils.isEmpty(url) || url.contains("www.trainapp.example")) {
                        continue;
                    }
                    games.add(GameData.fromJsonObject(new JSONObject()
                            .put("code", Uri.parse(url).getLastPathSegment())
                            .put("url", url)
                            .put("name", unit.getTitle())
                            .put("cover", unit.getImageUrl())));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return games;
    }

    @Override
    protected void onPostExecute(List<GameData> games) {
        GameListViewModel.getGamesData(viewModel).setValue(games);
    }
}
