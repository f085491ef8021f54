// The binding of layout/fragment_simpl.xml (what the data binding build step would generate): its
// views.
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

public class FragmentSimplBinding extends ViewDataBinding {
    public final ImageView ivLogo;
    public final TextView tvName;
    public final TextView tvBalance;
    public final TextView tvMessage;
    public final TextView offersHeader;
    public final LinearLayout offersContainer;
    public final TextView tvTag;
    public final Button payButton;

    public FragmentSimplBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        ivLogo = root.findViewById(R.id.iv_logo);
        tvName = root.findViewById(R.id.tv_name);
        tvBalance = root.findViewById(R.id.tv_balance);
        tvMessage = root.findViewById(R.id.tv_message);
        offersHeader = root.findViewById(R.id.offers_header);
        offersContainer = root.findViewById(R.id.offers_container);
        tvTag = root.findViewById(R.id.tv_tag);
        payButton = root.findViewById(R.id.pay_button);
    }

    public static FragmentSimplBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_simpl, parent, attachToParent);
    }

    public static FragmentSimplBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
