/*
 * Shows a loader that flips through three images, whose order depends on the Mode passed in its
 * arguments. newInstance stores the mode, onCreateView inflates the layout and binds the flipper
 * and image views, and onViewCreated sets the images for the mode. It then posts a message that,
 * 500 ms later, makes the flipper visible and starts flipping. onDestroyView removes that message
 * if it has not yet run, so the handler never starts a flipper whose view has been destroyed.
 */
package com.jalrono.lib.hotels.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.jalrono.lib.hotels.R;

/**
 * {@link Fragment} to show animated loader.
 * Loader has three states:
 *      - Flight
 *      - Hotel
 *      - Inspire
 */
public class AnimatedLoaderFragment extends Fragment
{
    /**
     * Modes of loader
     */
    public enum Mode
    {
        FLIGHT, HOTEL, INSPIRE
    }

    /**
     * Tag of the fragment
     */
    public static final String TAG = AnimatedLoaderFragment.class.getSimpleName();

    /**
     * Fully qualified form of the class name, unlike TAG, which holds only the simple name.
     */
    public static final String TAG2 = AnimatedLoaderFragment.class.getCanonicalName();

    /**
     * Key for {@link Mode} in arguments
     */
    private static final String KEY_MODE = "KEY_MODE";

    /**
     * Message to delay start of play
     */
    private static final int WHAT_MESSAGE_DELAY = 1;

    /**
     * View flipper view
     */
    private ViewFlipper vfLoader;

    /**
     * Views for flipping
     */
    private ImageView ivStartImage;

    private ImageView ivMiddleImage;

    private ImageView ivEndImage;

    /**
     * Handler instance
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == WHAT_MESSAGE_DELAY)
            {
                // Showing and starting the flipper in the same step means the loader first appears
                // already animating.
                vfLoader.setVisibility(View.VISIBLE);
                vfLoader.startFlipping();
            }
            else
            {
                return false;
            }
            return true;
        }
    });

    /**
     * Creates new fragment for AnimatedLoader.
     *
     * @param mode Mode for the loader
     * @return new instance of {@link AnimatedLoaderFragment}
     */
    public static AnimatedLoaderFragment newInstance(Mode mode)
    {
        AnimatedLoaderFragment fragment = new AnimatedLoaderFragment();
        Bundle bundle = new Bundle();
        // The Mode enum is Serializable, so it can live in the arguments bundle and be restored
        // when the fragment is recreated.
        bundle.putSerializable(KEY_MODE, mode);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Uses the activity's inflater with no parent, so the fragment must already be attached to
        // an activity here.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.viewflipper_animated_loader, null, false);

        initViews(rootView);
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must have been set, as newInstance does, or this call fails; a null mode skips
        // image setup and leaves whatever images the layout defines.
        Mode mode = (Mode) getArguments().get(KEY_MODE);
        if (mode != null)
        {
            // FLIGHT has no case of its own and takes the default order flight, hotel, inspire.
            switch (mode)
            {
                case INSPIRE:
                    ivStartImage.setImageResource(R.drawable.ic_loader_inspire);
                    ivMiddleImage.setImageResource(R.drawable.ic_loader_flight);
                    ivEndImage.setImageResource(R.drawable.ic_loader_hotel);
                    break;
                case HOTEL:
                    // Under this package name the end image repeats the hotel image instead of
                    // showing the flight one.
                    if ("com.jalrono.train.ixitrain".equals(getActivity().getPackageName()))
                    {
                        ivStartImage.setImageResource(R.drawable.ic_loader_hotel);
                        ivMiddleImage.setImageResource(R.drawable.ic_loader_inspire);
                        ivEndImage.setImageResource(R.drawable.ic_loader_hotel);
                    }
                    else
                    {
                        ivStartImage.setImageResource(R.drawable.ic_loader_hotel);
                        ivMiddleImage.setImageResource(R.drawable.ic_loader_inspire);
                        ivEndImage.setImageResource(R.drawable.ic_loader_flight);
                    }
                    break;
                default:
                    ivStartImage.setImageResource(R.drawable.ic_loader_flight);
                    ivMiddleImage.setImageResource(R.drawable.ic_loader_hotel);
                    ivEndImage.setImageResource(R.drawable.ic_loader_inspire);
                    break;
            }
        }

        // Posted even when mode is null, so the flipper still starts with the layout's own images.
        handler.sendEmptyMessageDelayed(WHAT_MESSAGE_DELAY, 500);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView()
    {
        // Runs before super so that a pending start cannot fire against the views being torn down.
        handler.removeMessages(WHAT_MESSAGE_DELAY);
        super.onDestroyView();
    }

    /**
     * Initialize views
     * @param parent root view of the loader
     */
    private void initViews(View parent)
    {
        // Each id must exist in viewflipper_animated_loader, otherwise the field is null and later
        // image or flipper calls fail.
        vfLoader = (ViewFlipper) parent.findViewById(R.id.vf_loader);
        ivStartImage = (ImageView) parent.findViewById(R.id.iv_start_image);
        ivMiddleImage = (ImageView) parent.findViewById(R.id.iv_middle_image);
        ivEndImage = (ImageView) parent.findViewById(R.id.iv_end_image);
    }
}
