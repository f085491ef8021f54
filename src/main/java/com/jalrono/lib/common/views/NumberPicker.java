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
                    }
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
