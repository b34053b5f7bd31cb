/*
 * Static helpers for the entry-flow tests. They reach the Robolectric application, drive a new
 * user from SplashScreen to the store list, search a window's visible views for an exact text,
 * peek at the next started activity and put one row into the cart database. stores() returns only
 * once the store list has rows or the no-store panel is shown, so callers can assert right away.
 */
package com.meldaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldaro.beanclass.ChildProductList;
import com.meldaro.helper.Databasehelper;
import com.meldaro.shopproductlist.NavigationActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Short helpers of the entry tests (sign-up, postcode, side menu, store list, account, offers). */
final class EntryScreens {
    /**
     * Private so the class is never instantiated; every helper is static.
     */
    private EntryScreens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh user with this postcode, from SplashScreen to the store list once its answer arrived. */
    static NavigationActivity stores(String postcode) throws Exception {
        StandIn.signIn(app(), postcode);
        final NavigationActivity nav = StandIn.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        // Either outcome ends the wait, so a postcode with no stores does not wait for rows that
        // never come.
        StandIn.await(() -> list(nav).getChildCount() > 0 || StandIn.shown(nav, R.id.rl_no_store));
        return nav;
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.store_list);
    }

    /** The shown view whose text is this, else null. */
    static View text(View root, String text) {
        // GONE and INVISIBLE views both end the search, and so does everything beneath them.
        // Because the walk starts at the root, a text under a hidden ancestor is never found.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact and case-sensitive on the whole text, so "Olive Oil" does not match
        // "Olive Oil 1l".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test in the condition gives plain views zero iterations. The search is
        // depth-first, so the first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View text(Activity a, String text) {
        // Searching from the decor view covers the whole window, not only the content view.
        return text(a.getWindow().getDecorView(), text);
    }

    static Intent started(Activity a) {
        // Peeking leaves the intent in place for later checks and yields null when nothing was
        // started, as PostalCodeTest relies on.
        return shadowOf(a).peekNextStartedActivity();
    }

    static Databasehelper cart() {
        // Each call builds a new Databasehelper on the application context.
        return new Databasehelper(app());
    }

    static void addToCart(String storeId, String storeName, String postal) {
        // The first constructor argument is "p" followed by the store id, for example "p7" for
        // store "7".
        cart().addProduct(new ChildProductList("p" + storeId, "c", "Item", "", "1.00", "", "kg", "", "1", "", "", 1,
                "true", "5", "s"), storeId, "Cat", storeName, postal);
    }
}
