// The binding of layout/fragment_emi_bank_listing.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentEmiBankListingBinding extends ViewDataBinding {
    public final LayoutEmiBankSearchBinding searchBar;
    public final RecyclerView bankList;

    public FragmentEmiBankListingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        searchBar = new LayoutEmiBankSearchBinding(component, root.findViewById(R.id.search_bar));
        bankList = root.findViewById(R.id.bank_list);
    }
}
