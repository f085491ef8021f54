// The binding of layout/layout_emi_options.xml (what the data binding build step would generate):
// its views.
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class LayoutEmiOptionsBinding extends ViewDataBinding {
    public final LinearLayout emiOptionsContainer;
    public final LinearLayout cardSectionContainer;
    public final LayoutEmiAddCardBinding cardSection;

    public LayoutEmiOptionsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        emiOptionsContainer = root.findViewById(R.id.emi_options_container);
        cardSectionContainer = root.findViewById(R.id.card_section_container);
        cardSection = new LayoutEmiAddCardBinding(component, root.findViewById(R.id.card_section));
    }
}
