package com.jalrono.lib.common.ui;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Folds a search form into its first field as the app bar collapses: the other fields and the
 * header fade out, and the first field then shows a one-line summary (its fixed text followed by
 * the animated text) with the summary icon. Expanding the bar brings the form back.
 */
public class CollapsingFormAnimator {

    public interface DataSource {
        String getDefaultText();

        String getFixedText();

        SpannableString getAnimatedText();

        Drawable getDefaultLeftDrawable();

        Drawable getAnimatedLeftDrawable();
    }

    private final AppBarLayout appBarLayout;
    private final ViewGroup collapsibleFields;
    private final TextView summaryField;
    private final View header;
    private DataSource dataSource;
    private boolean canAnimate;
    private boolean collapsed;

    /** The collapsing toolbar and the scroll view are the bar's and the form's own; the bar drives the folding. */
    public CollapsingFormAnimator(AppBarLayout appBarLayout, CollapsingToolbarLayout collapsingToolbarLayout,
                                  ViewGroup collapsibleFields, NestedScrollView scrollView, TextView summaryField, View header) {
        this.appBarLayout = appBarLayout;
        this.collapsibleFields = collapsibleFields;
        this.summaryField = summaryField;
        this.header = header;
    }

    public void setCanAnimate(boolean canAnimate) {
        this.canAnimate = canAnimate;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setup() {
        showForm();
        if (!canAnimate) {
            return;
        }
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout bar, int verticalOffset) {
                int range = bar.getTotalScrollRange();
                float fraction = range == 0 ? 0 : -verticalOffset / (float) range;
                collapsibleFields.setAlpha(1 - fraction);
                if (header != null) {
                    header.setAlpha(1 - fraction);
                }
                if (fraction >= 1 && !collapsed) {
                    showSummary();
                } else if (fraction < 1 && collapsed) {
                    showForm();
                }
            }
        });
    }

    private void showForm() {
        collapsed = false;
        summaryField.setText(dataSource.getDefaultText());
        summaryField.setCompoundDrawablesWithIntrinsicBounds(dataSource.getDefaultLeftDrawable(), null, null, null);
    }

    private void showSummary() {
        collapsed = true;
        summaryField.setText(new SpannableStringBuilder(dataSource.getFixedText()).append(' ').append(dataSource.getAnimatedText()));
        summaryField.setCompoundDrawablesWithIntrinsicBounds(dataSource.getAnimatedLeftDrawable(), null, null, null);
    }
}
