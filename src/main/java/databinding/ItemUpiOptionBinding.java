// The binding of layout/item_upi_option.xml (what the data binding build step would generate): its
// views and variables.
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
import upiapps.UpiAppItem;

public class ItemUpiOptionBinding extends ViewDataBinding {
    public final LinearLayout optionContainer;
    public final TextView appName;
    public final TextView amountText;
    private UpiAppItem upiApp;
    private Float amount;

    public ItemUpiOptionBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        optionContainer = (LinearLayout) root;
        appName = root.findViewById(R.id.app_name);
        amountText = root.findViewById(R.id.amount_text);
    }

    public static ItemUpiOptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_upi_option, parent, attachToParent);
    }

    public static ItemUpiOptionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public UpiAppItem getUpiApp() {
        return upiApp;
    }

    public void setUpiApp(UpiAppItem upiApp) {
        this.upiApp = upiApp;
        appName.setText(upiApp.getLabel());
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
        PaymentBindingAdapters.amount(amountText, amount);
    }
}
