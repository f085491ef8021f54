// The binding of layout/dialog_train_fare_break_up.xml (what the data binding build step would generate).
package modules.apps.train.main.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;

public class DialogTrainFareBreakUpBinding extends ViewDataBinding {

    public final TextView tvTitle;
    public final LinearLayout llFareRows;

    public DialogTrainFareBreakUpBinding(Object component, View root) {
        super(component, root, 0);
        tvTitle = root.findViewById(R.id.tv_title);
        llFareRows = root.findViewById(R.id.ll_fare_rows);
    }
}
