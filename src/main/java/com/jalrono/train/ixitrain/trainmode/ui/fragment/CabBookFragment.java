/*
 * Inflates a data-bound card layout and wires its cab-booking button to a click listener.
 * onCreateView stores the binding and returns its root, and onViewCreated then reads that binding,
 * so it relies on the view having been created first.
 */
package com.jalrono.train.ixitrain.trainmode.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.train.ixitrain.R;

import listener.CabBookClickListener;

import databinding.FragmentCabBookCardBinding;

public class CabBookFragment extends BaseFragment {

    public static final String TAG = CabBookFragment.class.getCanonicalName();

    /**
     * Reassigned each time the view is recreated.
     */
    public FragmentCabBookCardBinding binding;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {

        // Passing false leaves attaching the root to the fragment host; attaching here as well
        // would add the view twice.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_cab_book_card, container, false);
        return binding.getRoot();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.btnBookCab.setOnClickListener(new CabBookClickListener(this, 0));
    }
}
