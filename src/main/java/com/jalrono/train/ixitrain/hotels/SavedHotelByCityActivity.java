/*
 * Shows the saved-hotels-by-city list in a fragment and, when a city row is tapped, opens the
 * per-city saved hotels screen for a result. The launch and the result check share request code
 * 100 and the extra key, so a returned SavedHotelByCity is routed back to the fragment found by
 * its tag, which can then refresh that row.
 */
package com.jalrono.train.ixitrain.hotels;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.common.entity.SavedHotelByCity;
import com.jalrono.lib.hotels.searchresults.ui.fragment.SavedHotelByCityFragment;
import com.jalrono.train.ixitrain.R;

public class SavedHotelByCityActivity extends BaseAppCompatActivity implements SavedHotelByCityFragment.Callbacks {

    public static final String CANONICAL_NAME = SavedHotelByCityActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmp_activity_generic);
        getSupportActionBar().setTitle("Saved Hotels");

        // The fragment manager restores added fragments after recreation, so adding one only when
        // the tag lookup finds nothing keeps a single copy of the list.
        if (getSupportFragmentManager().findFragmentByTag(SavedHotelByCityFragment.TAG2) == null) {
            SavedHotelByCityFragment fragment = SavedHotelByCityFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, fragment, SavedHotelByCityFragment.TAG2)
                    .commit();
        }
    }

    private void openSavedHotels(SavedHotelByCity savedHotelByCity) {
        Intent intent = new Intent(this, SavedHotelsActivity.class);
        intent.putExtra("KEY_SAVED_HOTEL_BY_CITY", savedHotelByCity);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onHotelRowClicked(SavedHotelByCity savedHotelByCity) {
        openSavedHotels(savedHotelByCity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from request 100 that carries data is handled; any other result
        // leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            SavedHotelByCity savedHotelByCity = (SavedHotelByCity) data.getSerializableExtra("KEY_SAVED_HOTEL_BY_CITY");
            SavedHotelByCityFragment savedHotelByCityFragment = (SavedHotelByCityFragment) getSupportFragmentManager().findFragmentByTag(SavedHotelByCityFragment.TAG2);
            if (savedHotelByCityFragment != null) {
                savedHotelByCityFragment.onSavedHotelUiChanged(savedHotelByCity);
            }
        }
    }
}
