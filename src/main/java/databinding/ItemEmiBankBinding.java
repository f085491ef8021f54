// The binding of layout/item_emi_bank.xml (what the data binding build step would generate): its
// views and variables.
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.emi.data.EmiBank;
import com.jalrono.payment.emi.ui.EmiTermsLayout;

public class ItemEmiBankBinding extends ViewDataBinding {
    public final LinearLayout container;
    public final LinearLayout header;
    public final ImageView bankLogo;
    public final TextView bankName;
    public final ImageView arrow;
    public final LinearLayout details;
    public final EmiTermsLayout emiView;
    private EmiBank bank;

    public ItemEmiBankBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        container = (LinearLayout) root;
        header = root.findViewById(R.id.header);
        bankLogo = root.findViewById(R.id.bank_logo);
        bankName = root.findViewById(R.id.bank_name);
        arrow = root.findViewById(R.id.arrow);
        details = root.findViewById(R.id.details);
        emiView = root.findViewById(R.id.emi_view);
    }

    public EmiBank getBank() {
        return bank;
    }

    public void setBank(EmiBank bank) {
        this.bank = bank;
        bankName.setText(bank.getBankCode());
        PaymentBindingAdapters.image(bankLogo, bank.getLogo());
        emiView.setBankEmiTerms(bank.getTerms());
    }
}
