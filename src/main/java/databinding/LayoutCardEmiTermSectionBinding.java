// The binding of layout/layout_card_emi_term_section.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class LayoutCardEmiTermSectionBinding extends ViewDataBinding {
    public final TextView titleText;
    public final LinearLayout rgEmiTerms;
    private String title;

    public LayoutCardEmiTermSectionBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        titleText = root.findViewById(R.id.title_text);
        rgEmiTerms = root.findViewById(R.id.rg_emi_terms);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        titleText.setText(title);
    }
}
