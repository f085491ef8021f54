// The binding of layout/item_bank_logo.xml (what the data binding build step would generate): its
// views and variables.
package databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class ItemBankLogoBinding extends ViewDataBinding {
    public final ImageView logoImage;
    private String logo;

    public ItemBankLogoBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        logoImage = (ImageView) root;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
        PaymentBindingAdapters.image(logoImage, logo);
    }
}
