/*
 * Styles a TextView as a red oval count label, except where the layout set its own background,
 * text color or gravity. It can also hide itself when the count is zero.
 */
package com.meldaro.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small round label showing a count, such as the number of rows in the cart.
 */
public class BadgeView extends TextView {

    /**
     * Namespace used to look up raw layout attributes, to tell whether the layout set them.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private int count;
    private boolean hideOnNull;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout attributes win; the badge look is only the default.
        if (getBackground() == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#E53935"));
            setBackground(circle);
        }
        // Null attrs, as for a view built in code, takes the defaults.
        if (attrs == null || attrs.getAttributeValue(ANDROID, "textColor") == null) {
            setTextColor(Color.WHITE);
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID, "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
        // Bold is applied in every case and keeps the current typeface's family.
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    /**
     * With true, a count of 0 hides the badge; otherwise "0" is shown.
     */
    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Reapplies the stored count so the visibility follows the new setting at once. Before any
        // count is set, that count is 0.
        setBadgeCount(count);
    }

    public void setBadgeCount(int count) {
        this.count = count;
        setText(String.valueOf(count));
        // Example: with hideOnNull true, a count of 0 gives GONE and 3 gives VISIBLE. Negative
        // counts also stay visible.
        setVisibility(hideOnNull && count == 0 ? GONE : VISIBLE);
    }
}
