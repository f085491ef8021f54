// The binding of layout/fragment_emi_option_prompt.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentEmiOptionPromptBinding extends ViewDataBinding {
    public final ImageView ivClose;
    public final LayoutEmiOptionBinding layoutNoCostEmi;
    public final LayoutCardOptionBinding layoutCardEmi;

    public FragmentEmiOptionPromptBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        ivClose = root.findViewById(R.id.iv_close);
        layoutNoCostEmi = new LayoutEmiOptionBinding(component, root.findViewById(R.id.layout_no_cost_emi));
        layoutCardEmi = new LayoutCardOptionBinding(component, root.findViewById(R.id.layout_card_emi));
    }
}
