/*
 * Replaces the height spec from the parent so the grid reports the full height of its content.
 */
package com.meldaro.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that sits inside a list row: it takes the full height of all its rows, so the outer list
 * scrolls and the grid itself never does.
 */
public class NonScrollableGridView extends GridView {

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public NonScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec can carry makes GridView measure every row.
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expanded);
    }
}
