package com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller;

import android.view.View;

/**
 * Apply of the room and persona selection: hands the edited rooms to the fragment's listener.
 */
class ApplyClickListener implements View.OnClickListener {

    private final HotelPersonaAndRoomSelectionFragment fragment;

    ApplyClickListener(HotelPersonaAndRoomSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.listener != null) {
            fragment.listener.onSelectionApplied(fragment.roomChoiceHelper);
        }
    }
}
