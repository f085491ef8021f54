// The binding of layout/fragment_select_boarding_station.xml (what the data binding build step
// would generate): its root.
package databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FragmentSelectBoardingStationBinding extends ViewDataBinding {

    public FragmentSelectBoardingStationBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
