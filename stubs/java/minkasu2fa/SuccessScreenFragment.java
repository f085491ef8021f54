// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): one of its
// screens, which the stand-in never shows.
package minkasu2fa;

import androidx.fragment.app.Fragment;

public class SuccessScreenFragment extends Fragment {
}
