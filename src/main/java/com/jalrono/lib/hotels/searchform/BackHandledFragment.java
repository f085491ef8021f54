package com.jalrono.lib.hotels.searchform;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A fragment that gets the first say on back presses: once started it registers with its
 * activity, which asks it before handling the press itself.
 */
public abstract class BackHandledFragment extends Fragment {

    public interface BackHandlerInterface {
        void setSelectedFragment(BackHandledFragment backHandledFragment);
    }

    protected BackHandlerInterface backHandlerInterface;

    public abstract String getTagText();

    /** @return true when the press was consumed */
    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof BackHandlerInterface)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        }
        backHandlerInterface = (BackHandlerInterface) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        backHandlerInterface.setSelectedFragment(this);
    }
}
