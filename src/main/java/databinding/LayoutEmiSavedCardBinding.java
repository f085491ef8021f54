// The binding of layout/layout_emi_saved_card.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.card.SavedCard;
import com.jalrono.payment.emi.ui.CardEmiTermsSelectionLayout;

public class LayoutEmiSavedCardBinding extends ViewDataBinding {
    public final LinearLayout expandHeader;
    public final TextView cardNumberText;
    public final LinearLayout expandContent;
    public final EditText cvvInput;
    public final CardEmiTermsSelectionLayout emiTermsSelectionLayout;
    private SavedCard card;

    public LayoutEmiSavedCardBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        expandHeader = root.findViewById(R.id.expand_header);
        cardNumberText = root.findViewById(R.id.card_number_text);
        expandContent = root.findViewById(R.id.expand_content);
        cvvInput = root.findViewById(R.id.cvv_input);
        emiTermsSelectionLayout = root.findViewById(R.id.emi_terms_selection_layout);
    }

    public SavedCard getCard() {
        return card;
    }

    public void setCard(SavedCard card) {
        this.card = card;
        cardNumberText.setText(card != null ? card.getCardNumber() : null);
    }
}
