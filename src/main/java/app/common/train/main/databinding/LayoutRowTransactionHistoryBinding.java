// The binding of layout/layout_row_transaction_history.xml (what the data binding build step would generate).
package app.common.train.main.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;

public class LayoutRowTransactionHistoryBinding extends ViewDataBinding {

    public final TextView statusText;
    public final TextView dateText;

    public LayoutRowTransactionHistoryBinding(Object component, View root) {
        super(component, root, 0);
        statusText = root.findViewById(R.id.status_text);
        dateText = root.findViewById(R.id.date_text);
    }
}
