/*
 * Lays out three equal-width text segments for the values 1, 0 and 2, and sends each tap to the
 * base class's changeValue. Whenever the value changes, showValue repaints every segment. The
 * constructor reads optional labels from android:entries, creates the segments, then paints the
 * starting value of 1 itself. After that, the base class calls showValue only on real changes.
 */
package com.meldaro.threetogglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A gray three-position switch: three segments side by side for the values 1 (left), 0 (middle)
 * and 2 (right). It starts at 1, and a tap on a segment moves the switch there. The selected
 * segment is dark with white text, the others light. The layout may label the segments, left to
 * right, with android:entries (a string array); without it they are blank.
 */
public class ThreeStateToggleGray extends ToggleButton {

    /**
     * Segment order from left to right. An index into this array is also an index into segments,
     * so position 1 holds value 0.
     */
    private static final int[] VALUES = {1, 0, 2};
    private final TextView[] segments = new TextView[VALUES.length];

    public ThreeStateToggleGray(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
        setOrientation(HORIZONTAL);
        // Reads only android:entries. getTextArray returns null when the layout sets none, and the
        // label check below handles that.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = a.getTextArray(0);
        a.recycle();
        // 8 dp converted to pixels, e.g. 16 px at density 2. The minimum segment width is four
        // times this.
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < VALUES.length; i++) {
            // Captured once per iteration, so each listener reports its own segment's value.
            final int value = VALUES[i];
            TextView segment = new TextView(context);
            segment.setGravity(Gravity.CENTER);
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            segment.setPadding(pad, pad, pad, pad);
            segment.setMinWidth(4 * pad);
            if (labels != null && i < labels.length) {
                segment.setText(labels[i]);
            }
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeValue(value);
                }
            });
            segments[i] = segment;
            // A width of 0 with weight 1 splits the row into equal thirds.
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Needed because the base constructor only stores the value and never paints it.
        showValue(getValue());
    }

    @Override
    protected void showValue(int value) {
        // Every segment gets a fresh background on each call. So for the values 1, 0 or 2 exactly
        // one segment is dark, and for any other value none is.
        for (int i = 0; i < VALUES.length; i++) {
            boolean selected = VALUES[i] == value;
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor(selected ? "#616161" : "#E0E0E0"));
            shape.setStroke(1, Color.parseColor("#9E9E9E"));
            segments[i].setBackground(shape);
            segments[i].setTextColor(selected ? Color.WHITE : Color.parseColor("#424242"));
            segments[i].setSelected(selected);
        }
    }
}
