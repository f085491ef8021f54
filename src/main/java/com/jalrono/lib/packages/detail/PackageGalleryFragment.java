/*
 * Shows a package's images as swipeable full pages with a position counter such as 3 of 5. The
 * factory packs the image list and a start position into the arguments. onCreateView unpacks them,
 * sets up a pager whose adapter creates one GalleryImageFragment per image, and keeps the counter
 * in step with page changes. Each image page first loads a resized copy through the service's
 * image endpoint and falls back to the image's own URL if that load fails.
 */
package com.jalrono.lib.packages.detail;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.components.transformer.ParallaxPageTransformer;
import com.jalrono.lib.packages.R;
import com.jalrono.lib.packages.common.entity.PackageImage;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PackageGalleryFragment extends Fragment
{

    private LinearLayout indicatorContainer;
    private TextView currentImageIndicator;
    private ViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;
    private int imagePosition;
    private List<PackageImage> images;

    public static final String TAG = PackageGalleryFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = PackageGalleryFragment.class.getCanonicalName();

    /**
     * A start position of 0 is stored as -9999, the value onCreateView treats as no start page;
     * both cases end on the first image. The list is cast to ArrayList for the Bundle, so callers
     * must pass an ArrayList, or the cast throws ClassCastException.
     */
    public static PackageGalleryFragment newInstance(List<PackageImage> galleryImage, int n)
    {
        PackageGalleryFragment fragment = new PackageGalleryFragment();
        if (n == 0)
        {
            n = -9999;
        }

        Bundle arguments = new Bundle();
        arguments.putSerializable("IMAGES_GALLERY", (ArrayList<PackageImage>) galleryImage);
        arguments.putInt("IMAGE_POSITION", n);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.pck_fragment_gallery, container, false);

        bindViews(rootView);

        images = getArguments() != null ? (ArrayList<PackageImage>) getArguments().getSerializable("IMAGES_GALLERY")
                : null;

        // Without arguments, the position falls back to the same -9999 marker.
        imagePosition = getArguments() != null ? getArguments().getInt("IMAGE_POSITION") : -9999;

        // With no images, the pager gets no adapter and the counter stays as the layout sets it.
        if (images != null && images.size() > 0)
        {
            pagerAdapter = new GalleryPagerAdapter(getChildFragmentManager(), images);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setPageTransformer(true, new ParallaxPageTransformer(R.id.galleryImage));
            if (imagePosition != -9999)
            {
                viewPager.setCurrentItem(imagePosition);
            }
            else
            {
                // Reset before showIndicator, which builds its text from this field.
                imagePosition = 0;
            }

            showIndicator(imagePosition, viewPager);

            pagerAdapter.notifyDataSetChanged();

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrollStateChanged(int state)
                {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int pos)
                {

                    // Pages count from 0 and the counter from 1: page index 2 of five images reads
                    // 3  of  5.
                    currentImageIndicator.setText((pos + 1) + "  of  " + images.size());

                }
            });

        }
        return rootView;
    }

    private void bindViews(View rootView)
    {
        viewPager = (ViewPager) rootView.findViewById(R.id.imageGalleryPager);
        indicatorContainer = (LinearLayout) rootView.findViewById(R.id.hotelImageNumberIndicator);
        currentImageIndicator = (TextView) rootView.findViewById(R.id.currentImageIndicator);
    }

    /**
     * Builds the text from the imagePosition field and the images list, so both must be set before
     * this runs.
     */
    private void showIndicator(int positionOfImageInList, ViewPager viewPager)
    {

        indicatorContainer.setVisibility(View.VISIBLE);
        currentImageIndicator.setText((imagePosition + 1) + "  of  " + images.size());
    }

    public static class GalleryPagerAdapter extends FragmentPagerAdapter
    {
        private static final String TAG = GalleryPagerAdapter.class.getSimpleName();

        ArrayList<PackageImage> images;

        public GalleryPagerAdapter(FragmentManager fm, List<PackageImage> galleryImage)
        {
            super(fm);

            // Copies the list into a new ArrayList, so later changes to the caller's list do not
            // change the page count.
            this.images = new ArrayList<PackageImage>(galleryImage);
        }

        @Override
        public Fragment getItem(int position)
        {

            // The pager calls this for each position that needs a page, and each call creates a
            // new fragment for that image.
            return GalleryImageFragment.newInstance(images.get(position));
        }

        @Override
        public int getCount()
        {
            return images.size();
        }

    }

    public static class GalleryImageFragment extends Fragment
    {
        private static final String TAG = GalleryImageFragment.class.getSimpleName();

        private PackageImage image;

        public static GalleryImageFragment newInstance(PackageImage image)
        {
            GalleryImageFragment fragment = new GalleryImageFragment();
            Bundle args = new Bundle();
            args.putSerializable("galleryImage", image);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            this.image = (PackageImage) (getArguments() != null ? getArguments().getSerializable("galleryImage")
                    : "null");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            final View view = inflater.inflate(R.layout.pck_fragment_image, container, false);
            final ImageView imageView = (ImageView) view.findViewById(R.id.galleryImage);

            // load a resized copy first and fall back to the original url on failure
            Picasso.with(getActivity().getApplicationContext())
                    .load(NetworkUtils.getBaseUrl() + "/node_image/h_160,w_500,c_fit/imageURL?url="
                            + this.image.getImageUrl()).into(imageView, new Callback()
            {

                @Override
                public void onSuccess()
                {
                    // The progress bar is hidden when either load succeeds; if both fail, it stays
                    // visible.
                    view.findViewById(R.id.image_progressbar).setVisibility(View.GONE);
                }

                // Retries with the image's own URL. Any exception from the retry, for example when
                // getActivity returns null after the page has been detached, is dropped.
                @Override
                public void onError()
                {
                    try
                    {
                        Picasso.with(getActivity().getApplicationContext())
                                .load(GalleryImageFragment.this.image.getImageUrl()).into(imageView, new Callback()
                        {

                            @Override
                            public void onSuccess()
                            {
                                view.findViewById(R.id.image_progressbar).setVisibility(View.GONE);
                            }

                            @Override
                            public void onError()
                            {

                            }
                        });
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            return view;
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

}
