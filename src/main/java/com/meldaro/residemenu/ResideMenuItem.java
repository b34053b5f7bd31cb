/*
 * Builds each entry in code, with sizes given in dp and converted to pixels for the screen's
 * density.
 */
package com.meldaro.residemenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of the side menu: an icon and a title in a row, with a separator line below. The
 * whole item is the view that receives the click listener.
 */
public class ResideMenuItem extends LinearLayout {

    /**
     * icon and line are drawable resource ids; line is stretched into the 1dp separator.
     */
    public ResideMenuItem(Context context, int icon, String title, int line) {
        super(context);
        setOrientation(VERTICAL);
        // Clickable, so the whole item, icon and title included, receives the press.
        setClickable(true);
        int pad = dp(12);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        // The icon is fixed at 30 by 30 dp, whatever the size of its drawable.
        row.addView(iconView, new LayoutParams(dp(30), dp(30)));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(pad, 0, 0, 0);
        row.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ImageView lineView = new ImageView(context);
        lineView.setImageResource(line);
        // FIT_XY stretches the line image to the full width and the 1dp height.
        lineView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));
    }

    private int dp(int value) {
        // Rounds dp times density: at density 2.625, 12 dp gives 31.5, which rounds to 32 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
