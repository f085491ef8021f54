package com.jalrono.sdk.flight.ui.money;

import androidx.fragment.app.Fragment;

/**
 * The wallet screen that the search form opens for a signed-in user. Nothing in the tree names what it shows or
 * where its balance comes from, so it holds only what WalletActivity calls.
 */
public class WalletFragment extends Fragment {
    public static final String CANONICAL_NAME = WalletFragment.class.getCanonicalName();

    public interface WalletCloseListener {
        void onClose();
    }

    public static WalletFragment newInstance() {
        return new WalletFragment();
    }

    public void setCloseListener(WalletCloseListener listener) {
    }
}
