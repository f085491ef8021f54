/*
 * Shows image URLs full screen in a swipeable pager with an "n of total" counter. onCreate looks
 * up the views, reads KEY_IMAGES and KEY_POSITION, and fills the pager through ImagesPagerAdapter,
 * which makes one HotelImageFragment per URL. A page-change listener keeps the counter in step as
 * the user swipes.
 */
package com.jalrono.lib.hotels.detail.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.widget.TextView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.transformer.ParallaxPageTransformer;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.detail.fragment.HotelImageFragment;

import java.util.List;

public class HotelImagesActivity extends BaseAppCompatActivity {

    public static final String TAG = HotelImagesActivity.class.getSimpleName();
    public static final String KEY_IMAGES = "KEY_IMAGES";
    public static final String KEY_POSITION = "KEY_POSITION";

    private ViewPager vpImages;
    private TextView tvIndexImages;
    private List<String> hotelImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_images);

        initViews();

        // Defaults to 0 when the extra is missing, so the pager opens on the first image.
        int selectedImagePos = getIntent().getIntExtra(KEY_POSITION, 0);
        hotelImages = (List<String>) getIntent().getSerializableExtra(KEY_IMAGES);
        // The counter is 1-based: position 2 in a list of 5 shows "3 of 5". It is set here because
        // the listener below is added after the first page is chosen and so does not report that
        // page.
        tvIndexImages.setText((selectedImagePos + 1) + " of " + hotelImages.size());

        vpImages.setAdapter(new ImagesPagerAdapter(getSupportFragmentManager(), hotelImages));
        // Passing true draws pages in reverse order. The transformer is given the id of the image
        // view inside each page.
        vpImages.setPageTransformer(true, new ParallaxPageTransformer(R.id.iv_hotel_image));
        // This must follow setAdapter, since the pager clamps the index to the adapter's page
        // count.
        vpImages.setCurrentItem(selectedImagePos);
        vpImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same 1-based format as the initial text.
                tvIndexImages.setText((position + 1) + " of " + hotelImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        vpImages = findViewById(R.id.vp_hotel_images);
        tvIndexImages = findViewById(R.id.tv_image_index);
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
     * only for a page whose fragment does not exist yet. There is exactly one page per URL.
     */
    private class ImagesPagerAdapter extends FragmentPagerAdapter {
        private List<String> hotelImages;

        public ImagesPagerAdapter(FragmentManager fm, List<String> hotelImages) {
            super(fm);
            this.hotelImages = hotelImages;
        }

        @Override
        public Fragment getItem(int position) {
            return HotelImageFragment.newInstance(hotelImages.get(position));
        }

        @Override
        public int getCount() {
            return hotelImages.size();
        }
    }
}
