// The binding of layout/layout_train_booking_trip_header.xml (what the data binding build step would generate).
package modules.apps.train.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;

public class LayoutTrainBookingTripHeaderBinding extends ViewDataBinding {

    public final TextView tvTripTitle;
    public final TextView tvTrainDetails;

    public LayoutTrainBookingTripHeaderBinding(Object component, View root) {
        super(component, root, 0);
        tvTripTitle = root.findViewById(R.id.tv_trip_title);
        tvTrainDetails = root.findViewById(R.id.tv_train_details);
    }
}
