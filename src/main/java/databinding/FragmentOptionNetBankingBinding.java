// The binding of layout/fragment_option_net_banking.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.models.Offers;
import java.util.List;

public class FragmentOptionNetBankingBinding extends ViewDataBinding {
    public final LinearLayout offersContainer;
    public final RecyclerView recyclerView;
    public final Button showAllButton;
    private List<Offers> offers;

    public FragmentOptionNetBankingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        offersContainer = root.findViewById(R.id.offers_container);
        recyclerView = root.findViewById(R.id.recycler_view);
        showAllButton = root.findViewById(R.id.show_all_button);
    }

    public List<Offers> getOffers() {
        return offers;
    }

    public void setOffers(List<Offers> offers) {
        this.offers = offers;
        PaymentBindingAdapters.offers(offersContainer, offers);
    }
}
