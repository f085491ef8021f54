package com.jalrono.lib.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of numbers from the minimum to the maximum, one of them selected. Numbers from the
 * "disabled from" value up cannot be picked. Picking another number tells the listener.
 */
public class NumberPicker extends LinearLayout {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(Integer selectedNumber);
    }

    /**
     * Told of each number picked, and of a tap on the label shown after the numbers.
     */
    public interface ValueChangedListener {
        void onValueChanged(Integer newValue);

        void onLabelClicked();
    }

    private ValueChangedListener valueChangedListener;
    private boolean showLabel;
    private int minValue;
    private int maxValue;
    private int disabledFrom = Integer.MAX_VALUE;
    private Integer selected;
    private OnSelectionChangedListener listener;

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        render();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        render();
    }

    public void setDisabledFrom(int disabledFrom) {
        this.disabledFrom = disabledFrom;
        render();
    }

    public void setSelected(int number) {
        this.selected = number;
        render();
    }

    public Integer getSelected() {
        return selected;
    }

    public void setValueChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public void setValueChangedListener(ValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    /** Shows a label after the numbers (for more than the maximum), whose tap the listener is told of. */
    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
        render();
    }

    private void render() {
        removeAllViews();
        for (int number = minValue; number <= maxValue; number++) {
            final int value = number;
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(number));
            cell.setGravity(Gravity.CENTER);
            cell.setMinWidth((int) (40 * getResources().getDisplayMetrics().density));
            cell.setPadding(0, 16, 0, 16);
            cell.setEnabled(number < disabledFrom);
            cell.setSelected(selected != null && number == selected);
            cell.setBackgroundColor(cell.isSelected() ? 0xFF1E88E5 : 0x00000000);
            cell.setTextColor(cell.isSelected() ? 0xFFFFFFFF : cell.isEnabled() ? 0xFF212121 : 0xFFBDBDBD);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isEnabled() && (selected == null || value != selected)) {
                        setSelected(value);
                        if (listener != null) {
                            listener.onSelectionChanged(value);
                        }
                        if (valueChangedListener != null) {
                            valueChangedListener.onValueChanged(value);
                        }
                    }
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (showLabel) {
            TextView label = new TextView(getContext());
            label.setText(maxValue + "+");
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (valueChangedListener != null) {
                        valueChangedListener.onLabelClicked();
                    }
                }
            });
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
