/*
 * Each call gets a new, empty menu from the row, so the creator must add every item each time.
 */
package com.meldaro.swipemenulistview;

/**
 * Fills the menu of one row; the list calls it each time it builds a row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
