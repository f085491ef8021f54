// The binding of layout/row_card_offer.xml (what the data binding build step would generate): its
// views.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class RowCardOfferBinding extends ViewDataBinding {
    public final TextView tvOfferText;
    public final TextView tvTag;

    public RowCardOfferBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvOfferText = root.findViewById(R.id.tv_offer_text);
        tvTag = root.findViewById(R.id.tv_tag);
    }

    public static RowCardOfferBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.row_card_offer, parent, attachToParent);
    }

    public static RowCardOfferBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
