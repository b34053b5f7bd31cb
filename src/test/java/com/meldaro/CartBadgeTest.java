/*
 * Walks three routes to a product screen: a category header into its grid, the menu through
 * categories and sub-categories, and a search through its matches. It adds one product on each
 * route and hands that screen's result back to the screen below it. After each return the badge is
 * expected to have risen by one. StandIn.next picks up the activity each click started, and
 * StandIn.await polls until that activity's content has loaded.
 */
package com.meldaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.ProductParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The badge and quantities refresh when the user comes back from a screen that changed the cart. */
@RunWith(RobolectricTestRunner.class)
public class CartBadgeTest extends ShopScreens {

    @Test
    public void comingBackFromEachProductScreenRefreshesBadgeAndQuantities() throws Exception {
        ProductParent shop = openStore();
        click((View) text(shop, "Cheese").getParent());
        final Activity grid = StandIn.next(shop);
        // The grid fills after a load, so each poll lays it out again until the Brie card exists.
        StandIn.await(() -> { layout(grid); return text(grid, "Brie") != null; });
        plus(card(grid, "Brie"));
        // The counts are checked only after back has handed the grid's result to the catalogue,
        // because that return is the refresh under test.
        back(grid, shop);
        assertEquals("1", count(card(shop, "Brie")));
        assertEquals("1", badge(shop));

        click(NavigationActivity.item_Choose_Category);
        final ProductParent again = StandIn.next(nav);
        // The new catalogue starts another screen by itself, and waiting for that start lets the
        // next StandIn.next find the category list.
        StandIn.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        final Activity categories = StandIn.next(again);
        StandIn.await(() -> text(categories, "Cheese") != null);
        click(cellOf(text(categories, "Cheese")));
        final Activity subs = StandIn.next(categories);
        StandIn.await(() -> text(subs, "Hard Cheese") != null);
        click(cellOf(text(subs, "Hard Cheese")));
        final Activity products = StandIn.next(subs);
        StandIn.await(() -> text(products, "Parmesan") != null);
        plus(card(products, "Parmesan"));
        back(products, subs);
        // Parmesan is the second product, so the badge reads 2 here, and the category screen must
        // read the same after its own return.
        assertEquals("2", badge(subs));
        back(subs, categories);
        assertEquals("2", badge(categories));

        click(categories.findViewById(R.id.search_icon));
        final Activity search = StandIn.next(categories);
        EditText box = search.findViewById(R.id.edittext_seraches);
        box.setText("cheese");
        // The search runs from the keyboard's search action, so that editor action is fired
        // directly.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.await(() -> { layout(search); return text(search, "Hard Cheese") != null; });
        click((View) text(search, "Hard Cheese").getParent());
        final Activity matches = StandIn.next(search);
        StandIn.await(() -> text(matches, "Gruyere") != null);
        // The category link fills a grid inside the matches activity, so only that grid is awaited
        // before a new screen opens from it.
        click(matches.findViewById(R.id.tv_category));
        final View subGrid = matches.findViewById(R.id.category_gridview);
        StandIn.await(() -> text(subGrid, "Hard Cheese") != null);
        click(cellOf(text(subGrid, "Hard Cheese")));
        final Activity hard = StandIn.next(matches);
        StandIn.await(() -> text(hard, "Gruyere") != null);
        plus(card(hard, "Gruyere"));
        back(hard, matches);
        assertEquals("3", badge(matches));
    }
}
