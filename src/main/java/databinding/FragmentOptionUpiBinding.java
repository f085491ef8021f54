// The binding of layout/fragment_option_upi.xml (what the data binding build step would generate):
// its views and variables.
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.models.Offers;
import java.util.List;

public class FragmentOptionUpiBinding extends ViewDataBinding {
    public final LinearLayout offersContainer;
    public final TextView headerView;
    public final RecyclerView optionsRecyclerView;
    public final LinearLayout savedVpaContainer;
    public final LinearLayout vpaView;
    public final LayoutAddNewUpiVerticalBinding offersView;
    public final LinearLayout footerView;
    private List<Offers> offers;

    public FragmentOptionUpiBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        offersContainer = root.findViewById(R.id.offers_container);
        headerView = root.findViewById(R.id.header_view);
        optionsRecyclerView = root.findViewById(R.id.options_recycler_view);
        savedVpaContainer = root.findViewById(R.id.saved_vpa_container);
        vpaView = root.findViewById(R.id.vpa_view);
        offersView = new LayoutAddNewUpiVerticalBinding(component, root.findViewById(R.id.offers_view));
        footerView = root.findViewById(R.id.footer_view);
    }

    public List<Offers> getOffers() {
        return offers;
    }

    public void setOffers(List<Offers> offers) {
        this.offers = offers;
        PaymentBindingAdapters.offers(offersContainer, offers);
    }
}
