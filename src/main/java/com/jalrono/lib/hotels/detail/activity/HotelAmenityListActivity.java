/*
 * Shows the hotel amenities passed in by the launching intent as a vertical list with dividers.
 * onCreate sets the layout and the action bar subtitle, then reads the list under KEY_AMENITY_LIST
 * and setupList binds it to a RecyclerView, so the extra must be read before setupList runs.
 */
package com.jalrono.lib.hotels.detail.activity;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.HotelAmenity;
import com.jalrono.lib.hotels.common.view.DividerItemDecorator;
import com.jalrono.lib.hotels.detail.ui.HotelAmenitiesAdapter;

import java.util.List;

public class HotelAmenityListActivity extends BaseAppCompatActivity {

    public static final String KEY_AMENITY_LIST = "KEY_AMENITY_LIST";

    private List<HotelAmenity> hotelAmenityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amenities_list);
        getSupportActionBar().setSubtitle(R.string.htl_amenities_txt);
        // The unchecked cast expects the caller to put a serializable List of HotelAmenity under
        // this key. The field must be set here because setupList hands it straight to the adapter.
        hotelAmenityList = (List<HotelAmenity>) getIntent().getSerializableExtra(KEY_AMENITY_LIST);
        setupList();
    }

    private void setupList() {
        RecyclerView recyclerView = findViewById(R.id.htl_amenities_recycler_view);
        HotelAmenitiesAdapter amenitiesAdapter = new HotelAmenitiesAdapter(this, hotelAmenityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(amenitiesAdapter);
        // Rows are separated by the htl_divider drawable, drawn by DividerItemDecorator.
        recyclerView.addItemDecoration(new DividerItemDecorator(ContextCompat.getDrawable(this, R.drawable.htl_divider)));
    }
}
