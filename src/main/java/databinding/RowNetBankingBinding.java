// The binding of layout/row_net_banking.xml (what the data binding build step would generate): its
// views and variables.
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.netbanking.NetBanking;

public class RowNetBankingBinding extends ViewDataBinding {
    public final ImageView bankLogo;
    public final TextView bankName;
    public final TextView offerTag;
    private NetBanking netBanking;
    private Boolean offerAvailable;

    public RowNetBankingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        bankLogo = root.findViewById(R.id.bank_logo);
        bankName = root.findViewById(R.id.bank_name);
        offerTag = root.findViewById(R.id.offer_tag);
    }

    public NetBanking getNetBanking() {
        return netBanking;
    }

    public void setNetBanking(NetBanking netBanking) {
        this.netBanking = netBanking;
        bankName.setText(netBanking.getName());
        PaymentBindingAdapters.image(bankLogo, netBanking.getLogo());
    }

    public Boolean getOfferAvailable() {
        return offerAvailable;
    }

    public void setOfferAvailable(Boolean offerAvailable) {
        this.offerAvailable = offerAvailable;
        offerTag.setVisibility(Boolean.TRUE.equals(offerAvailable) ? View.VISIBLE : View.GONE);
    }
}
