/*
 * Shows a loader animation layout whose images are tinted with the theme accent color. A caller
 * creates it through newInstance, which stores the mode in the arguments. onCreateView inflates
 * and binds the image views, then onViewCreated picks the drawables for that mode. The outline
 * circle is tinted during binding, while the start and middle images are set and tinted only once
 * a mode is known.
 */
package com.jalrono.sdk.flight.ui.common;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrono.sdk.flight.ui.FlightResources;

public class AnimatedLoaderFragment extends Fragment {
    public static final String TAG = AnimatedLoaderFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = AnimatedLoaderFragment.class.getCanonicalName();

    private AppCompatImageView startImage, middleImage, outlineCircle;
    private static final String KEY_MODE = "KEY_MODE";

    public enum Mode {
        FLIGHT
    }

    /**
     * The mode travels in the arguments bundle, so it survives fragment recreation. A fragment
     * built without this factory has no arguments, and onViewCreated would fail when reading them.
     */
    public static AnimatedLoaderFragment newInstance(Mode mode) {
        AnimatedLoaderFragment fragment = new AnimatedLoaderFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater and no parent, so the inflater and container
        // passed in are not used and no layout params come from the container.
        View view = getActivity().getLayoutInflater().inflate(FlightResources.Layout.ifl_viewflipper_animated_loader, null, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Mode mode = (Mode) getArguments().get(KEY_MODE);
        if (mode != null) {
            switch (mode) {
                case FLIGHT:
                    startImage.setImageResource(FlightResources.Drawable.ifl_ic_loader_flight);
                    middleImage.setImageResource(FlightResources.Drawable.ifl_ic_loader_flight);
                    startImage.setColorFilter(ThemeUtils.getAccentColor(getActivity()));
                    middleImage.setColorFilter(ThemeUtils.getAccentColor(getActivity()));
                    break;
            }
        }
    }

    private void bindViews(View v) {
        startImage = (AppCompatImageView) v.findViewById(FlightResources.Id.iv_start_image);
        middleImage = (AppCompatImageView) v.findViewById(FlightResources.Id.iv_middle_image);
        outlineCircle = (AppCompatImageView) v.findViewById(FlightResources.Id.iv_outline_circle);
        outlineCircle.setColorFilter(ThemeUtils.getAccentColor(getActivity()));
    }
}
