package dialogbuttons;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

/** "Go back" in the dialog of a failed rebook: the payment screen closes. */
public class GoBackClickListener implements View.OnClickListener {

    private final Dialog dialog;
    private final Fragment fragment;

    public GoBackClickListener(Dialog dialog, Fragment fragment, int id) {
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        fragment.requireActivity().finish();
    }
}
