// The binding of layout/item_card_emi_term.xml (what the data binding build step would generate):
// its views.
package databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class ItemCardEmiTermBinding extends ViewDataBinding {
    public final RadioButton rbEmiTerm;
    public final TextView interestText;

    public ItemCardEmiTermBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        rbEmiTerm = root.findViewById(R.id.rb_emi_term);
        interestText = root.findViewById(R.id.interest_text);
    }
}
