// The binding of layout/item_bank_emi_term.xml (what the data binding build step would generate):
// its views and variables.
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class ItemBankEmiTermBinding extends ViewDataBinding {
    public final TextView valueText;
    private String value;

    public ItemBankEmiTermBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        valueText = (TextView) root;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        valueText.setText(value);
    }
}
