/*
 * Shows the UPI payment choices: a horizontal list of UPI apps, at most one saved VPA and the
 * offers view. A choice becomes a UpiIntent or a UpiCollect sent to the PaymentLauncher. onCreate
 * injects dependencies, reads the UPI data, order id and session date from the arguments, gets the
 * view model scoped to the parent fragment and reads a count from remote config. onViewCreated
 * sets up the list, adjusts section visibility, observes the view model's UPI app packages and
 * fills the saved VPA and offers views through setData. Both kinds of payment request carry text
 * built from the order id and session date.
 */
package com.jalrono.payment.upi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.lib.common.login.ui.UpiAppsObserver;
import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.payment.async.PaymentsViewModel;
import com.jalrono.payment.common.PaymentConfiguration;
import com.jalrono.payment.models.PaymentsConfig;
import com.jalrono.payment.models.UpiAppsConfig;
import com.jalrono.payment.models.UpiCollect;
import com.jalrono.payment.models.UpiIntent;

import icons.UpiIcons;
import upiapps.UpiAppItem;
import upiapps.UpiOptionsAdapterListener;
import views.ViewUtils;
import databinding.LayoutSavedVpaVerticalBinding;
import databinding.FragmentOptionUpiBinding;
import id.PaymentsViewModelFactory;
import launcher.PaymentLauncher;
import config.RemoteConfig;
import options.OptionClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import unnamed.Injector;

public class UpiFragment extends BaseFragment {

    public static final String TAG = UpiFragment.class.getCanonicalName();

    public TypeUpi upiData;
    public String orderId;
    public Date sessionDate;
    public PaymentsViewModel paymentsViewModel;
    @Inject
    public PaymentsViewModelFactory viewModelFactory;
    @Inject
    public RemoteConfig remoteConfig;
    @Inject
    public PaymentLauncher paymentLauncher;
    /**
     * Read in onCreate from the remote config's vertically placed UPI apps count; it is 0 when no
     * config JSON is available.
     */
    public int savedVpaLimit;

    public interface UpiOptionListener {
        void onOptionSelected(UpiAppItem upiAppItem);
    }

    public interface UpiActionListener {
        void onAction();
    }

    public interface VpaSelectListener {
        void onVpaSelected(String vpa);
    }

    public static class UpiBaseViewHolder extends RecyclerView.ViewHolder {
        public UpiBaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static final class UpiOptionsAdapter extends RecyclerView.Adapter<UpiBaseViewHolder> {

        public static final class UpiOptionViewHolder extends UpiBaseViewHolder {

            public final ImageView icon;
            public final TextView label;

            public UpiOptionViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_upi);
                label = itemView.findViewById(R.id.tv_upi);
            }
        }

        public final List<UpiAppItem> options;
        public final UpiOptionListener listener;

        public UpiOptionsAdapter(List<UpiAppItem> options, UpiOptionListener listener) {
            this.options = options;
            this.listener = listener;
        }

        @NonNull
        @Override
        public UpiBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The click listener is attached when a holder is created, not in onBindViewHolder, so
            // a recycled holder keeps a single listener.
            UpiBaseViewHolder viewHolder =
                    new UpiOptionViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_upi_item_options, parent, false));
            viewHolder.itemView.setOnClickListener(
                    new OptionClickListener(this, viewHolder, 2));

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull UpiBaseViewHolder holder, int position) {
            UpiAppItem option = options.get(position);
            // The cast holds because onCreateViewHolder creates only UpiOptionViewHolder
            // instances.
            UpiOptionViewHolder optionHolder = (UpiOptionViewHolder) holder;
            optionHolder.icon.setImageResource(UpiIcons.getIconRes(option.getPackageName()));
            optionHolder.label.setText(option.getLabel());
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }

    public String getPaymentDetails() {
        // The session date is formatted as day, full month name and four-digit year; upi_details
        // then receives the order id first and the date second.
        final String date = DateUtils.format(sessionDate, "dd MMMM yyyy");
        return String.format(getString(R.string.upi_details), orderId, date);
    }

    public final UpiOptionListener intentListener = new UpiOptionListener() {
        @Override
        public void onOptionSelected(UpiAppItem upiAppItem) {
            // Selecting an app sends a UpiIntent naming that app's package; with no injected
            // launcher the selection is ignored.
            if (paymentLauncher != null) {
                paymentLauncher.onPaymentModeSelected(new UpiIntent(upiAppItem.getPackageName(), getPaymentDetails()), false);
            }
        }
    };

    public final VpaSelectListener vpaSelectListener = new VpaSelectListener() {
        @Override
        public void onVpaSelected(String vpa) {
            // A saved VPA is sent as a UpiCollect for that address, with the same payment details
            // text the app path uses.
            if (paymentLauncher != null) {
                paymentLauncher.onPaymentModeSelected(new UpiCollect(vpa, getPaymentDetails()),
                        true);
            }
        }
    };

    public final UpiOptionsAdapterListener optionsAdapterListener = new UpiOptionsAdapterListener(this);

    public FragmentOptionUpiBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection happens before the lines below read viewModelFactory and remoteConfig.
        Injector.inject(this);
        super.onCreate(savedInstanceState);
        upiData = (TypeUpi) getArguments().getSerializable("KEY_UPI_DATA");
        orderId = getArguments().getString("KEY_ORDER_ID");
        sessionDate = (Date) getArguments().getSerializable("KEY_SESSION_DATE");
        // Scoped to the parent fragment, so sibling fragments under the same parent share this
        // PaymentsViewModel; requireParentFragment throws if there is no parent fragment.
        paymentsViewModel = ViewModelProviders.of(requireParentFragment(), viewModelFactory).get(PaymentsViewModel.class);
        String paymentsConfigJson = remoteConfig.getString("paymentsConfig");
        PaymentsConfig paymentsConfig;
        // A null remote config string falls back to a config whose UPI apps count is 0; a non-null
        // string must parse as PaymentsConfig JSON.
        if (paymentsConfigJson == null) {
            paymentsConfig = new PaymentsConfig(new UpiAppsConfig(0));
        } else {
            paymentsConfig = new Gson().fromJson(paymentsConfigJson, PaymentsConfig.class);
        }
        savedVpaLimit = paymentsConfig.getUpiAppsConfig().getVerticallyPlacedUpiAppsCount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_option_upi, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        upiData = (TypeUpi) getArguments().getSerializable("KEY_UPI_DATA");
        PaymentConfiguration paymentConfiguration = (PaymentConfiguration) getArguments().getSerializable("KEY_CONFIGURATION");

        binding.optionsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(),
                LinearLayoutManager.HORIZONTAL, false));

        // Header, VPA and footer views are hidden first, then the VPA view alone is shown again,
        // which leaves the header and footer hidden.
        applyViewsVisibility();
        ViewUtils.setVisibility(new View[]{binding.vpaView}, View.VISIBLE);
        // Tied to the view lifecycle, so updates stop when the view is destroyed and begin again
        // for a new view.
        paymentsViewModel.getUpiAppPackages().observe(getViewLifecycleOwner(),
                new UpiAppsObserver(this, 2));
        setData(upiData);
    }

    public void applyViewsVisibility() {
        ViewUtils.hideAll(new View[]{binding.headerView,
                binding.vpaView,
                binding.footerView});
    }

    private void setData(TypeUpi data) {

        binding.setOffers(data.getOffers());

        // Cleared first so that calling setData again does not stack rows on top of those from an
        // earlier call.
        binding.savedVpaContainer.removeAllViews();

        // Only the first saved VPA is shown
        ArrayList<String> savedVpas = new ArrayList<>();
        if (data.getSavedVpas() != null) {
            for (String vpa : data.getSavedVpas()) {
                // For example, three saved VPAs give a list holding only the first, and a null
                // list gives an empty one.
                if (savedVpas.size() == 1) {
                    break;
                }
                savedVpas.add(vpa);
            }
        }

        // With no saved VPA the container is hidden entirely.
        if (savedVpas.isEmpty()) {
            binding.savedVpaContainer.setVisibility(View.GONE);
        } else {
            binding.savedVpaContainer.setVisibility(View.VISIBLE);
            for (String vpa : savedVpas) {
                LayoutSavedVpaVerticalBinding savedVpaItemBinding = DataBindingUtil.inflate(LayoutInflater.from(requireContext())
                        , R.layout.layout_saved_vpa_vertical
                        , binding.savedVpaContainer, false);

                if (savedVpaItemBinding != null) {
                    savedVpaItemBinding.setVpa(vpa);
                    // Each saved VPA row uses vpaSelectListener, so choosing it leads to a
                    // UpiCollect request.
                    savedVpaItemBinding.setListener(vpaSelectListener);
                }

                binding.savedVpaContainer.addView(savedVpaItemBinding.getRoot());
            }
        }

        binding.offersView.setListener(optionsAdapterListener);
    }
}
