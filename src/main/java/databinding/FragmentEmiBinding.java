// The binding of layout/fragment_emi.xml (what the data binding build step would generate): its
// views and variables.
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.emi.TypeEmi;

public class FragmentEmiBinding extends ViewDataBinding {
    public final TextView noCostEmiText;
    public final ProgressBar loadingView;
    public final LinearLayout banksContainer;
    public final TextView supportedBanksText;
    public final TextView errorView;
    public final Button creditCardButton;
    private TypeEmi emi;

    public FragmentEmiBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        noCostEmiText = root.findViewById(R.id.no_cost_emi_text);
        loadingView = root.findViewById(R.id.loading_view);
        banksContainer = root.findViewById(R.id.banks_container);
        supportedBanksText = root.findViewById(R.id.supported_banks_text);
        errorView = root.findViewById(R.id.error_view);
        creditCardButton = root.findViewById(R.id.credit_card_button);
    }

    public TypeEmi getEmi() {
        return emi;
    }

    public void setEmi(TypeEmi emi) {
        this.emi = emi;
    }
}
