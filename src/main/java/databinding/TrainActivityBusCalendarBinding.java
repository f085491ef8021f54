// The binding of layout/train_activity_bus_calendar.xml (what the data binding build step would
// generate): the holidays' bottom sheet.
package databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.train.ixitrain.R;

public class TrainActivityBusCalendarBinding extends ViewDataBinding {
    public final View bottomSheet;

    public TrainActivityBusCalendarBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        bottomSheet = root.findViewById(R.id.bottom_sheet);
    }
}
