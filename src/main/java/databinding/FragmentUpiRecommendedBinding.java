// The binding of layout/fragment_upi_recommended.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.upi.TypeUpi;
import java.util.List;

public class FragmentUpiRecommendedBinding extends ViewDataBinding {
    public final TextView upiTitle;
    public final LinearLayout tagsContainer;
    private List<String> tags;
    private TypeUpi upi;

    public FragmentUpiRecommendedBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        upiTitle = root.findViewById(R.id.upi_title);
        tagsContainer = root.findViewById(R.id.tags_container);
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        PaymentBindingAdapters.tags(tagsContainer, tags);
    }

    public TypeUpi getUpi() {
        return upi;
    }

    public void setUpi(TypeUpi upi) {
        this.upi = upi;
    }
}
