package com.jalrono.lib.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A scroll view that hands the scroll it cannot use (a pull past its top) to a listener.
 */
public class ExcessScrollDisposableNestedScrollView extends NestedScrollView {

    public interface ExcessScrollListener {
        void onExcessScrollAtTop();
    }

    private ExcessScrollListener excessScrollListener;

    public ExcessScrollDisposableNestedScrollView(Context context) {
        super(context);
    }

    public ExcessScrollDisposableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExcessScrollListener(ExcessScrollListener excessScrollListener) {
        this.excessScrollListener = excessScrollListener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY && scrollY == 0 && excessScrollListener != null) {
            excessScrollListener.onExcessScrollAtTop();
        }
    }
}
