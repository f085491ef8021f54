// The binding of layout/activity_bus_search_autocompleter.xml (what the data binding build step
// would generate): the search bar, the result, popular and recent lists and their groups.
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import bussearch.StationSearchView;
import com.jalrono.train.ixitrain.R;

public class ActivityBusSearchAutocompleterBinding extends ViewDataBinding {
    public final StationSearchView searchView;
    public final View loadingView;
    public final NoResults noResultsLayout;
    public final View initialStateGroup;
    public final View resultsGroup;
    public final RecyclerView resultsRecyclerView;
    public final View popularStationsGroup;
    public final RecyclerView popularStationsRecyclerView;
    public final View recentSearchesGroup;
    public final TextView recentSearchesTitle;
    public final RecyclerView recentSearchesRecyclerView;

    public ActivityBusSearchAutocompleterBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        searchView = root.findViewById(R.id.search_view);
        loadingView = root.findViewById(R.id.loading_view);
        noResultsLayout = new NoResults(root.findViewById(R.id.no_results_layout));
        initialStateGroup = root.findViewById(R.id.initial_state_group);
        resultsGroup = root.findViewById(R.id.results_group);
        resultsRecyclerView = root.findViewById(R.id.results_recycler_view);
        popularStationsGroup = root.findViewById(R.id.popular_stations_group);
        popularStationsRecyclerView = root.findViewById(R.id.popular_stations_recycler_view);
        recentSearchesGroup = root.findViewById(R.id.recent_searches_group);
        recentSearchesTitle = root.findViewById(R.id.recent_searches_title);
        recentSearchesRecyclerView = root.findViewById(R.id.recent_searches_recycler_view);
    }

    public static class NoResults extends ViewDataBinding {
        public final TextView message;

        NoResults(View root) {
            super(null, root, 0);
            message = root.findViewById(R.id.message);
        }
    }
}
