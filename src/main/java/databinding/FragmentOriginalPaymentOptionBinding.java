// The binding of layout/fragment_original_payment_option.xml (what the data binding build step
// would generate): its views and variables.
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.netbanking.NetBanking;

public class FragmentOriginalPaymentOptionBinding extends ViewDataBinding {
    public final ImageView bankLogo;
    public final TextView bankName;
    private NetBanking netBanking;

    public FragmentOriginalPaymentOptionBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        bankLogo = root.findViewById(R.id.bank_logo);
        bankName = root.findViewById(R.id.bank_name);
    }

    public NetBanking getNetBanking() {
        return netBanking;
    }

    public void setNetBanking(NetBanking netBanking) {
        this.netBanking = netBanking;
        bankName.setText(netBanking.getName());
        PaymentBindingAdapters.image(bankLogo, netBanking.getLogo());
    }
}
