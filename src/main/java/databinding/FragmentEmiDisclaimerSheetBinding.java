// The binding of layout/fragment_emi_disclaimer_sheet.xml (what the data binding build step would
// generate): its views and variables.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class FragmentEmiDisclaimerSheetBinding extends ViewDataBinding {
    public final TextView disclaimer;
    private String disclaimerText;

    public FragmentEmiDisclaimerSheetBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        disclaimer = root.findViewById(R.id.disclaimer);
    }

    public static FragmentEmiDisclaimerSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_emi_disclaimer_sheet, parent, attachToParent);
    }

    public static FragmentEmiDisclaimerSheetBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
        disclaimer.setText(disclaimerText);
    }
}
