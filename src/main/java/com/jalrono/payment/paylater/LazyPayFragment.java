/*
 * Shows the LazyPay option as a single list row and starts its payment, either at once or after an
 * OTP confirmation sheet. onCreate reads the LazyPay and PaymentOptions from the arguments.
 * onViewCreated either hides the parent container or wires the RecyclerView to a one-item adapter
 * whose clicks go through listener classes. startPayment checks connectivity and branches on the
 * payment mode; both branches can reach startPaymentObserver, which attaches a LazyPayObserver.
 * The optional LazyPayCallback in listener is told when a payment starts.
 */
package com.jalrono.payment.paylater;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lazypay.LazyPayDetailClickListener;
import lazypay.LazyPayObserver;
import lazypay.LazyPayRowActionListener;
import lazypay.LazyPayDialogListeners;
import lazypay.LazyPayRowClickListener;
import lazypay.LazyPayViewModel;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.lib.auth.login.viewmodel.LoginHelper;
import com.jalrono.lib.common.login.ui.DismissClickListener;
import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.payment.models.PaymentOptions;
import com.squareup.picasso.Picasso;

import handlers.LazyPayViewClickListener;
import databinding.DialogLazyPayDetailBinding;
import databinding.FragmentOptionLazypayBinding;
import databinding.RowWalletBinding;
import actions.LazyPayCloseClickListener;
import network.NetworkErrorHelper;

import java.util.Objects;

public class LazyPayFragment extends BaseFragment {

    public static final String TAG = LazyPayFragment.class.getCanonicalName();

    public LoginHelper loginHelper = new LoginHelper(LazyPayFragment.this, 3);

    public LazyPay lazyPay;
    public PaymentOptions paymentOptions;
    public FragmentOptionLazypayBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and each key must hold the expected type, otherwise this
        // throws; a missing key leaves the field null, which onViewCreated treats as nothing to
        // show.
        lazyPay = (LazyPay) getArguments().getSerializable("KEY_LAZY_PAY_DATA");
        paymentOptions = (PaymentOptions) getArguments().getSerializable("KEY_PAYMENT_OPTIONS");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_option_lazypay, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no LazyPay the whole parent container is hidden and the list is never set up, so
        // the adapter can rely on lazyPay being non-null.
        if (lazyPay == null) {
            ((ViewGroup) view.getParent()).setVisibility(View.GONE);
            return;
        }
        ((ViewGroup) view.getParent()).setVisibility(View.VISIBLE);
        LinearLayoutManager sbiLinearLayoutManager = new LinearLayoutManager(getActivity());
        sbiLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(sbiLinearLayoutManager);
        binding.recyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), sbiLinearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.pmt_divider));
        binding.recyclerView.addItemDecoration(dividerItemDecoration);
        binding.recyclerView.setAdapter(new LazyPayAdapter());
        ViewCompat.setNestedScrollingEnabled(binding.recyclerView, false);
    }

    public class LazyPayAdapter extends RecyclerView.Adapter<LazyPayViewHolder> {
        /**
         * -1 means no row is selected; the click listeners receive this adapter and can read or
         * change it.
         */
        public int selectedPosition = -1;

        @NonNull
        @Override
        public LazyPayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RowWalletBinding rowWalletBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.row_wallet, parent, false);
            return new LazyPayViewHolder(rowWalletBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull final LazyPayViewHolder holder, int position) {
            holder.binding.nameText.setText(lazyPay.getName());
            Picasso.with(getContext()).load(lazyPay.getLogo()).into(holder.binding.logoView);

            holder.binding.getRoot().setOnClickListener(new LazyPayViewClickListener(this, holder, 2));

            // getData() must be non-null here; auto-debit rows hide the action view, and every
            // other mode, including OTP, shows it.
            if (lazyPay.getData().getPaymentMode() == LazyPayData.PaymentMode.AUTO_DEBIT) {
                holder.binding.actionView.setVisibility(View.GONE);
            } else {
                holder.binding.actionView.setVisibility(View.VISIBLE);
            }

            holder.binding.getRoot().setOnClickListener(new LazyPayRowClickListener(this, position, 0));

            holder.binding.actionView.setOnClickListener(new LazyPayRowActionListener(this, holder, 0));
        }

        @Override
        public int getItemCount() {
            // Exactly one row, the LazyPay option itself, so position is always 0 in
            // onBindViewHolder.
            return 1;
        }
    }

    public class LazyPayViewHolder extends RecyclerView.ViewHolder {
        public RowWalletBinding binding;

        public LazyPayViewHolder(RowWalletBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public void startPayment(LazyPay option) {
        // Without a connection an error is shown against the fragment root and the method returns,
        // so no callback fires.
        if (!NetworkUtils.isConnected(getContext())) {
            NetworkErrorHelper.showError(getContext(), binding.getRoot());
            return;
        }
        // Auto-debit skips any confirmation: the listener, if set, is told the payment started,
        // and the observer starts with a null OTP.
        if (option.getData().getPaymentMode() == LazyPayData.PaymentMode.AUTO_DEBIT) {
            if (listener != null) {
                PaymentEvents.PAYMENT_BACKEND_START.name();
                option.getPaymentMethod();
                listener.onPaymentStarted();
            }
            startPaymentObserver(option, null);
        } else if (option.getData().getPaymentMode() == LazyPayData.PaymentMode.OTP) {
            if (listener != null) {
                PaymentEvents.PAYMENT_LINK_STARTED.name();
                option.getPaymentMethod();
                listener.onPaymentStarted();
            }
            final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), 0);
            dialog.setCanceledOnTouchOutside(true);
            // This local binding shadows the fragment's binding field, so within this branch
            // binding refers to the dialog layout.
            DialogLazyPayDetailBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_lazy_pay_detail, null, false);
            binding.nameText.setText(option.getName());
            binding.descriptionText.setText(option.getData().getText());
            Picasso.with(getContext()).load(option.getLogo()).into(binding.logoImage);
            // paymentOptions must be non-null on this path, because the customer's mobile number
            // is read from it.
            binding.mobileText.setText(paymentOptions.getCustomerMob());

            binding.closeView.setOnClickListener(new LazyPayCloseClickListener(this, 5));

            binding.cancelButton.setOnClickListener(new DismissClickListener(dialog, 3));

            // Proceed passes the option and this dialog to LazyPayDetailClickListener.
            binding.proceedButton.setOnClickListener(new LazyPayDetailClickListener(this, option, dialog, 0));

            binding.infoView.setVisibility(View.VISIBLE);
            dialog.setContentView(binding.getRoot());
            dialog.setOnShowListener(LazyPayDialogListeners.onShowListener);
            // The dialog is kept in a field before show() so code outside this method can reach
            // the open sheet.
            bottomSheetDialog = dialog;
            dialog.show();
        }
    }

    public BottomSheetDialog bottomSheetDialog;

    public void startPaymentObserver(@NonNull LazyPay waya, @Nullable String otp) {
        // Called for its check: getPaymentReference throws NullPointerException when the reference
        // is missing, which stops the method before the observer is attached.
        waya.getPaymentReference();
        LazyPayViewModel viewModel = ViewModelProviders.of(LazyPayFragment.this)
                .get(LazyPayViewModel.class);
        LazyPayFragment.this.paymentOptions.getOrderId();
        Objects.requireNonNull(viewModel);
        // The observer is bound to this fragment's lifecycle and carries the option and the OTP,
        // which is null on the auto-debit path.
        new MutableLiveData<>().observe(LazyPayFragment.this, new LazyPayObserver(LazyPayFragment.this, waya, otp));
    }

    /**
     * Notifications to the host about the payment's progress; this class calls only
     * onPaymentStarted, and only when listener is set.
     */
    public interface LazyPayCallback {
        void onPaymentStarted();

        void onPaymentCancelled();

        void onPaymentFailed();
    }

    public LazyPayCallback listener;
}
