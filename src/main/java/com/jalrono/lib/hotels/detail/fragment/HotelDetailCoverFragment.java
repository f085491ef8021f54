/*
 * Shows the hotel's cover imagery. At first this is a single image that Picasso loads from the
 * hotel id in the arguments. refreshImages then swaps that image for an auto-scrolling, endlessly
 * looping pager whose first page is the same hotel-id image, followed by each given image id.
 * Tapping a page passes the whole URL list and the tapped position to the registered Callbacks.
 * refreshImages reads both the views and hotelId, so it must be called after onViewCreated.
 */
package com.jalrono.lib.hotels.detail.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrono.lib.components.transformer.ZoomOutPageTransformer;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelLibUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.squareup.picasso.Picasso;
import com.tmall.ultraviewpager.UltraViewPager;

import java.util.ArrayList;
import java.util.List;

public class HotelDetailCoverFragment extends Fragment {

    public static final String TAG = HotelDetailCoverFragment.class.getSimpleName();
    public static final String TAG2 = HotelDetailCoverFragment.class.getCanonicalName();
    public static final String KEY_HOTEL_ID = "KEY_HOTEL_ID";

    /**
     * Passed to HotelLibUtils.setViewPagerScrollSpeed as the page transition speed.
     */
    private static final int TRANSFORM_DURATION = 1200;
    /**
     * Auto-scroll interval, applied both when the pager is set up and again in onStart.
     */
    private static final int DELAY_PAGE_CHANGE = 8000;


    private UltraViewPager uvpCoverImages;
    private ImageView ivHotelImage;
    private Callbacks callbacks;
    private String hotelId;


    public static HotelDetailCoverFragment newInstance(String hotelId) {
        HotelDetailCoverFragment fragment = new HotelDetailCoverFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_HOTEL_ID, hotelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_cover_images, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        hotelId = getArguments().getString(KEY_HOTEL_ID);

        Picasso.with(getActivity())
                .load(ImageUtils.getImageUrl(hotelId, ImageUtils.Transform.MEDIUM))
                .error(R.drawable.pnr_placeholder_hotel_landscape)
                .into(ivHotelImage);
    }

    private void initView(View view) {
        uvpCoverImages = (UltraViewPager) view.findViewById(R.id.vp_cover_images);
        ivHotelImage = (ImageView) view.findViewById(R.id.iv_hotel_image);


    }

    /**
     * The resulting list is one longer than the input. With 3 ids, for example, there are 4 pages,
     * and page 0 is the hotel-id image.
     */
    public void refreshImages(List<String> hotelImageUrls) {

        setUpViewPager();

        uvpCoverImages.setVisibility(View.VISIBLE);
        ivHotelImage.setVisibility(View.GONE);

        List<String> imageURLs = new ArrayList<>();
        imageURLs.add(ImageUtils.getImageUrl(hotelId, ImageUtils.Transform.MEDIUM));
        for (String imageUrl : hotelImageUrls) {
            imageURLs.add(ImageUtils.getImageUrlForImageId(imageUrl, ImageUtils.Transform.MEDIUM));
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(imageURLs);
        uvpCoverImages.setAdapter(adapter);


    }

    private void setUpViewPager() {
        HotelLibUtils.setViewPagerScrollSpeed(uvpCoverImages.getViewPager(), uvpCoverImages.getContext(), TRANSFORM_DURATION);
        uvpCoverImages.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        uvpCoverImages.setInfiniteLoop(true);
        uvpCoverImages.setAutoScroll(DELAY_PAGE_CHANGE);
        uvpCoverImages.setPageTransformer(false, new ZoomOutPageTransformer());
    }

    @Override
    public void onStop() {
        super.onStop();
        uvpCoverImages.a();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-scroll is restarted whenever the fragment becomes visible again.
        uvpCoverImages.setAutoScroll(DELAY_PAGE_CHANGE);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {

        void onImageClicked(List<String> imageUrls, int position);

    }


    /**
     * Each page's view is also its page key, which isViewFromObject checks by identity and
     * destroyItem removes from the container.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private List<String> hotelImageUrls;

        public ViewPagerAdapter(List<String> hotelImageUrls) {
            this.hotelImageUrls = hotelImageUrls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The view is inflated without a parent and then attached explicitly with
            // container.addView.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_cover_image, null);
            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_hotel_image);

            Picasso.with(container.getContext())
                    .load(hotelImageUrls.get(position))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape)
                    .into(ivImage);

            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbacks != null) {
                        // Reports the full list, hotel-id image included, so position 0 is the
                        // hotel-id image and not the first refreshed image.
                        callbacks.onImageClicked(hotelImageUrls, position);
                    }
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return hotelImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
