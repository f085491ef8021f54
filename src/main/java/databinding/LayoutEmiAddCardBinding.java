// The binding of layout/layout_emi_add_card.xml (what the data binding build step would generate):
// its views.
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.emi.ui.CardEmiTermsSelectionLayout;

public class LayoutEmiAddCardBinding extends ViewDataBinding {
    public final EditText cardNumberInput;
    public final EditText expiryInput;
    public final EditText cvvInput;
    public final ProgressBar loadingIndicator;
    public final LayoutEmiCardErrorBinding errorLayout;
    public final TextView emiTermsTitle;
    public final TextView emiTermsHint;
    public final View emiTermsDivider;
    public final CardEmiTermsSelectionLayout termsSelection;

    public LayoutEmiAddCardBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        cardNumberInput = root.findViewById(R.id.card_number_input);
        expiryInput = root.findViewById(R.id.expiry_input);
        cvvInput = root.findViewById(R.id.cvv_input);
        loadingIndicator = root.findViewById(R.id.loading_indicator);
        errorLayout = new LayoutEmiCardErrorBinding(component, root.findViewById(R.id.error_layout));
        emiTermsTitle = root.findViewById(R.id.emi_terms_title);
        emiTermsHint = root.findViewById(R.id.emi_terms_hint);
        emiTermsDivider = root.findViewById(R.id.emi_terms_divider);
        termsSelection = root.findViewById(R.id.terms_selection);
    }
}
