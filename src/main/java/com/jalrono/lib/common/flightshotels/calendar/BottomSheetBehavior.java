package com.jalrono.lib.common.flightshotels.calendar;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A sheet at the bottom of a calendar screen: expanded (state 3) it shows in full, collapsed
 * (state 4) only its top strip of peekHeight pixels. A tap on the collapsed strip expands it.
 */
public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V>
{
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    public abstract static class Callback
    {
        public abstract void onSlide( View bottomSheet );

        public abstract void onStateChanged( View bottomSheet, int newState );
    }

    public Callback callback;
    private V sheet;
    private int state = STATE_EXPANDED;
    private int peekHeight;

    @SuppressWarnings( "unchecked" )
    public static <V extends View> BottomSheetBehavior<V> from( V view )
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if ( params instanceof CoordinatorLayout.LayoutParams
                && ( (CoordinatorLayout.LayoutParams) params ).getBehavior() instanceof BottomSheetBehavior )
        {
            return (BottomSheetBehavior<V>) ( (CoordinatorLayout.LayoutParams) params ).getBehavior();
        }
        BottomSheetBehavior<V> behavior = new BottomSheetBehavior<>();
        if ( params instanceof CoordinatorLayout.LayoutParams )
        {
            ( (CoordinatorLayout.LayoutParams) params ).setBehavior( behavior );
        }
        behavior.sheet = view;
        view.addOnLayoutChangeListener( ( v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ) -> {
            if ( bottom - top != oldBottom - oldTop )
            {
                behavior.place();
            }
        } );
        view.setOnClickListener( v -> {
            if ( behavior.state == STATE_COLLAPSED )
            {
                behavior.setState( STATE_EXPANDED );
            }
        } );
        return behavior;
    }

    public int getState()
    {
        return state;
    }

    public void setState( int state )
    {
        // As the sheet it stands for: setting the state it is in changes nothing and tells no one.
        if ( state == this.state )
        {
            return;
        }
        this.state = state;
        place();
        if ( callback != null )
        {
            callback.onStateChanged( sheet, state );
        }
    }

    public int getPeekHeight()
    {
        return peekHeight;
    }

    public void setPeekHeight( int peekHeight )
    {
        this.peekHeight = peekHeight;
        place();
    }

    private void place()
    {
        if ( sheet != null )
        {
            sheet.setTranslationY( state == STATE_COLLAPSED ? Math.max( 0, sheet.getHeight() - peekHeight ) : 0 );
            if ( callback != null )
            {
                callback.onSlide( sheet );
            }
        }
    }
}
