/*
 * Lists the saved hotels of one city taken from the launching intent, and opens a hotel's detail
 * screen when the fragment reports a click. The city object is read once in onCreate, used for the
 * subtitle and handed to the fragment.
 */
package com.jalrono.train.ixitrain.hotels;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.SavedHotelByCity;
import com.jalrono.lib.hotels.searchresults.ui.fragment.SavedHotelsFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.train.ixitrain.R;

public class SavedHotelsActivity extends BaseAppCompatActivity implements SavedHotelsFragment.Callbacks {

    public static final String CANONICAL_NAME = SavedHotelsActivity.class.getSimpleName();

    private SavedHotelByCity savedHotelByCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmp_activity_generic);
        // The starter must supply this extra, because the subtitle line below reads its city name.
        savedHotelByCity = (SavedHotelByCity) getIntent().getSerializableExtra("KEY_SAVED_HOTEL_BY_CITY");
        getSupportActionBar().setTitle("Saved Hotels");
        getSupportActionBar().setSubtitle(AppUtils.toTitleCase(savedHotelByCity.getCityName()));

        // The check by tag lets a recreated activity keep its restored fragment instead of adding
        // a second one.
        if (getSupportFragmentManager().findFragmentByTag(SavedHotelsFragment.TAG2) == null) {
            SavedHotelsFragment fragment = SavedHotelsFragment.newInstance(savedHotelByCity);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, fragment, SavedHotelsFragment.TAG2)
                    .commit();
        }
    }

    private void openHotelDetail(Hotel hotel) {
        Intent intent = new Intent(this, HotelDetailActivity.class);
        // The detail screen gets only the hotel's mId, marked by this action, rather than the
        // whole Hotel object.
        intent.setAction("ACTION_LOAD_FROM_MID");
        intent.putExtra("KEY_MID", hotel.getMId());
        startActivityForResult(intent, 100);
    }

    @Override
    public void onHotelClick(Hotel hotel) {
        openHotelDetail(hotel);
    }
}
