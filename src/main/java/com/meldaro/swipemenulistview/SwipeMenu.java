/*
 * Holds one row's menu items. Only this package can create one, and the list reads items directly
 * to lay out the strip.
 */
package com.meldaro.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one row, in the order they are added; that order is the index passed to
 * the menu item listener.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
