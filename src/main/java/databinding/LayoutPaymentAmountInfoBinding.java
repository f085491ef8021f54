// The binding of layout/layout_payment_amount_info.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class LayoutPaymentAmountInfoBinding extends ViewDataBinding {
    public final TextView amountText;
    private Float amount;

    public LayoutPaymentAmountInfoBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        amountText = root.findViewById(R.id.amount_text);
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
        PaymentBindingAdapters.amount(amountText, amount);
    }
}
