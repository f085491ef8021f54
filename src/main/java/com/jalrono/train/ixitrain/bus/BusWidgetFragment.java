package com.jalrono.train.ixitrain.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.OtherTravelModeWidgetData;

/**
 * The bus card among the home's other travel modes: the offer's title and subtitle; a tap opens the bus
 * search.
 */
public class BusWidgetFragment extends Fragment {

    public static final String FRAGMENT_TAG = BusWidgetFragment.class.getCanonicalName();

    private TextView titleView;
    private TextView subtitleView;

    public static BusWidgetFragment newInstance() {
        return new BusWidgetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_widget, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClassName(getActivity(), "com.jalrono.train.ixitrain.bus.BusSearchFormActivity"));
            }
        });
        return view;
    }

    public void bindData(OtherTravelModeWidgetData data) {
        if (getActivity() == null || isRemoving() || isDetached() || titleView == null) {
            return;
        }
        titleView.setText(data.getTitle());
        subtitleView.setText(data.getSubtitle());
    }
}
