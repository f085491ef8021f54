// The binding of layout/row_payment_offer.xml (what the data binding build step would generate):
// its views.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class RowPaymentOfferBinding extends ViewDataBinding {
    public final TextView tvOffer;

    public RowPaymentOfferBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvOffer = (TextView) root;
    }

    public static RowPaymentOfferBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.row_payment_offer, parent, attachToParent);
    }

    public static RowPaymentOfferBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
