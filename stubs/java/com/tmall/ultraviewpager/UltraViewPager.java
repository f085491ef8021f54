// Stand-in for the UltraViewPager widget (not served): a view pager that can turn its pages by
// itself every few milliseconds (setAutoScroll; a() stops it), going back to the first page after
// the last when the loop is on.
package com.tmall.ultraviewpager;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UltraViewPager extends RelativeLayout {

    public enum ScrollMode {
        HORIZONTAL, VERTICAL
    }

    private final ViewPager viewPager;
    private boolean infiniteLoop;
    private int autoScrollMillis;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            int next = viewPager.getCurrentItem() + 1;
            if (count > 0 && (next < count || infiniteLoop)) {
                viewPager.setCurrentItem(next % count, true);
                postDelayed(this, autoScrollMillis);
            }
        }
    };

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    /** Only horizontal paging is offered. */
    public void setScrollMode(ScrollMode mode) {
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public void setAutoScroll(int millis) {
        a();
        autoScrollMillis = millis;
        postDelayed(turnPage, millis);
    }

    /** Stops turning the pages. */
    public void a() {
        removeCallbacks(turnPage);
    }
}
