// The binding of layout/layout_fare_breakup_row.xml (what the data binding build step would generate).
package modules.apps.train.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;

public class LayoutFareBreakupRowBinding extends ViewDataBinding {

    public final TextView tvFareBreakupText;
    public final TextView tvFareBreakupValue;

    public LayoutFareBreakupRowBinding(Object component, View root) {
        super(component, root, 0);
        tvFareBreakupText = root.findViewById(R.id.tv_fare_breakup_text);
        tvFareBreakupValue = root.findViewById(R.id.tv_fare_breakup_value);
    }
}
