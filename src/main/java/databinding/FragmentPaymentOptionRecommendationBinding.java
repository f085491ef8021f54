// The binding of layout/fragment_payment_option_recommendation.xml (what the data binding build
// step would generate): its views.
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentPaymentOptionRecommendationBinding extends ViewDataBinding {
    public final LayoutPaymentAmountInfoBinding payableAmount;
    public final FrameLayout recommendedOptionContainer;
    public final FrameLayout originalOptionContainer;

    public FragmentPaymentOptionRecommendationBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        payableAmount = new LayoutPaymentAmountInfoBinding(component, root.findViewById(R.id.payable_amount));
        recommendedOptionContainer = root.findViewById(R.id.recommended_option_container);
        originalOptionContainer = root.findViewById(R.id.original_option_container);
    }
}
