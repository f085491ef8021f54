package com.jalrono.train.ixitrain.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalrono.train.ixitrain.R;

import java.io.Serializable;

/** A sheet with a title, a message and two buttons. */
public class GenericPositiveNegativeButtonBottomsheet extends BottomSheetDialogFragment {

    public static final String TAG = GenericPositiveNegativeButtonBottomsheet.class.getCanonicalName();
    public static final Factory FACTORY = new Factory();

    /** Told which button was pressed. */
    public interface Listener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public static class BottomSheetArgument implements Serializable {
        public final String title;
        public final String message;
        public final String negativeText;
        public final String positiveText;

        public BottomSheetArgument(String title, String message, String negativeText, String positiveText) {
            this.title = title;
            this.message = message;
            this.negativeText = negativeText;
            this.positiveText = positiveText;
        }
    }

    public static final class Factory {
        public GenericPositiveNegativeButtonBottomsheet newInstance(BottomSheetArgument argument) {
            GenericPositiveNegativeButtonBottomsheet sheet = new GenericPositiveNegativeButtonBottomsheet();
            Bundle args = new Bundle();
            args.putSerializable("KEY_ARGUMENT", argument);
            sheet.setArguments(args);
            return sheet;
        }
    }

    public Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.train_dialog_generic, container, false);
        BottomSheetArgument argument = (BottomSheetArgument) requireArguments().getSerializable("KEY_ARGUMENT");
        ((TextView) view.findViewById(R.id.tv_title)).setText(argument.title);
        ((TextView) view.findViewById(R.id.tv_subtitle)).setText(argument.message);
        Button positive = view.findViewById(R.id.btn_positive);
        positive.setText(argument.positiveText);
        positive.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPositiveClick();
            }
        });
        Button negative = view.findViewById(R.id.btn_negative);
        negative.setVisibility(View.VISIBLE);
        negative.setText(argument.negativeText);
        negative.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNegativeClick();
            }
        });
        return view;
    }
}
