package com.jalrono.lib.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Opens the legal page that a legal notice links to when the notice is tapped outside its link.
 */
public class LegalClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        CharSequence text = ((TextView) view).getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        if (links.length > 0) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL())));
            } catch (ActivityNotFoundException e) {
                // no browser
            }
        }
    }
}
