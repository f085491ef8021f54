package com.jalrono.train.ixitrain.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Train;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Filters a train list by class: one check box per class that the trains have; a train stays when
 * it has one of the checked classes (none checked keeps all). Apply hands the list to the
 * activity, which implements FilterChangeListener.
 */
public class TrainFilterFragment extends Fragment {

    public static final String TAG = TrainFilterFragment.class.getSimpleName();

    private List<Train> trains;
    private final List<CheckBox> classBoxes = new ArrayList<CheckBox>();
    private final Set<String> appliedClasses = new LinkedHashSet<String>();

    public interface FilterChangeListener {
        void onFiltersApplied(List<Train> trains, int filtersCount, boolean isSubmitted);
    }

    public static TrainFilterFragment newInstance(List<Train> trains) {
        TrainFilterFragment fragment = new TrainFilterFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_TRAINS", new ArrayList<Train>(trains));
        fragment.setArguments(args);
        fragment.trains = trains;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (trains == null) {
            trains = (List<Train>) getArguments().getSerializable("KEY_TRAINS");
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Set<String> classes = new LinkedHashSet<String>();
        for (Train train : trains) {
            if (train.getFareClasses() != null) {
                classes.addAll(train.getFareClasses());
            }
        }
        classBoxes.clear();
        for (String fareClass : classes) {
            CheckBox box = new CheckBox(getContext());
            box.setText(fareClass);
            box.setChecked(appliedClasses.contains(fareClass));
            box.setTag(fareClass);
            classBoxes.add(box);
            layout.addView(box);
        }
        Button apply = new Button(getContext());
        apply.setText(R.string.apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appliedClasses.clear();
                for (CheckBox box : classBoxes) {
                    if (box.isChecked()) {
                        appliedClasses.add((String) box.getTag());
                    }
                }
                applyFilters(true);
            }
        });
        layout.addView(apply);
        return layout;
    }

    public void resetFilters() {
        appliedClasses.clear();
        onPanelCollapsed();
        applyFilters(false);
    }

    /** Check boxes changed and not applied go back to the applied filters. */
    public void onPanelCollapsed() {
        for (CheckBox box : classBoxes) {
            box.setChecked(appliedClasses.contains(box.getTag()));
        }
    }

    private void applyFilters(boolean isSubmitted) {
        List<Train> filtered = new ArrayList<Train>();
        for (Train train : trains) {
            if (appliedClasses.isEmpty() || (train.getFareClasses() != null && !Collections.disjoint(train.getFareClasses(), appliedClasses))) {
                filtered.add(train);
            }
        }
        ((FilterChangeListener) getActivity()).onFiltersApplied(filtered, appliedClasses.size(), isSubmitted);
    }
}
