// The binding of layout/fragment_native_apps.xml (what the data binding build step would generate):
// its views and variables.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.payment.models.Offers;
import java.util.List;

public class FragmentNativeAppsBinding extends ViewDataBinding {
    public final TextView sectionTitle;
    public final LinearLayout offersView;
    public final ProgressBar loadingView;
    public final LinearLayout llAppsContainer;
    private String sectionName;
    private List<Offers> offers;
    private Boolean isLoading;

    public FragmentNativeAppsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        sectionTitle = root.findViewById(R.id.section_title);
        offersView = root.findViewById(R.id.offers_view);
        loadingView = root.findViewById(R.id.loading_view);
        llAppsContainer = root.findViewById(R.id.ll_apps_container);
    }

    public static FragmentNativeAppsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_native_apps, parent, attachToParent);
    }

    public static FragmentNativeAppsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
        sectionTitle.setText(sectionName);
    }

    public List<Offers> getOffers() {
        return offers;
    }

    public void setOffers(List<Offers> offers) {
        this.offers = offers;
        PaymentBindingAdapters.offers(offersView, offers);
    }

    public Boolean getIsLoading() {
        return isLoading;
    }

    public void setIsLoading(Boolean isLoading) {
        this.isLoading = isLoading;
    }
}
