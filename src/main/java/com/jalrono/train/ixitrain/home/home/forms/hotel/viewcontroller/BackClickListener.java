package com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller;

import android.view.View;

/**
 * Toolbar back of the room and persona selection: leaves the screen without handing back a choice.
 */
class BackClickListener implements View.OnClickListener {

    private final HotelPersonaAndRoomSelectionFragment fragment;

    BackClickListener(HotelPersonaAndRoomSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
