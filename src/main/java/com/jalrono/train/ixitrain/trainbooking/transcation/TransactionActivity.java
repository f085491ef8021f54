package com.jalrono.train.ixitrain.trainbooking.transcation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.google.gson.reflect.TypeToken;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.TrainTransaction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.train.main.databinding.LayoutRowTransactionHistoryBinding;
import app.common.train.main.ui.booking.helper.TrainBookingUiHelper;

/**
 * The user's train transactions (GET /trains/v1/booking/transactions), newest first. A row opens
 * the trip's transaction detail. KEY_CURRENT_TAB names the tab the caller opens ("ALL").
 */
public class TransactionActivity extends BaseAppCompatActivity {

    private LinearLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        getSupportActionBar().setTitle(R.string.train_transactions_title);
        container = findViewById(R.id.transactions_container);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                List<TrainTransaction> transactions = BookingApi.get("/trains/v1/booking/transactions",
                        new TypeToken<List<TrainTransaction>>() { }.getType());
                runOnUiThread(() -> showTransactions(transactions));
            } catch (ResultException e) {
                runOnUiThread(() -> {
                    findViewById(R.id.progress_view).setVisibility(View.GONE);
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
        executor.shutdown();
    }

    private void showTransactions(List<TrainTransaction> transactions) {
        findViewById(R.id.progress_view).setVisibility(View.GONE);
        for (TrainTransaction transaction : transactions) {
            LayoutRowTransactionHistoryBinding row = DataBindingUtil.inflate(getLayoutInflater(), R.layout.layout_row_transaction_history, container, false);
            row.statusText.setText(transaction.getTrainCode() + " " + transaction.getTrainName() + "\n"
                    + transaction.getFromStationCode() + " - " + transaction.getToStationCode() + "\n"
                    + transaction.getStatus().getTitle() + " · " + CurrencyUtils.getInstance().getCurrencySymbol() + transaction.getTotalFare());
            row.statusText.setTextColor(Color.parseColor(TrainBookingUiHelper.getStatusColor(transaction.getStatus().getStatus())));
            row.statusText.setCompoundDrawablesWithIntrinsicBounds(TrainBookingUiHelper.getStatusIcon(transaction.getStatus().getStatus()), 0, 0, 0);
            row.dateText.setText(DateFormatter.format(transaction.getCreationDate(), "hh:mm a, dd MMM yyyy"));
            row.getRoot().setOnClickListener(view -> startActivity(new Intent(this, TransactionDetailActivityOld.class)
                    .putExtra(TransactionDetailActivityOld.tripIdKey, transaction.getTripId())));
            container.addView(row.getRoot());
        }
    }
}
