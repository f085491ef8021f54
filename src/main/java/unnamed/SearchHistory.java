package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.model.TrainBetween;
import com.jalrono.train.ixitrain.model.TrainBetweenSearchRequest;

import java.util.List;

/** The last search for trains between stations, kept on the device. */
public final class SearchHistory {

    private static final String PREFS = "train_search_history";

    private SearchHistory() {
    }

    public static void save(Context context, TrainBetweenSearchRequest request) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("last", new Gson().toJson(request)).apply();
    }

    public static TrainBetweenSearchRequest getLastSearchRequest(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("last", null);
        return json == null ? null : new Gson().fromJson(json, TrainBetweenSearchRequest.class);
    }

    /** The newest of the train searches' recent searches (TrainStore's, newest first); null when there is none. */
    public static TrainBetween getLatest(Context context) {
        TrainStore.init(context.getApplicationContext());
        List<TrainBetween> searches = TrainStore.getRecentSearches();
        return searches == null || searches.isEmpty() ? null : searches.get(0);
    }
}
