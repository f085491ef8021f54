// The binding of layout/layout_payment_session_timer.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class LayoutPaymentSessionTimerBinding extends ViewDataBinding {
    public final LinearLayout timerContainer;
    public final TextView timerTitle;
    public final TextView timerSubtitle;
    public final TextView timerText;

    public LayoutPaymentSessionTimerBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        timerContainer = (LinearLayout) root;
        timerTitle = root.findViewById(R.id.timer_title);
        timerSubtitle = root.findViewById(R.id.timer_subtitle);
        timerText = root.findViewById(R.id.timer_text);
    }

    public static LayoutPaymentSessionTimerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_payment_session_timer, parent, attachToParent);
    }

    public static LayoutPaymentSessionTimerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
