// The binding of layout/fragment_search_net_banking.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentSearchNetBankingBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final EditText searchInput;
    public final LinearLayout popularBanksSection;
    public final LinearLayout popularBanksContainer;
    public final LinearLayout otherBanksSection;
    public final LinearLayout otherBanksContainer;
    public final LinearLayout searchResultsSection;
    public final LinearLayout searchResultsContainer;

    public FragmentSearchNetBankingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        searchInput = root.findViewById(R.id.search_input);
        popularBanksSection = root.findViewById(R.id.popular_banks_section);
        popularBanksContainer = root.findViewById(R.id.popular_banks_container);
        otherBanksSection = root.findViewById(R.id.other_banks_section);
        otherBanksContainer = root.findViewById(R.id.other_banks_container);
        searchResultsSection = root.findViewById(R.id.search_results_section);
        searchResultsContainer = root.findViewById(R.id.search_results_container);
    }
}
