/*
 * Builds its view tree once: a panel with a scrolling vertical item list fills the frame, and
 * attachToActivity stacks the activity's own content above it, so attachToActivity must run before
 * openMenu or closeMenu. Opening and closing change only the content's scale and translation and
 * the panel's visibility, and opened makes the listener fire once per real change.
 * dispatchTouchEvent uses opened and swallowing to turn a tap on the shrunken content into a
 * close.
 */
package com.meldaro.residemenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A side menu behind the activity's content. attachToActivity moves the window's content into
 * this view, above a menu panel on the left; opening the menu shrinks the content toward the
 * right so the panel shows. There is only the left menu and no swipe gesture: the menu opens by
 * openMenu and closes by closeMenu or by a tap on the shrunken content.
 */
public class ResideMenu extends FrameLayout {

    /** Share of the width the open menu takes; the shrunken content starts at its edge. */
    private static final float MENU_SHARE = 0.65f;

    /**
     * Told once when the menu goes from closed to open, and once when it goes from open to closed;
     * repeated calls do not notify again.
     */
    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final LinearLayout panel;
    private final LinearLayout menuList;
    private View content;
    private OnMenuListener menuListener;
    /**
     * 0.5 draws the content at half size unless setScaleValue is called.
     */
    private float scaleValue = 0.5f;
    private boolean opened;
    /**
     * True from a DOWN that closed the menu until that gesture's UP or CANCEL.
     */
    private boolean swallowing;

    public ResideMenu(Context context) {
        super(context);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setWeightSum(1f);
        // INVISIBLE keeps the panel measured and laid out while hidden, so opening needs no new
        // layout pass.
        panel.setVisibility(INVISIBLE);
        menuList = new LinearLayout(context);
        menuList.setOrientation(LinearLayout.VERTICAL);
        menuList.setGravity(Gravity.CENTER_VERTICAL);
        ScrollView menuScroll = new ScrollView(context);
        menuScroll.setFillViewport(true);
        menuScroll.addView(menuList, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A weight of 0.65 out of a sum of 1 gives the list 65% of the width; the rest of the row
        // stays empty for the shrunken content.
        panel.addView(menuScroll, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, MENU_SHARE));
        // The panel is added first, so the content added later is drawn on top of it and hides it.
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The drawable behind the menu items.
     */
    public void setBackground(int drawableRes) {
        panel.setBackgroundResource(drawableRes);
    }

    /**
     * Puts the activity's content view inside this menu and this menu into the window.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Child 0 of the decor view is the window's content root; it is removed first because a
        // view can have only one parent.
        content = decor.getChildAt(0);
        decor.removeView(content);
        // The content must hide the menu while closed, so it gets the window background.
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackground(a.getDrawable(0));
            a.recycle();
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 0 puts this menu where the content root used to be.
        decor.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Scale of the content while the menu is open, 1 being full size.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /**
     * Items are listed top to bottom in the order added. Only the left menu exists, so the
     * direction is not used.
     */
    public void addMenuItem(ResideMenuItem item, int direction) {
        menuList.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Nothing to disable: the menu has no swipe gesture.
     */
    public void setSwipeDirectionDisable(int direction) {
    }

    /**
     * Nothing to clear: with no swipe gesture no view needs to be ignored.
     */
    public void clearIgnoredViewList() {
    }

    /**
     * Opens the left menu; the direction is not used.
     */
    public void openMenu(int direction) {
        panel.setVisibility(VISIBLE);
        // For width 1000 and scale 0.5, the scaled content spans 500 to 1000; the translation of
        // 650 - 500 = 150 moves its left edge to 650, the panel's edge.
        int width = getWidth();
        // With the pivot at the right edge and the vertical middle, scaling pulls the content
        // toward the right and keeps it centred vertically.
        content.setPivotX(width);
        content.setPivotY(getHeight() / 2f);
        content.setScaleX(scaleValue);
        content.setScaleY(scaleValue);
        // The scaled content's left edge lands where the menu ends.
        content.setTranslationX(width * MENU_SHARE - width * (1 - scaleValue));
        // The transform is reapplied on every call, but the listener hears only the first.
        if (!opened) {
            opened = true;
            if (menuListener != null) {
                menuListener.openMenu();
            }
        }
    }

    public void closeMenu() {
        content.setScaleX(1f);
        content.setScaleY(1f);
        content.setTranslationX(0f);
        panel.setVisibility(INVISIBLE);
        if (opened) {
            opened = false;
            if (menuListener != null) {
                menuListener.closeMenu();
            }
        }
    }

    /**
     * Passes touches on to the menu and the content. While the menu is open, a touch right of it
     * only closes the menu.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // For width 1000, a DOWN at x 650 or more lands on the shrunken content and closes the
            // menu.
            swallowing = opened && ev.getX() >= getWidth() * MENU_SHARE;
            if (swallowing) {
                closeMenu();
            }
        }
        if (swallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            // The rest of that gesture is consumed, so the content underneath never gets a stray
            // tap or scroll.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
