// The binding of layout/dialog_link_wallet.xml (what the data binding build step would generate):
// its root.
package databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DialogLinkWalletBinding extends ViewDataBinding {

    public DialogLinkWalletBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }
}
