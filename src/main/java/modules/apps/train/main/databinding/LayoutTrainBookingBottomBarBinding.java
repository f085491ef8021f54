// The binding of layout/layout_train_booking_bottom_bar.xml (what the data binding build step would
// generate): the fare to pay and the pay and confirm buttons.
package modules.apps.train.main.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;

public class LayoutTrainBookingBottomBarBinding extends ViewDataBinding {

    public final TextView tvTotalFare;
    public final TextView tvViewFareBreakup;
    public final ImageView ivFareBreakupArrow;
    public final Button btnPayNow;
    public final Button btnConfirm;

    public LayoutTrainBookingBottomBarBinding(Object component, View root) {
        super(component, root, 0);
        tvTotalFare = root.findViewById(R.id.tv_total_fare);
        tvViewFareBreakup = root.findViewById(R.id.tv_view_fare_breakup);
        ivFareBreakupArrow = root.findViewById(R.id.iv_fare_breakup_arrow);
        btnPayNow = root.findViewById(R.id.btn_pay_now);
        btnConfirm = root.findViewById(R.id.btn_confirm);
    }

    public void setTotalFare(String totalFare) {
        tvTotalFare.setText(totalFare);
    }
}
