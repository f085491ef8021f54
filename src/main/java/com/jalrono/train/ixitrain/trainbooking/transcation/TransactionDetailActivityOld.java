/*
 * Shows the details of one train payment transaction, taking it either whole from the intent or
 * fetched by trip id through TrainPaymentTransactionViewModel. Once the transaction is held in
 * paymentTransaction, showTransactionDetails fills the screen from its first booking transaction.
 * For cancelled or failed bookings it asks PaymentTransactionViewModel for the transaction detail,
 * and the detail observer either draws refund rows or falls back to showStatusMessage. The
 * view-model reaches back through viewModelListener for progress: it is attached in onCreate and
 * cleared in onDestroy. Pre-book responses are observed too, and either show an error or open the
 * booking confirmation.
 */
package com.jalrono.train.ixitrain.trainbooking.transcation;

import androidx.lifecycle.Observer;
import androidx.databinding.DataBindingUtil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.DateFormatter;
import app.common.train.main.trainbooking.transaction.view.PaymentViewSupport;
import app.common.train.main.trainbooking.transaction.TransactionDetailViewSupport;
import app.common.train.main.databinding.ActivityTransactionDetailOldBinding;
import app.common.train.main.databinding.LayoutRowTransactionHistoryBinding;
import app.common.train.main.ui.booking.helper.TrainBookingUiHelper;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.trainbooking.booking.ui.TrainBookingConfirmationActivity;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.PaymentInfo;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.Refund;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.TrainBookingTransaction;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.TrainPaymentTransaction;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.TransactionDetail;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.TransactionStatus;
import com.jalrono.train.ixitrain.trainbooking.transcation.viewmodel.PaymentTransactionViewModel;
import com.jalrono.train.ixitrain.trainbooking.transcation.viewmodel.TrainPaymentTransactionViewModel;
import com.jalrono.train.mypnr.TrainPnrDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ViewModelProviderHelper;

@Deprecated
public class TransactionDetailActivityOld extends BaseAppCompatActivity {

    public ActivityTransactionDetailOldBinding binding;
    public PaymentTransactionViewModel viewModel;


    public TrainPaymentTransaction paymentTransaction;
    public static String paymentTransactionKey = "KEY_PAYMENT_TRANSACTION";
    public static String tripIdKey = "KEY_TRIP_ID";

    static {
        TransactionDetailActivityOld.class.getSimpleName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Every observer and showTransactionDetails below writes through binding, so it must be
        // set before any of them is registered or called.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_transaction_detail_old);

        getSupportActionBar().setTitle(R.string.train_transaction_detail_title);

        viewModel = ViewModelProviderHelper.of(this).get(PaymentTransactionViewModel.class);
        // viewModelListener is already set here, because field initializers run at construction,
        // before onCreate; the view-model holds it only weakly.
        viewModel.attachView(viewModelListener);

        // A result with an exception falls back to the status message, as does a detail without
        // refunds. The status message reads the paymentTransaction field; that field is always set
        // before this fetch starts.
        viewModel.getTransactionDetailData().observe(this, result -> {
            if (!result.hasException()) {
                TransactionDetail transactionDetail = result.data;
                PaymentInfo paymentInfo = transactionDetail.getPaymentInfo();
                // With two refunds, one carrying an ARN, two rows are drawn and the info text
                // names that one ARN; a null or empty refund list takes the status-message path
                // instead.
                if (paymentInfo.getRefunds() != null && !paymentInfo.getRefunds().isEmpty()) {
                    binding.refundSection.setVisibility(View.GONE);
                    binding.statusMessage.setVisibility(View.GONE);
                    binding.refundSection.setVisibility(View.VISIBLE);
                    // Clearing first makes the container hold only the rows of this result, even
                    // if another result is delivered later.
                    binding.refundRowsContainer.removeAllViews();
                    binding.refundHeader.setVisibility(View.VISIBLE);

                    List<Refund> refunds = paymentInfo.getRefunds();

                    List<String> arns = new ArrayList<>();
                    for (Refund refund : refunds) {
                        // Inflating with a null parent means the row root's own layout_ attributes
                        // are not applied before addView.
                        View row = getLayoutInflater().inflate(R.layout.irctc_row_transcation_refund, null);
                        TextView tvDate = row.findViewById(R.id.tv_refund_date);
                        TextView tvAmount = row.findViewById(R.id.tv_refund_amount);
                        TextView tvStatus = row.findViewById(R.id.tv_refund_status);

                        tvDate.setText(DateFormatter.format(refund.getRefundDate(), "dd MMM, yyyy"));
                        // The amount is appended as its plain string form after the symbol, with
                        // no number formatting.
                        tvAmount.setText(CurrencyUtils.getInstance().getCurrencySymbol() + refund.getAmount());
                        tvStatus.setText(refund.getStatus());

                        binding.refundRowsContainer.addView(row);
                        // Refunds without an ARN still get a row; they are only left out of the
                        // ARN list.
                        if(!TextUtils.isEmpty(refund.getArn())) {
                            arns.add(refund.getArn());
                        }
                    }

                    // Two ARNs are joined as "first, second" into the ARN string resource; when
                    // there are none, a generic refund text is shown, and the info text is visible
                    // in both cases.
                    if(!arns.isEmpty()) {
                        binding.refundInfoText.setVisibility(View.VISIBLE);
                        String arnList = StringUtils.join(arns, ", ");
                        binding.refundInfoText.setText(getString(R.string.arn_refund_info_text_new, arnList));
                    } else {
                        binding.refundInfoText.setVisibility(View.VISIBLE);
                        binding.refundInfoText.setText(getString(R.string.refund_info_text_without_arn));
                    }

                } else {
                    showStatusMessage(paymentTransaction);
                }
            } else {
                showStatusMessage(paymentTransaction);
            }
        });

        // Delivers responses posted to preBookData to preBookObserver, which is defined at the
        // bottom of the class.
        viewModel.getPreBookData().observe(this, preBookObserver);

        // A passed transaction takes precedence over a trip id; when the intent carries neither,
        // nothing is loaded and the layout keeps its initial visibility.
        if (getIntent().getExtras().containsKey(paymentTransactionKey)) {
            paymentTransaction = (TrainPaymentTransaction) getIntent().getSerializableExtra(paymentTransactionKey);
            showTransactionDetails();
        } else if (getIntent().getExtras().containsKey(tripIdKey)) {
            // The observer is registered before the fetch below starts, so the result reaches it;
            // a result without data shows a generic error and closes the screen.
            ViewModelProviderHelper
                    .of(this)
                    .get(TrainPaymentTransactionViewModel.class)
                    .getPaymentTransaction()
                    .observe(this, result -> {
                        if (result.hasData()) {
                            paymentTransaction = result.data;
                            showTransactionDetails();
                        } else {
                            Toast.makeText(TransactionDetailActivityOld.this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
            // Obtains the view-model again through the same helper and starts the lookup for the
            // trip id string.
            ViewModelProviderHelper
                    .of(this)
                    .get(TrainPaymentTransactionViewModel.class)
                    .fetchPaymentTransaction(getIntent().getStringExtra(tripIdKey));

            // The spinner stays up and content hidden until showTransactionDetails swaps them.
            binding.progressView.setVisibility(View.VISIBLE);
            binding.contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Detaching before super stops the view-model from driving progress on this activity once
        // it is gone.
        viewModel.clearView();
        super.onDestroy();
    }

    /**
     * Requires paymentTransaction to be set, with at least one booking transaction, because
     * element 0 is read without a size check.
     */
    public final void showTransactionDetails() {
        binding.progressView.setVisibility(View.GONE);
        binding.contentView.setVisibility(View.VISIBLE);
        TrainBookingTransaction primaryTransaction = paymentTransaction.getBookingTransactions().get(0);

        // Cancelled or failed bookings may carry refunds, so their detail is fetched
        if (primaryTransaction.getTransactionStatus().getStatus() == TransactionStatus.Status.PARTIALLY_CANCELLED
                || primaryTransaction.getTransactionStatus().getStatus() == TransactionStatus.Status.CANCELLED
                || primaryTransaction.getTransactionStatus().getStatus() == TransactionStatus.Status.PAYMENT_SUCCESS_BOOKING_FAILURE
                || primaryTransaction.getTransactionStatus().getStatus() == TransactionStatus.Status.PAYMENT_SUCCESS_BOOKING_PENDING
        ) {
            // The detail arrives later through the transactionDetailData observer set up in
            // onCreate, which decides between refunds and the status message.
            viewModel.fetchTransactionDetail(paymentTransaction.getTransactionId());
        } else {
            showStatusMessage(paymentTransaction);
        }

        binding.transactionIdText.setText(paymentTransaction.getTransactionId());

        // The same first element as primaryTransaction above.
        TrainBookingTransaction primaryBookingTransaction = paymentTransaction.getBookingTransactions().get(0);

        binding.routeText.setText(String.format("%s - %s", primaryBookingTransaction.getRoute().getOrigin(), primaryBookingTransaction.getRoute().getDestination()));
        // The total fare value is printed with %s under an English locale, so it is not formatted
        // as currency.
        binding.fareText.setText(String.format(Locale.ENGLISH, "%s", primaryBookingTransaction.getFareInfo().getTotalFare().getValue()));
        binding.orderIdText.setText(primaryBookingTransaction.getAffiliateOrderId());
        binding.statusText.setText(primaryBookingTransaction.getTransactionStatus().getTitle());
        // The status icon goes on the left; the zeros leave the other three sides without a
        // drawable.
        binding.statusText.setCompoundDrawablesWithIntrinsicBounds(TrainBookingUiHelper.getStatusIcon(primaryBookingTransaction.getTransactionStatus().getStatus()), 0, 0, 0);
        // Color.parseColor throws IllegalArgumentException if the helper returns a string it
        // cannot parse.
        binding.statusText.setTextColor(Color.parseColor(TrainBookingUiHelper.getStatusColor(primaryBookingTransaction.getTransactionStatus().getStatus())));
        binding.dateText.setText(DateFormatter.format(primaryBookingTransaction.getTransactionDate(), "hh:mm a, dd MMM yyyy"));
        binding.trainText.setText(primaryBookingTransaction.getTrainNumber() + " " + primaryBookingTransaction.getTrainName());

        // The history list appears only for two or more booking transactions, and then has a row
        // for every one of them, the first included.
        if (paymentTransaction.getBookingTransactions().size() > 1) {
            for (TrainBookingTransaction transaction : paymentTransaction.getBookingTransactions()) {
                // Inflated with attachToParent false so the row takes the container's layout
                // params; addView below then attaches it.
                LayoutRowTransactionHistoryBinding rowLayoutBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.layout_row_transaction_history, binding.historyContainer, false);
                rowLayoutBinding.statusText.setText(transaction.getTransactionStatus().getTitle());
                rowLayoutBinding.statusText.setTextColor(Color.parseColor(TrainBookingUiHelper.getStatusColor(transaction.getTransactionStatus().getStatus())));
                rowLayoutBinding.statusText.setCompoundDrawablesWithIntrinsicBounds(TrainBookingUiHelper.getStatusIcon(transaction.getTransactionStatus().getStatus()), 0, 0, 0);
                rowLayoutBinding.dateText.setText(DateFormatter.format(transaction.getTransactionDate(), "hh:mm a, dd MMM yyyy"));
                binding.historyContainer.addView(rowLayoutBinding.getRoot());
            }
            binding.historyContainer.setVisibility(View.VISIBLE);
        }

        // Successful, partly cancelled and cancelled bookings get the View PNR button; any other
        // status shows the status-check section, but only when the transaction allows a status
        // check.
        if (((primaryBookingTransaction.getTransactionStatus().getStatus() == TransactionStatus.Status.BOOKING_SUCCESS)
                || primaryBookingTransaction.getTransactionStatus().getStatus() == TransactionStatus.Status.PARTIALLY_CANCELLED)
                || primaryBookingTransaction.getTransactionStatus().getStatus() == TransactionStatus.Status.CANCELLED) {
            binding.viewPnrButton.setVisibility(View.VISIBLE);

            // The PNR's trip, stored or looked up as the add-PNR form does (the spinner shows meanwhile,
            // a failed lookup's message shows over this screen), opens the PNR detail.
            binding.viewPnrButton.setOnClickListener(view -> MyPNR.getInstance().addTrainPnr(this, primaryBookingTransaction.getPnr(), new MyPNR.TrainPnrCallbacks() {
                @Override
                public void onTrainPnrLookupStarted(String pnr) {
                    viewModelListener.showProgress();
                    // Disabling the button blocks repeat taps while a lookup runs; it is enabled
                    // again when the lookup completes.
                    binding.viewPnrButton.setEnabled(false);
                }

                @Override
                public void onTrainPnrLookupComplete(String pnr, TrainItinerary itinerary) {
                    viewModelListener.hideProgress();
                    binding.viewPnrButton.setEnabled(true);
                    // A null itinerary re-enables the button but opens nothing.
                    if (itinerary != null) {
                        // A looked-up itinerary goes through the same navigation as one that was
                        // already stored.
                        onTrainPnrAlreadyExists(itinerary);
                    }
                }

                @Override
                public void onTrainPnrAlreadyExists(TravelItinerary itinerary) {
                    try {
                        Intent intent = new Intent(TransactionDetailActivityOld.this, TrainPnrDetailActivity.class);
                        // With CLEAR_TOP and SINGLE_TOP, an existing PNR detail screen in the task
                        // is brought forward and the screens above it are removed, rather than a
                        // second copy being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("com.jalrono.mypnr.TRIP", itinerary);
                        intent.putExtra("com.jalrono.mypnr.SkipCheck", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));

        } else if (paymentTransaction.isStatusCheckAvailable()) {
            binding.statusCheckSection.setVisibility(View.VISIBLE);
            binding.checkStatusButton.setOnClickListener(
                    view -> viewModel.fetchPaymentStatus(primaryBookingTransaction.getAffiliateOrderId()));
        }
    }

    public final void showStatusMessage(TrainPaymentTransaction trainPaymentTransaction) {

        // When a status check is available, the status-check section stands in for this message,
        // so nothing is shown.
        if (trainPaymentTransaction.isStatusCheckAvailable()) {
            return;
        }

        TrainBookingTransaction primaryTransaction = trainPaymentTransaction.getBookingTransactions().get(0);

        // A BOOKING_SUCCESS booking never gets a message; for any other status the payment-level
        // message wins, and the booking status message is used only when the payment-level one is
        // empty.
        if (primaryTransaction.getTransactionStatus().getStatus() != TransactionStatus.Status.BOOKING_SUCCESS) {
            // The same first element as primaryTransaction.
            TrainBookingTransaction trainBookingTransaction = trainPaymentTransaction.getBookingTransactions().get(0);
            binding.statusMessage.setVisibility(View.VISIBLE);
            binding.statusMessage.setText(
                    StringUtils.isNotEmpty(trainPaymentTransaction.getMessage()) ?
                            trainPaymentTransaction.getMessage() :
                            trainBookingTransaction.getTransactionStatus().getMessage()
            );
        }
    }

    public PaymentViewSupport viewModelListener = new TransactionDetailViewSupport(this);

    /**
     * A response carrying a message is shown as a pre-book error; one without a message is passed
     * on to the booking confirmation screen.
     */
    public Observer<TrainPreBookResponse> preBookObserver = response -> {
        if (StringUtils.isNotEmpty(response.getMessage())) {
            TrainBookingUiHelper.showPreBookError(this, response);
        } else {
            Intent intent = new Intent(this, TrainBookingConfirmationActivity.class);
            intent.putExtra("KEY_TRAIN_PRE_BOOK_RESPONSE", response);
            startActivity(intent);
        }
    };
}
