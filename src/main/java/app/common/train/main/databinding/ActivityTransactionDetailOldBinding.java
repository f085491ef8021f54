// The binding of layout/activity_transaction_detail_old.xml (what the data binding build step would generate).
package app.common.train.main.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;

public class ActivityTransactionDetailOldBinding extends ViewDataBinding {

    public final View progressView;
    public final View contentView;
    public final TextView transactionIdText;
    public final TextView routeText;
    public final TextView trainText;
    public final TextView fareText;
    public final TextView orderIdText;
    public final TextView statusText;
    public final TextView dateText;
    public final TextView statusMessage;
    public final LinearLayout historyContainer;
    public final LinearLayout refundSection;
    public final TextView refundHeader;
    public final LinearLayout refundRowsContainer;
    public final TextView refundInfoText;
    public final Button viewPnrButton;
    public final LinearLayout statusCheckSection;
    public final Button checkStatusButton;

    public ActivityTransactionDetailOldBinding(Object component, View root) {
        super(component, root, 0);
        progressView = root.findViewById(R.id.progress_view);
        contentView = root.findViewById(R.id.content_view);
        transactionIdText = root.findViewById(R.id.transaction_id_text);
        routeText = root.findViewById(R.id.route_text);
        trainText = root.findViewById(R.id.train_text);
        fareText = root.findViewById(R.id.fare_text);
        orderIdText = root.findViewById(R.id.order_id_text);
        statusText = root.findViewById(R.id.status_text);
        dateText = root.findViewById(R.id.date_text);
        statusMessage = root.findViewById(R.id.status_message);
        historyContainer = root.findViewById(R.id.history_container);
        refundSection = root.findViewById(R.id.refund_section);
        refundHeader = root.findViewById(R.id.refund_header);
        refundRowsContainer = root.findViewById(R.id.refund_rows_container);
        refundInfoText = root.findViewById(R.id.refund_info_text);
        viewPnrButton = root.findViewById(R.id.view_pnr_button);
        statusCheckSection = root.findViewById(R.id.status_check_section);
        checkStatusButton = root.findViewById(R.id.check_status_button);
    }
}
