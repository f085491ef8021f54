package com.jalrono.train.ixitrain.login;

import android.view.MenuItem;

/**
 * The login options' close item: hands the tap to LoginOptionsFragment.
 */
public class CloseMenuItemListener implements MenuItem.OnMenuItemClickListener {

    private final LoginOptionsFragment fragment;

    public CloseMenuItemListener(LoginOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return fragment.onCloseMenuItemClick(menuItem);
    }
}
