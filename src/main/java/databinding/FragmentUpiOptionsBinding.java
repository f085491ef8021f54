// The binding of layout/fragment_upi_options.xml (what the data binding build step would generate):
// its views and variables.
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.upi.TypeUpi;

public class FragmentUpiOptionsBinding extends ViewDataBinding {
    public final TextView amountText;
    public final ImageView closeButton;
    public final TextView optionsHeader;
    public final ProgressBar progressView;
    public final LinearLayout llOptions;
    public final TextView emptyMessage;
    public final LayoutManualUpiBinding layout;
    private Float amount;
    private TypeUpi upi;

    public FragmentUpiOptionsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        amountText = root.findViewById(R.id.amount_text);
        closeButton = root.findViewById(R.id.close_button);
        optionsHeader = root.findViewById(R.id.options_header);
        progressView = root.findViewById(R.id.progress_view);
        llOptions = root.findViewById(R.id.ll_options);
        emptyMessage = root.findViewById(R.id.empty_message);
        layout = new LayoutManualUpiBinding(component, root.findViewById(R.id.layout));
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
        PaymentBindingAdapters.amount(amountText, amount);
    }

    public TypeUpi getUpi() {
        return upi;
    }

    public void setUpi(TypeUpi upi) {
        this.upi = upi;
    }
}
