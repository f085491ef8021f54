// The binding of layout/fragment_zest_money.xml (what the data binding build step would generate):
// its views.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentZestMoneyBinding extends ViewDataBinding {
    public final ImageView ivLogo;
    public final TextView tvName;
    public final TextView offersTitle;
    public final LinearLayout offersContainer;
    public final TextView tvOfferTag;
    public final Button btnPay;

    public FragmentZestMoneyBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        ivLogo = root.findViewById(R.id.iv_logo);
        tvName = root.findViewById(R.id.tv_name);
        offersTitle = root.findViewById(R.id.offers_title);
        offersContainer = root.findViewById(R.id.offers_container);
        tvOfferTag = root.findViewById(R.id.tv_offer_tag);
        btnPay = root.findViewById(R.id.btn_pay);
    }

    public static FragmentZestMoneyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_zest_money, parent, attachToParent);
    }

    public static FragmentZestMoneyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
