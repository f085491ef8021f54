// The binding of layout/fragment_option_lazypay.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentOptionLazypayBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;

    public FragmentOptionLazypayBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        recyclerView = (RecyclerView) root;
    }
}
