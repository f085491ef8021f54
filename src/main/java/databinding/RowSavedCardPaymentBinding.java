// The binding of layout/row_saved_card_payment.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.card.SavedCard;

public class RowSavedCardPaymentBinding extends ViewDataBinding {
    public final LinearLayout cardHeader;
    public final ImageView cardBrandIcon;
    public final TextView cardNumberText;
    public final TextView collapsedView;
    public final LinearLayout expandedView;
    public final EditText cvvInput;
    public final Button payButton;
    private SavedCard savedCard;

    public RowSavedCardPaymentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        cardHeader = root.findViewById(R.id.card_header);
        cardBrandIcon = root.findViewById(R.id.card_brand_icon);
        cardNumberText = root.findViewById(R.id.card_number_text);
        collapsedView = root.findViewById(R.id.collapsed_view);
        expandedView = root.findViewById(R.id.expanded_view);
        cvvInput = root.findViewById(R.id.cvv_input);
        payButton = root.findViewById(R.id.pay_button);
    }

    public SavedCard getSavedCard() {
        return savedCard;
    }

    public void setSavedCard(SavedCard savedCard) {
        this.savedCard = savedCard;
    }
}
