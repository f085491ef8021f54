// The binding of layout/fragment_option_wallet.xml (what the data binding build step would
// generate): its root.
package databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FragmentOptionWalletBinding extends ViewDataBinding {

    public FragmentOptionWalletBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
