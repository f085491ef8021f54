/*
 * Shows a small flight card inside another screen: the layout is inflated in onCreateView, its
 * child views are looked up once in onViewCreated, and the host later pushes text in through
 * bindData. Tapping anywhere on the card's root view asks the FlightSdk singleton to start a new
 * search hosted by FlightsSdkActivity. bindData depends on the views already being bound, so it
 * must be called only after onViewCreated has run; before that, subtitleView is null.
 */
package com.jalrono.train.ixitrain.flights;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.OtherTravelModeWidgetData;

public class FlightWidgetFragment extends Fragment {
    public static final String TAG = FlightWidgetFragment.class.getSimpleName();
    public static final String CLASS_NAME = FlightWidgetFragment.class.getCanonicalName();

    private TextView titleView;
    private TextView subtitleView;
    private Button detailButton;
    private Button bookButton;
    private ImageView flightImage;

    /**
     * Creates the fragment with an empty arguments Bundle; no values are passed in.
     */
    public static FlightWidgetFragment newInstance() {
        FlightWidgetFragment flightWidgetFragment = new FlightWidgetFragment();
        Bundle args = new Bundle();
        flightWidgetFragment.setArguments(args);
        return flightWidgetFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_flight_widget, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Fills the title and subtitle from the widget data. The guard returns without touching any
     * view when the fragment has no activity, is being removed, is detached, or its activity is
     * finishing, so late calls don't update a closed screen.
     */
    public void bindData(OtherTravelModeWidgetData data) {

        if (getActivity() == null || isRemoving() || isDetached() || getActivity().isFinishing()) {
            return;
        }
        // Null data hides only the subtitle; the title keeps whatever text it had.
        if (data == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            titleView.setText(data.getTitle());
            subtitleView.setText(data.getSubtitle());
        }
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        detailButton = (Button) view.findViewById(R.id.btn_detail);
        bookButton = (Button) view.findViewById(R.id.btn_book);
        flightImage = (ImageView) view.findViewById(R.id.iv_flight);
        // The listener sits on the root view, not on the detail or book buttons, and getActivity
        // is read at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlightSdk.getInstance()
                        .startNewSearch(getActivity(), FlightsSdkActivity.class);
            }
        });
    }
}
