/*
 * Shows one hotel image inside a fragment. newInstance puts the image URL in the arguments bundle,
 * and onCreateView inflates the layout, reads that URL back and has Picasso load it into the image
 * view, hiding the progress bar once the load ends.
 */
package com.jalrono.lib.hotels.detail.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrono.lib.hotels.R;
import com.squareup.picasso.Picasso;

public class HotelImageFragment extends Fragment {

    public static String TAG = HotelImageFragment.class.getSimpleName();

    public static final String KEY_HOTEL_IMAGE = "KEY_HOTEL_IMAGE";

    public static HotelImageFragment newInstance(String imageUrl) {
        HotelImageFragment imageDetailFragment = new HotelImageFragment();
        Bundle bundle = new Bundle();
        // The URL is stored as a Serializable but read with getString in onCreateView; that works
        // because the stored object is a String.
        bundle.putSerializable(KEY_HOTEL_IMAGE, imageUrl);
        imageDetailFragment.setArguments(bundle);
        return imageDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      // False keeps the inflater from attaching the view, since the fragment manager adds it to
      // the container itself.
      final View view = inflater.inflate(R.layout.hot_fragment_hotel_image, container, false);

      ImageView imageView = (ImageView) view.findViewById(R.id.iv_hotel_image);
      // getArguments is only set when the fragment comes from newInstance, so creating it any
      // other way leaves no bundle to read here.
      Picasso.with(getActivity()).load(getArguments().
              getString(HotelImageFragment.KEY_HOTEL_IMAGE)).into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // The progress bar is hidden once loading finishes, whether it succeeds or fails.
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // Without this, a failed load would leave the spinner showing.
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
      return view;
    }
}
