// The binding of layout/activity_aadhar_link_web_view.xml (what the data binding build step would
// generate): its views.
package databinding;

import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.train.ixitrain.R;

public class ActivityAadharLinkWebViewBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final WebView webview;

    public ActivityAadharLinkWebViewBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        webview = root.findViewById(R.id.webview);
    }
}
