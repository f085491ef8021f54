package com.jalrono.lib.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads a remote image into a view through Picasso, with a placeholder until it arrives.
 */
public class ImageLoader {

    private final String url;
    private final boolean fit;
    private final boolean circle;

    private ImageLoader(String url, boolean fit, boolean circle) {
        this.url = url;
        this.fit = fit;
        this.circle = circle;
    }

    /** {@code fit} scales the image to the view (centre-cropped); {@code circle} crops it round. */
    public static ImageLoader load(String url, boolean fit, Context context, boolean circle) {
        return new ImageLoader(url, fit, circle);
    }

    /** An empty address shows the placeholder only. */
    public void into(Context context, int placeholder, ImageView view) {
        if (StringUtils.isEmpty(url)) {
            view.setImageResource(placeholder);
            return;
        }
        RequestCreator request = Picasso.with(context).load(url).placeholder(placeholder).error(placeholder);
        if (fit) {
            request.fit().centerCrop();
        }
        if (circle) {
            request.transform(new CircleTransform());
        }
        request.into(view);
    }
}
