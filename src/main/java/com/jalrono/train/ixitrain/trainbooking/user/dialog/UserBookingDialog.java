package com.jalrono.train.ixitrain.trainbooking.user.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.util.TrainSessionUtils;

/**
 * Asks for the user's railway account id before the first booking; the id is kept for the next
 * ones and handed to the callbacks.
 */
public class UserBookingDialog extends DialogFragment {

    public static final String TAG = UserBookingDialog.class.getSimpleName();

    private UserBookingCallbacks callbacks;

    public static UserBookingDialog getInstance() {
        return new UserBookingDialog();
    }

    public static UserBookingDialog newInstance() {
        return getInstance();
    }

    public void setCallbacks(UserBookingCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText userIdInput = new EditText(requireContext());
        userIdInput.setId(R.id.et_user_id);
        userIdInput.setHint(R.string.irctc_user_id_hint);
        userIdInput.setInputType(InputType.TYPE_CLASS_TEXT);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.irctc_user_id_title)
                .setView(userIdInput)
                .setPositiveButton(R.string.continue_booking, (dialog, which) -> {
                    String userId = userIdInput.getText().toString().trim();
                    if (StringUtils.isEmpty(userId)) {
                        if (callbacks != null) {
                            callbacks.onError(getString(R.string.irctc_user_id_required));
                        }
                        return;
                    }
                    TrainSessionUtils.saveUserId(requireContext(), userId);
                    if (callbacks != null) {
                        callbacks.onConfirmed(userId);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public interface UserBookingCallbacks {

        void onConfirmed(String userCode);

        void onError(String message);
    }
}
