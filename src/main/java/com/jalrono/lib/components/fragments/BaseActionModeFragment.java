package com.jalrono.lib.components.fragments;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A full-screen picker fragment shown under an action mode: the mode's title comes from the
 * argument "KEY_ACTION_MODE_TITLE", and finishing the mode (done or back) closes the fragment.
 */
public class BaseActionModeFragment extends BaseFragment implements ActionMode.Callback {

    private ActionMode actionMode;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionMode = getActivity().startActionMode(this);
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (getArguments() != null) {
            mode.setTitle(getArguments().getString("KEY_ACTION_MODE_TITLE"));
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        boolean closedByUser = actionMode != null;
        actionMode = null;
        if (closedByUser && isAdded() && !isRemoving()) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        if (actionMode != null) {
            ActionMode mode = actionMode;
            actionMode = null;
            mode.finish();
        }
        super.onDestroyView();
    }
}
