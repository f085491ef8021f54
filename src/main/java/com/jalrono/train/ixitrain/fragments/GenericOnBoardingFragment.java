/*
 * Shows a one-screen onboarding overlay made of a feature icon, an arrow icon and a text.
 * newInstance passes the drawables, positions and text in, and onCreateView reads them back from
 * the fragment arguments when it builds the view. Tapping anywhere on the overlay removes the
 * fragment from the host activity's support fragment manager.
 */
package com.jalrono.train.ixitrain.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;

public class GenericOnBoardingFragment extends Fragment {

    public static final String TAG = GenericOnBoardingFragment.class.getCanonicalName();

    private static final String KEY_FEATURE_ICONE = "KEY_FEATURE_ICONE";
    private static final String KEY_FEATURE_ICON_POSITION_X = "KEY_FEATURE_ICON_POSITION_X";
    private static final String KEY_FEATURE_ICON_POSITION_Y = "KEY_FEATURE_ICON_POSITION_Y";
    private static final String KEY_ARROW_ICON = "KEY_ARROW_ICON";
    private static final String KEY_ARROW_ICON_POSITION_X = "KEY_ARROW_ICON_POSITION_X";

    private static final String KEY_TEXT = "KEY_TEXT";

    private ImageView featureIcon;
    private ImageView arrowIcon;
    private RelativeLayout featureLayout;
    private TextView featureText;

    /**
     * Every value goes into the arguments Bundle rather than into fields, so the values are still
     * there when the system recreates the fragment. Both icon ids must be drawable resource ids,
     * because onCreateView passes them to setImageResource.
     */
    public static GenericOnBoardingFragment newInstance(int featureIconId, int featureIconPostionX,
            int featureIconPostionY, int arrowIconId, int arrowIconPostionX, String text) {
        GenericOnBoardingFragment genericOnBoardingFragment = new GenericOnBoardingFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(KEY_FEATURE_ICONE, featureIconId);
        arguments.putInt(KEY_FEATURE_ICON_POSITION_X, featureIconPostionX);
        arguments.putInt(KEY_FEATURE_ICON_POSITION_Y, featureIconPostionY);
        arguments.putInt(KEY_ARROW_ICON, arrowIconId);
        arguments.putInt(KEY_ARROW_ICON_POSITION_X, arrowIconPostionX);
        arguments.putString(KEY_TEXT, text);

        genericOnBoardingFragment.setArguments(arguments);

        return genericOnBoardingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View genericOnBoardingView = inflater.inflate(R.layout.fragment_generic_on_boarding, null);

        featureLayout = (RelativeLayout) genericOnBoardingView.findViewById(R.id.rl_feature);
        featureIcon = (ImageView) genericOnBoardingView.findViewById(R.id.iv_feature);
        // This requires the fragment to have been created through newInstance, since that is the
        // only code shown that sets the arguments.
        featureIcon.setImageResource(getArguments().getInt(KEY_FEATURE_ICONE));
        // The horizontal offset moves the icon itself, while the vertical offset moves the
        // enclosing feature layout instead. setX and setY take pixel positions, so the stored ints
        // are used as pixels.
        featureIcon.setX(getArguments().getInt(KEY_FEATURE_ICON_POSITION_X));
        featureLayout.setY(getArguments().getInt(KEY_FEATURE_ICON_POSITION_Y));

        arrowIcon = (ImageView) genericOnBoardingView.findViewById(R.id.iv_arrow);
        arrowIcon.setImageResource(getArguments().getInt(KEY_ARROW_ICON));
        // The arrow gets only a horizontal position; its vertical placement comes from the layout.
        arrowIcon.setX(getArguments().getInt(KEY_ARROW_ICON_POSITION_X));

        featureText = (TextView) genericOnBoardingView.findViewById(R.id.tv_feature);
        featureText.setText(getArguments().getString(KEY_TEXT));

        // The listener sits on the root view, which makes the whole overlay a dismiss target. The
        // remove transaction is committed through the activity's fragment manager and runs
        // asynchronously.
        genericOnBoardingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(GenericOnBoardingFragment.this).commit();
            }
        });

        return genericOnBoardingView;
    }
}
