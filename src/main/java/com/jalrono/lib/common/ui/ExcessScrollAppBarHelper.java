package com.jalrono.lib.common.ui;

import com.google.android.material.appbar.AppBarLayout;
import com.jalrono.lib.common.view.ExcessScrollDisposableNestedScrollView;

/**
 * Gives the app bar the scroll that the content cannot use: a pull past the top of the content
 * expands the bar again.
 */
public class ExcessScrollAppBarHelper {

    private final AppBarLayout appBarLayout;
    private final ExcessScrollDisposableNestedScrollView scrollView;

    public ExcessScrollAppBarHelper(AppBarLayout appBarLayout, ExcessScrollDisposableNestedScrollView scrollView) {
        this.appBarLayout = appBarLayout;
        this.scrollView = scrollView;
    }

    public void attach() {
        scrollView.setExcessScrollListener(new ExcessScrollDisposableNestedScrollView.ExcessScrollListener() {
            @Override
            public void onExcessScrollAtTop() {
                appBarLayout.setExpanded(true, true);
            }
        });
    }
}
