// The binding of layout/layout_native_payment_app.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.app.NativePaymentApp;

public class LayoutNativePaymentAppBinding extends ViewDataBinding {
    public final LinearLayout appItemLayout;
    public final ImageView appLogo;
    public final TextView appName;
    private NativePaymentApp app;

    public LayoutNativePaymentAppBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        appItemLayout = (LinearLayout) root;
        appLogo = root.findViewById(R.id.app_logo);
        appName = root.findViewById(R.id.app_name);
    }

    public static LayoutNativePaymentAppBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_native_payment_app, parent, attachToParent);
    }

    public static LayoutNativePaymentAppBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public NativePaymentApp getApp() {
        return app;
    }

    public void setApp(NativePaymentApp app) {
        this.app = app;
        appName.setText(app.getName());
        PaymentBindingAdapters.image(appLogo, app.getLogo());
    }
}
