// The binding of layout/layout_fare_row.xml (what the data binding build step would generate): a fare
// line, its text and value from the bound DisplayFare.
package modules.apps.train.main.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jalrono.mypnrlib.model.train.DisplayFare;
import com.jalrono.train.ixitrain.R;

public class LayoutFareRowBinding extends ViewDataBinding {

    public final LinearLayout llFareRow;
    public final TextView tvFareTitle;
    public final TextView tvFareValue;
    public final ImageView ivBreakupArrow;

    public LayoutFareRowBinding(Object component, View root) {
        super(component, root, 0);
        llFareRow = (LinearLayout) root;
        tvFareTitle = root.findViewById(R.id.tv_fare_title);
        tvFareValue = root.findViewById(R.id.tv_fare_value);
        ivBreakupArrow = root.findViewById(R.id.iv_breakup_arrow);
    }

    public void setDisplayFare(DisplayFare displayFare) {
        tvFareTitle.setText(displayFare == null ? null : displayFare.getText());
        tvFareValue.setText(displayFare == null ? null : displayFare.getValue());
    }
}
