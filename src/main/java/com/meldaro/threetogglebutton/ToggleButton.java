/*
 * Keeps one int value for a LinearLayout-based switch and lets a subclass draw it through
 * showValue. User changes are reported to a single optional listener.
 */
package com.meldaro.threetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the multi-state switches: holds the current value and tells the listener when the user
 * changes it.
 */
public abstract class ToggleButton extends LinearLayout {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private OnValueChangedListener listener;
    private int value;

    public ToggleButton(Context context, AttributeSet attrs, int initialValue) {
        super(context, attrs);
        // Stored without calling showValue, because the subclass's views do not exist yet during
        // this constructor.
        value = initialValue;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    protected int getValue() {
        return value;
    }

    /**
     * Called on a user's choice; the listener hears only real changes.
     */
    protected void changeValue(int value) {
        // Tapping the value that is already chosen neither repaints nor notifies.
        if (value == this.value) {
            return;
        }
        this.value = value;
        // The repaint happens before the listener runs, so a listener that reads the screen sees
        // the new state.
        showValue(value);
        if (listener != null) {
            listener.onValueChanged(value);
        }
    }

    protected abstract void showValue(int value);
}
