// The binding of layout/fragment_cab_book_card.xml (what the data binding build step would generate): its views.
package databinding;

import android.view.View;
import android.widget.Button;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.jalrono.train.ixitrain.R;

public class FragmentCabBookCardBinding extends ViewDataBinding {
    public final Button btnBookCab;

    public FragmentCabBookCardBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        btnBookCab = root.findViewById(R.id.btn_book_cab);
    }
}
