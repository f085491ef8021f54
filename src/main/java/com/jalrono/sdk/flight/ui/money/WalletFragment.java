package com.jalrono.sdk.flight.ui.money;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.jalrono.lib.common.money.model.WalletData;
import com.jalrono.lib.components.framework.Resource;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.train.ixitrain.wallet.model.WalletDataViewModel;

import java.text.DecimalFormat;

/**
 * The wallet screen that the search form opens for a signed-in user: the balance of the app's wallet
 * ({@link WalletDataViewModel}), or why it could not be read, and a close button.
 */
public class WalletFragment extends Fragment {
    public static final String CANONICAL_NAME = WalletFragment.class.getCanonicalName();

    public interface WalletCloseListener {
        void onClose();
    }

    private WalletCloseListener closeListener;

    public static WalletFragment newInstance() {
        return new WalletFragment();
    }

    public void setCloseListener(WalletCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ifl_fragment_wallet, container, false);
        view.findViewById(R.id.iv_wallet_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        WalletDataViewModel viewModel = new ViewModelProvider(this).get(WalletDataViewModel.class);
        viewModel.isLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                view.findViewById(R.id.pb_wallet).setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
        viewModel.getWalletData().observe(getViewLifecycleOwner(), new Observer<Resource<WalletData>>() {
            @Override
            public void onChanged(Resource<WalletData> wallet) {
                TextView balance = view.findViewById(R.id.tv_wallet_balance);
                if (wallet.isSuccess()) {
                    balance.setText(getString(R.string.ifl_wallet_balance, CurrencyFormatter.getInstance().getDefaultCurrencySymbol(),
                            new DecimalFormat("0.##").format(wallet.data.getBalance())));
                } else {
                    balance.setText(wallet.error instanceof ResultException ? wallet.error.getMessage()
                            : getString(R.string.ifl_wallet_unavailable));
                }
            }
        });
        if (viewModel.getWalletData().getValue() == null) {
            viewModel.refreshWallet();
        }
        return view;
    }
}
