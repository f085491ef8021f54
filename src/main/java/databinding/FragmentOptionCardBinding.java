// The binding of layout/fragment_option_card.xml (what the data binding build step would generate):
// its views and variables.
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.models.Offers;
import java.util.List;

public class FragmentOptionCardBinding extends ViewDataBinding {
    public final LinearLayout offersContainer;
    public final LinearLayout savedCardsContainer;
    public final LinearLayout newCardLayout;
    public final LinearLayout newCardHeader;
    public final ImageView newCardArrow;
    public final LinearLayout newCardForm;
    public final EditText cardNumberInput;
    public final TextInputLayout expiryDateLayout;
    public final EditText expiryDateInput;
    public final EditText cvvInput;
    public final Button payButton;
    private List<Offers> offers;

    public FragmentOptionCardBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        offersContainer = root.findViewById(R.id.offers_container);
        savedCardsContainer = root.findViewById(R.id.saved_cards_container);
        newCardLayout = root.findViewById(R.id.new_card_layout);
        newCardHeader = root.findViewById(R.id.new_card_header);
        newCardArrow = root.findViewById(R.id.new_card_arrow);
        newCardForm = root.findViewById(R.id.new_card_form);
        cardNumberInput = root.findViewById(R.id.card_number_input);
        expiryDateLayout = root.findViewById(R.id.expiry_date_layout);
        expiryDateInput = root.findViewById(R.id.expiry_date_input);
        cvvInput = root.findViewById(R.id.cvv_input);
        payButton = root.findViewById(R.id.pay_button);
    }

    public List<Offers> getOffers() {
        return offers;
    }

    public void setOffers(List<Offers> offers) {
        this.offers = offers;
        PaymentBindingAdapters.offers(offersContainer, offers);
    }
}
