package com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller;

import android.app.Activity;
import android.content.Intent;

import com.jalrono.lib.hotels.core.search.helper.RoomChoiceHelper;

import java.util.ArrayList;

/**
 * Ends the selection screen with the chosen rooms as its result, under the key the search form
 * reads them from.
 */
class SelectionResultListener implements HotelPersonaAndRoomSelectionFragment.SelectionListener {

    private final Activity activity;

    SelectionResultListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionApplied(RoomChoiceHelper roomChoiceHelper) {
        Intent data = new Intent();
        data.putExtra("KEY_ROOM_LIST", new ArrayList<>(roomChoiceHelper.getRoomChoiceList()));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
