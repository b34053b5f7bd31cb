/*
 * Holds a menu button's look as plain settings. The list turns them into a centred TextView each
 * time a row is bound, and uses the width to size the strip.
 */
package com.meldaro.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One button of a row menu: a titled block of the given width in pixels.
 */
public class SwipeMenuItem {

    private Drawable background;
    /**
     * In pixels and zero by default; zero gives the button no room and adds nothing to the row's
     * menu width.
     */
    private int width;
    private String title;
    private int titleColor = Color.WHITE;
    private int titleSize = 15;

    /**
     * The view is built later with the list's own context, so the context is not kept.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Size in sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    int getWidth() {
        return width;
    }

    /**
     * Called once per item on every row bind. The width is not applied here, because the strip's
     * layout params carry it.
     */
    TextView createView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setBackground(background);
        view.setText(title);
        view.setTextColor(titleColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        return view;
    }
}
