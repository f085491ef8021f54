/*
 * Keeps a scrolling view's bottom edge lined up with the visible area under an AppBarLayout. On
 * each dependency change the parent behaviour positions the view, then its bottom padding is set
 * to the app bar's total scroll range plus the app bar's current top. For example, with a scroll
 * range of 200 an expanded bar (top 0) gives padding 200, and a fully collapsed bar (top -200)
 * gives 0.
 */
package com.jalrono.lib.hotels.searchresults;

import android.content.Context;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class BottomAlignedScrollingBehaviour extends AppBarLayout.ScrollingViewBehavior {
   private AppBarLayout appBarLayout;

   public BottomAlignedScrollingBehaviour() {
   }

   public BottomAlignedScrollingBehaviour(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
      // The first dependency is cast and cached, so the dependency is expected to be an
      // AppBarLayout.
      if (appBarLayout == null) {
         appBarLayout = (AppBarLayout) dependency;
      }

      boolean paddingApplied = super.onDependentViewChanged(parent, child, dependency);
      int bottomPadding = calculateBottomPadding(appBarLayout);
      // Padding is only reset and a layout requested when the value changes, which avoids a
      // relayout on every scroll step.
      boolean paddingRequired = bottomPadding != child.getPaddingBottom();

      if (paddingRequired) {
         child.setPadding(
               child.getPaddingLeft(),
               child.getPaddingTop(),
               child.getPaddingRight(),
               bottomPadding);
         child.requestLayout();
      }

      // Returns true if either the parent moved the view or the padding changed, so
      // CoordinatorLayout knows the child's view changed.
      return paddingApplied || paddingRequired;
   }

   private int calculateBottomPadding(AppBarLayout appBar) {
      int totalScrollRange = appBar.getTotalScrollRange();
      return totalScrollRange + appBar.getTop();
   }
}
