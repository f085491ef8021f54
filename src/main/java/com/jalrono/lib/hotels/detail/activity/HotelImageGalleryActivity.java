/*
 * Shows a hotel's photos in a two-column grid, with the hotel name and a photo count in the action
 * bar. onCreate reads the Hotel extra first because both setupToolbar and init read it. Tapping a
 * thumbnail comes back through the adapter's Callback to onImageClicked, which opens
 * HotelImagesActivity at that image. The select-room button ends the activity with RESULT_OK so
 * the caller can react to the choice.
 */
package com.jalrono.lib.hotels.detail.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelLibUtils;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.detail.ui.HotelGalleryAdapter;

import java.io.Serializable;
import java.text.ChoiceFormat;
import java.util.List;

public class HotelImageGalleryActivity extends BaseAppCompatActivity implements HotelGalleryAdapter.Callback {

    private static final String KEY_HOTEL = "KEY_HOTEL";
    public static final String TAG = HotelImageGalleryActivity.class.getSimpleName();
    private static final int MENU_ITEM_SHARE_ID = 610;
    private static final int MENU_ITEM_WISH_LIST_ID = 611;

    private Hotel hotel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_activity_gallery);

        hotel = (Hotel) getIntent().getSerializableExtra(KEY_HOTEL);
        setupToolbar();
        init();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);;
        getSupportActionBar().setTitle(hotel.getName());
        // The limits pick a word by count: 0 gives htl_txt_photos, exactly 1 gives htl_txt_photo,
        // and any value above 1 (nextDouble(1) is the smallest double above 1) gives
        // htl_txt_photos. For example, 5 images select the plural word.
        String plural = new ChoiceFormat(new double[] {0, 1, ChoiceFormat.nextDouble(1)},
                new String[] { getString(R.string.htl_txt_photos), getString(R.string.htl_txt_photo),
                        getString(R.string.htl_txt_photos)}).format(hotel.getImagesUrls().size());
        // The format string takes the count and then the chosen word, for example 5 with the
        // plural word.
        getSupportActionBar().setSubtitle(String.format(getString(R.string.htl_image_count_gallery),
                hotel.getImagesUrls().size(), plural));
        // The item is added straight to the Toolbar's own menu with id 1 and order 1, and is
        // always shown as an icon rather than in the overflow.
        MenuItem shareMenuItem = toolbar.getMenu().add(Menu.NONE, 1, 1, getString(R.string.saved_hotel));
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareMenuItem.setIcon(R.drawable.hot_ic_unwishlisted_hotel);
    }

    private void init() {
        Button btnSelectRoom = findViewById(R.id.htl_image_gallery_select_room);
        btnSelectRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                // The result intent carries no extras; RESULT_OK alone tells the caller the button
                // was pressed.
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // Recycler View Hotel Images

        RecyclerView recyclerView = findViewById(R.id.recycler_view_htl_images);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        // The adapter gets the application context, this activity as its click Callback, and the
        // list that HotelLibUtils.generateImageUrlsFromImageIds builds from hotel.getImagesUrls().
        recyclerView.setAdapter(new HotelGalleryAdapter(getApplicationContext(), this,
                HotelLibUtils.generateImageUrlsFromImageIds(hotel.getImagesUrls())));
    }

    @Override
    public void onImageClicked(List<String> imageUrls, int position) {
        Intent intent = new Intent(this, HotelImagesActivity.class);
        // putExtra needs a Serializable here, so the cast throws ClassCastException if the List
        // given by the adapter is not Serializable at run time.
        intent.putExtra(HotelImagesActivity.KEY_IMAGES, (Serializable) imageUrls);
        intent.putExtra(HotelImagesActivity.KEY_POSITION, position);
        startActivity(intent);
    }

}
