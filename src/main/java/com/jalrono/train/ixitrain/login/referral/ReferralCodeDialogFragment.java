/*
 * A dialog that asks for a referral code and looks up the user who owns it. The positive button
 * first rejects blank input. It then attaches the observer to ReferringUserViewModel's live data,
 * starts the fetch and shows a loader. When a Resource arrives, the observer hides the loader. An
 * error is shown on the input layout or as a toast and keeps the dialog open; on success the user
 * goes to the Callback and the dialog closes. The negative button only dismisses.
 */
package com.jalrono.train.ixitrain.login.referral;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrono.lib.common.referral.data.ReferringUser;
import com.jalrono.lib.common.referral.viewmodel.ReferringUserViewModel;
import com.jalrono.lib.components.framework.Resource;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.R;

import kotlin.text.StringsKt;


public final class ReferralCodeDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();

    public static final String TAG = ReferralCodeDialogFragment.class.getSimpleName();

    public static final String TAG2 = ReferralCodeDialogFragment.class.getCanonicalName();

    private EditText etReferralCode;

    private TextInputLayout tilReferralCode;

    /**
     * Handles every Resource the view model emits. It can be replaced through setObserver, but the
     * positive click reads getObserver at click time, so a replacement only applies to observation
     * started after it is set.
     */
    private Observer<Resource<ReferringUser>> observer = new Observer<Resource<ReferringUser>>() {

        @Override
        public final void onChanged(Resource<ReferringUser> it) {
            // The loader is reached through the dialog because this field-held observer has no
            // view reference. If the dialog is already gone, hiding the loader is skipped.
            // Visibility 4 is View.INVISIBLE.
            Dialog dialog = ReferralCodeDialogFragment.this.getDialog();
            if (dialog != null) {
                View loaderContainer = dialog.findViewById(R.id.fl_loader_container);
                if (loaderContainer != null) {
                    loaderContainer.setVisibility(4);
                }
            }
            if (it.isError()) {
                // A ResultException's message goes inline under the field so the user can correct
                // the code. Any other error becomes a long toast, since duration 1 is
                // Toast.LENGTH_LONG. Both paths return early and leave the dialog open for another
                // try.
                if (it.error instanceof ResultException) {
                    tilReferralCode.setError(((ResultException) it.error).getMessage());
                    return;
                } else {
                    Toast.makeText(ReferralCodeDialogFragment.this.getContext(), it.error.getMessage(), 1).show();
                    return;
                }
            }
            // On success with no callback set, the referring user is dropped, but the dialog still
            // dismisses.
            Callback callback = getCallback();
            if (callback != null) {
                ReferringUser result = it.data;
                callback.onReferringUserReceived(result);
            }
            // Allowing state loss avoids an IllegalStateException when the result lands after the
            // host has saved its state.
            dismissAllowingStateLoss();
        }
    };

    private ReferralCodeDialogFragment.Callback callback;

    public interface Callback {
        void onReferringUserReceived(ReferringUser referringUser);
    }

    public static final class Companion {
        private Companion() {
        }

        public final ReferralCodeDialogFragment newInstance() {
            return new ReferralCodeDialogFragment();
        }
    }

    public final ReferralCodeDialogFragment.Callback getCallback() {
        return this.callback;
    }

    public final Observer<Resource<ReferringUser>> getObserver() {
        return this.observer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the custom theme changes the look.
        setStyle(0, R.style.JalronoTrainTheme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup viewGroup, Bundle bundle) {
        // This uses the activity's inflater rather than the one passed in. attachToRoot is false
        // because the fragment system attaches the returned view itself.
        LayoutInflater from = LayoutInflater.from(getActivity());
        return from.inflate(R.layout.dialog_referral_code, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle bundle) {
        super.onViewCreated(rootView, bundle);
        // Both view fields are assigned here before the click listeners that read them can run.
        View referralCodeView = rootView.findViewById(R.id.et_referral_code);
        this.etReferralCode = (EditText) referralCodeView;
        View referralCodeLayoutView = rootView.findViewById(R.id.til_referral_code);
        this.tilReferralCode = (TextInputLayout) referralCodeLayoutView;
        rootView.findViewById(R.id.tv_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ReferralCodeDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        rootView.findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Editable text = ReferralCodeDialogFragment.this.etReferralCode.getText();
                // Blank means empty or whitespace only, so a code of two spaces shows
                // error_refer_code and sends no request.
                if (StringsKt.isBlank(text)) {
                    ReferralCodeDialogFragment.this.tilReferralCode.setError(ReferralCodeDialogFragment.this.getString(R.string.error_refer_code));
                    return;
                }
                // The view model is scoped to this fragment, so repeated clicks reuse one
                // instance. LiveData ignores a second observe call with the same observer and
                // owner.
                ViewModel viewModel = ViewModelProviders.of(ReferralCodeDialogFragment.this).get(ReferringUserViewModel.class);
                ReferringUserViewModel referringUserViewModel = (ReferringUserViewModel) viewModel;
                referringUserViewModel.referringUserLiveData.observe(ReferralCodeDialogFragment.this, ReferralCodeDialogFragment.this.getObserver());
                referringUserViewModel.fetchReferringUser(ReferralCodeDialogFragment.this.etReferralCode.getText().toString());
                View loaderContainer = rootView.findViewById(R.id.fl_loader_container);
                // 0 is View.VISIBLE. The observer sets the loader back to invisible when a result
                // arrives.
                loaderContainer.setVisibility(0);
            }
        });
    }

    public final void setCallback(ReferralCodeDialogFragment.Callback callback) {
        this.callback = callback;
    }

    public final void setObserver(Observer<Resource<ReferringUser>> observer) {
        this.observer = observer;
    }

    /**
     * Static entry point that delegates to Companion, which calls the no-argument constructor.
     */
    public static final ReferralCodeDialogFragment newInstance() {
        return Companion.newInstance();
    }
}
