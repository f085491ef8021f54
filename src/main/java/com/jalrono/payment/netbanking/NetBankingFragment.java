/*
 * Shows up to five net-banking options in a horizontal list, with a button to show all of them.
 * The option data arrives as a serialized TypeNetBanking in the fragment arguments and is read in
 * onCreate, before onViewCreated builds the list, so the arguments must be set when the fragment
 * is created. The inner adapter reads that same field on each count and bind. It flags a row when
 * any offer's payment method matches the bank's.
 */
package com.jalrono.payment.netbanking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.jalrono_payment_lib.R;
import com.jalrono.lib.common.login.ui.ItemClickListener;
import com.jalrono.lib.common.login.ui.ViewClickListener;
import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.payment.common.PaymentConfiguration;
import com.jalrono.payment.models.Offers;

import databinding.FragmentOptionNetBankingBinding;
import databinding.RowNetBankingBinding;
import launcher.PaymentLauncher;

public class NetBankingFragment extends BaseFragment {

    public static final String TAG = NetBankingFragment.class.getCanonicalName();

    public FragmentOptionNetBankingBinding binding;
    public TypeNetBanking                  typeNetBanking;
    public PaymentLauncher                 paymentHelper;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws a NullPointerException if no arguments bundle was set; a missing key leaves the
        // field null, which then fails in onViewCreated and in the adapter.
        typeNetBanking = (TypeNetBanking) getArguments().getSerializable("KEY_NET_BANKING_DATA");
    }

    @Nullable @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_option_net_banking, container,
                false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final PaymentConfiguration paymentConfiguration = (PaymentConfiguration) getArguments().getSerializable(
                "KEY_CONFIGURATION");
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        // The mode is passed explicitly, so the decoration does not derive it from this horizontal
        // layout manager; each row gets 18 dp on its left, right and top, and only the last row
        // also gets it at the bottom.
        final EqualSpacingItemDecoration decoration = new EqualSpacingItemDecoration(AppUtils.dpToPx(getContext(), 18),
                EqualSpacingItemDecoration.DisplayMode.VERTICAL);
        binding.recyclerView.addItemDecoration(decoration);
        binding.recyclerView.setAdapter(new OptionsAdapter());

        binding.showAllButton.setOnClickListener(new ViewClickListener(this, 4));
        binding.setOffers(typeNetBanking.getOffers());
    }

    public final class OptionsAdapter extends RecyclerView.Adapter {

        // At most five banks are shown inline
        @Override
        public int getItemCount() {
            // Example: seven options give five rows and three give three; an empty list gives
            // none, and a null list throws.
            return typeNetBanking.getOptions().size() < 5 ? typeNetBanking.getOptions().size() : 5;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final BankViewHolder       bankViewHolder = (BankViewHolder) holder;
            final NetBanking netBanking      = typeNetBanking.getOptions().get(position);
            bankViewHolder.binding.setNetBanking(netBanking);
            // The bank is stored as the row's tag, and a fresh click listener is attached on each
            // bind.
            bankViewHolder.itemView.setTag(netBanking);
            bankViewHolder.itemView.setOnClickListener(new ItemClickListener(this, 2));

            // Reset first because view holders are recycled; without it, a row bound earlier with
            // an offer would keep showing one. The loop does not stop at a match, and a null
            // offers list leaves the flag off; each offer must carry a non-null payment method,
            // since equals is called on it.
            bankViewHolder.binding.setOfferAvailable(false);
            if (typeNetBanking.getOffers() != null) {
                for (final Offers offer : typeNetBanking.getOffers()) {
                    if (offer.getPaymentMethod().equals(netBanking.getPaymentMethod())) {
                        bankViewHolder.binding.setOfferAvailable(true);
                    }

                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final RowNetBankingBinding rowNetBankingBinding
                    = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.row_net_banking,
                    parent, false);

            return new BankViewHolder(rowNetBankingBinding);
        }
    }

    public static final class BankViewHolder extends RecyclerView.ViewHolder {

        public RowNetBankingBinding binding;

        public BankViewHolder(final RowNetBankingBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
