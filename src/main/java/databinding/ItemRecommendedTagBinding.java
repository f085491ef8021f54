// The binding of layout/item_recommended_tag.xml (what the data binding build step would generate):
// its views and variables.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.jalrono.jalrono_payment_lib.R;

public class ItemRecommendedTagBinding extends ViewDataBinding {
    public final TextView tagText;
    private String text;

    public ItemRecommendedTagBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tagText = (TextView) root;
    }

    public static ItemRecommendedTagBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_recommended_tag, parent, attachToParent);
    }

    public static ItemRecommendedTagBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        tagText.setText(text);
    }
}
