// The binding of layout/fragment_upi_web_collect.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentUpiWebCollectBinding extends ViewDataBinding {
    public final ImageView closeButton;
    public final LayoutUpiOptionBinding options;

    public FragmentUpiWebCollectBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        closeButton = root.findViewById(R.id.close_button);
        options = new LayoutUpiOptionBinding(component, root.findViewById(R.id.options));
    }

    public static FragmentUpiWebCollectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_upi_web_collect, parent, attachToParent);
    }

    public static FragmentUpiWebCollectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
