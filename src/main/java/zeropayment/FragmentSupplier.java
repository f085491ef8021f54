package zeropayment;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

/** Hands on a fragment already made. */
public class FragmentSupplier implements Function0<Fragment> {

    private final Fragment fragment;

    public FragmentSupplier(Fragment fragment, int id) {
        this.fragment = fragment;
    }

    @Override
    public Fragment invoke() {
        return fragment;
    }
}
