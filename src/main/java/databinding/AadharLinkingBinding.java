// The binding of layout/aadhar_linking.xml (what the data binding build step would generate): its views.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.train.ixitrain.R;

public class AadharLinkingBinding extends ViewDataBinding {
    public final ImageView imageStatus;
    public final TextView title;
    public final TextView desc;
    public final TextView linkNow;
    public final TextView laterOrChangeIrctcId;
    public final TextView notifyMeOrGotIt;
    public final TextView retry;
    public final View closeButton;

    public AadharLinkingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        imageStatus = root.findViewById(R.id.image_status);
        title = root.findViewById(R.id.title);
        desc = root.findViewById(R.id.desc);
        linkNow = root.findViewById(R.id.link_now);
        laterOrChangeIrctcId = root.findViewById(R.id.later_or_change_irctc_id);
        notifyMeOrGotIt = root.findViewById(R.id.notify_me_or_got_it);
        retry = root.findViewById(R.id.retry);
        closeButton = root.findViewById(R.id.close_button);
    }

    public static AadharLinkingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.aadhar_linking, parent, attachToParent);
    }
}
