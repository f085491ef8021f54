// The binding of layout/layout_emi_bank_search.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class LayoutEmiBankSearchBinding extends ViewDataBinding {
    public final ImageView searchIcon;
    public final EditText searchInput;
    public final ImageView clearButton;

    public LayoutEmiBankSearchBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        searchIcon = root.findViewById(R.id.search_icon);
        searchInput = root.findViewById(R.id.search_input);
        clearButton = root.findViewById(R.id.clear_button);
    }
}
