/*
 * Shows a hotel's cover art: first the main medium-size image in a single ImageView, then, once
 * refreshImages supplies more URLs, a LoopViewPager with the main image followed by those URLs. A
 * Handler created in onStart advances the pager every eight seconds, wraps from the last page to
 * the first, and reschedules itself. Touching the pager pushes the next change back, and onStop
 * clears pending messages. Taps on a page go to the registered Callbacks.
 */
package com.jalrono.lib.hotels.detail.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.view.LoopViewPager;
import com.jalrono.lib.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HotelCoverFragment extends Fragment {

    /**
     * Both ids reach the same Handler callback, which never reads msg.what, so either message
     * advances the pager one page.
     */
    private static final int ID_MSG_PAGE_CHANGE = 1;
    private static final int ID_MSG_USER_INTERACTION_FINISHED = 2;

    /**
     * Values are milliseconds: 8 * 1000 is eight seconds, used after a touch and between automatic
     * page changes.
     */
    private static final long DELAY_USER_INTERACTION = 8 * 1000;
    private static final long DELAY_PAGE_CHANGE = 8 * 1000;

    public static final String TAG = HotelCoverFragment.class.getSimpleName();
    public static final String TAG2 = HotelCoverFragment.class.getCanonicalName();
    public static final String KEY_HOTEL = "KEY_HOTEL";

    private Hotel hotel;

    private String hotelImageUrl;
    /**
     * Built in onViewCreated with the main image URL at index 0; refreshImages appends to this
     * same list, and the adapter holds a reference to it.
     */
    private List<String> hotelImages;

    private LoopViewPager vpCoverImages;
    private ImageView ivHotelImage;

    private ViewPagerAdapter viewPagerAdapter;

    private Handler handler;
    private Callbacks callbacks;

    /**
     * The Hotel travels in the arguments Bundle, so it must be Serializable, and onViewCreated
     * reads it back, so instances should come from here.
     */
    public static HotelCoverFragment newInstance(Hotel hotel) {
        HotelCoverFragment fragment = new HotelCoverFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HOTEL, hotel);
        fragment.setArguments(bundle);
        return fragment;
    }

    public HotelCoverFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hot_fragment_hotel_cover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        hotel = (Hotel) getArguments().getSerializable(KEY_HOTEL);
        hotelImageUrl = ImageUtils.getEntityImageUrl(hotel.getMId(), ImageUtils.Transform.MEDIUM);
        Picasso.with(getActivity())
                .load(hotelImageUrl)
                .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                .into(ivHotelImage);

        hotelImages = new ArrayList<>();
        hotelImages.add(hotelImageUrl);

        // Returning false leaves the event to the pager so swipes still work, while each touch
        // moves the next automatic change to eight seconds after it.
        vpCoverImages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (handler != null) {
                    handler.removeMessages(ID_MSG_PAGE_CHANGE);
                    handler.removeMessages(ID_MSG_USER_INTERACTION_FINISHED);
                    handler.sendEmptyMessageDelayed(ID_MSG_USER_INTERACTION_FINISHED, DELAY_USER_INTERACTION);
                }
                return false;
            }
        });

    }

    private void initView(View view) {
        vpCoverImages = (LoopViewPager) view.findViewById(R.id.vp_cover_images);
        ivHotelImage = (ImageView) view.findViewById(R.id.iv_hotel_image);
    }

    /**
     * Needs onViewCreated, for the list and views, and onStart, for handler, to have run first; it
     * builds a new adapter over the fragment's list and schedules the first advance eight seconds
     * out.
     */
    public void refreshImages(List<String> hotelImages) {
        vpCoverImages.setVisibility(View.VISIBLE);
        ivHotelImage.setVisibility(View.GONE);
        this.hotelImages.addAll(hotelImages);
        viewPagerAdapter = new ViewPagerAdapter(this.hotelImages);
        vpCoverImages.setAdapter(viewPagerAdapter);
        handler.sendEmptyMessageDelayed(ID_MSG_PAGE_CHANGE, DELAY_PAGE_CHANGE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (handler == null) {

            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    int currentItem = vpCoverImages.getCurrentItem();
                    // Wraps by adapter count: with three images, item 2 goes to 0 while item 1
                    // goes to 2.
                    if (currentItem == viewPagerAdapter.getCount() - 1) {
                        currentItem = 0;
                    } else {
                        currentItem++;
                    }

                    vpCoverImages.setCurrentItem(currentItem, true);
                    // Rescheduling keeps rotation going; a message from a finished touch also
                    // lands here and restarts it.
                    handler.sendEmptyMessageDelayed(ID_MSG_PAGE_CHANGE, DELAY_PAGE_CHANGE);
                    return true;
                }
            });
        }
        // The adapter exists only after refreshImages, so rotation restarts on returning to the
        // foreground only when there are pages.
        if (viewPagerAdapter != null) {
            handler.sendEmptyMessageDelayed(ID_MSG_PAGE_CHANGE, DELAY_PAGE_CHANGE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeMessages(ID_MSG_PAGE_CHANGE);
        handler.removeMessages(ID_MSG_USER_INTERACTION_FINISHED);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {
        void onImageClicked(List<String> images, int position);
    }

    /**
     * Pages are plain views keyed by themselves: instantiateItem adds and returns the view, and
     * isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private List<String> hotelImages;

        public ViewPagerAdapter(List<String> hotelImages) {
            this.hotelImages = hotelImages;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            View pager = LayoutInflater.from(container.getContext()).inflate(R.layout.view_cover_image, null);
            ImageView imageView = (ImageView) pager.findViewById(R.id.iv_hotel_image);
            Picasso.with(container.getContext())
                    .load(hotelImages.get(position))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .into(imageView);

            pager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks != null) {
                        callbacks.onImageClicked(hotelImages, position);
                    }
                }
            });

            container.addView(pager);
            return pager;
        }

        @Override
        public int getCount() {
            return hotelImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is removed from the container when the pager destroys it.
            container.removeView((View) object);
        }
    }
}
