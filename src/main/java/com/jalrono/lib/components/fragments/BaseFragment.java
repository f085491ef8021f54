package com.jalrono.lib.components.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's support-library fragments.
 */
public class BaseFragment extends Fragment {
}
