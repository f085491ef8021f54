package com.jalrono.train.ixitrain.entertainment2.posts;

import android.view.View;

import com.jalrono.lib.utils.NetworkUtils;

/** The no-connection view of a screen: shown while the device is offline. */
public class NCVViewHolder {

    private final View root;

    public NCVViewHolder(View root) {
        this.root = root;
    }

    public void bind(Object data) {
        root.setVisibility(NetworkUtils.isConnected(root.getContext()) ? View.GONE : View.VISIBLE);
    }
}
