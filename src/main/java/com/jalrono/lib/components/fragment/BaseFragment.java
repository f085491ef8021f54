package com.jalrono.lib.components.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the library's fragments (androidx).
 */
public class BaseFragment extends Fragment {
}
