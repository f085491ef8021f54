// The binding of layout/home_fragment_bus_search_form.xml (what the data binding build step would
// generate): its views, the route row's two stations and swap, the date and the search button.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.train.ixitrain.R;

public class FragmentBusSearchFormBinding extends ViewDataBinding {
    public final RouteGroup routeGroup;
    public final View dateContainer;
    public final TextView dateText;
    public final Button searchButton;

    public FragmentBusSearchFormBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        routeGroup = new RouteGroup(root.findViewById(R.id.route_group));
        dateContainer = root.findViewById(R.id.date_container);
        dateText = root.findViewById(R.id.date_text);
        searchButton = root.findViewById(R.id.search_button);
    }

    public static FragmentBusSearchFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentBusSearchFormBinding(null, inflater.inflate(R.layout.home_fragment_bus_search_form, parent, attachToParent));
    }

    public static class RouteGroup extends ViewDataBinding {
        public final Station from;
        public final Station to;
        public final ImageView swap;

        RouteGroup(View root) {
            super(null, root, 0);
            from = new Station(root.findViewById(R.id.from));
            to = new Station(root.findViewById(R.id.to));
            swap = root.findViewById(R.id.swap);
        }
    }

    public static class Station extends ViewDataBinding {
        public final TextView stationName;

        Station(View root) {
            super(null, root, 0);
            stationName = root.findViewById(R.id.station_name);
        }
    }
}
