// The binding of layout/layout_card_option.xml (what the data binding build step would generate):
// its views and variables.
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class LayoutCardOptionBinding extends ViewDataBinding {
    public final TextView amountText;
    private Integer amount;

    public LayoutCardOptionBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        amountText = root.findViewById(R.id.amount_text);
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
        PaymentBindingAdapters.amount(amountText, amount);
    }
}
