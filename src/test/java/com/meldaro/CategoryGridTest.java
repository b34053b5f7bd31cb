/*
 * Opens the Cheese grid from its header in the catalogue and checks that products share a row with
 * their sub-category. Plus and minus must update the card, the badge and the cart table, and the
 * grid's icons must open search and the cart. Opened offline, the grid is expected to alert and to
 * stay empty after a return from the cart.
 */
package com.meldaro;

import static com.meldaro.StandIn.offline;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.meldaro.shopproductlist.ProductParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category grid (SpecificProductGrid), opened from a category's header in the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CategoryGridTest extends ShopScreens {

    @Test
    public void productsGroupedBySubCategoryWithPlusAndMinus() throws Exception {
        ProductParent shop = openStore();
        click((View) text(shop, "Cheese").getParent());
        final Activity grid = StandIn.next(shop);
        StandIn.await(() -> { layout(grid); return text(grid, "Mozzarella") != null; });
        assertEquals("Cheese", text(grid, "Cheese").getText().toString());
        // Sharing a row is how the test tells that products are grouped under the same
        // sub-category heading.
        assertEquals(rowOf(text(grid, "Mature Cheddar")), rowOf(text(grid, "Manchego")));
        assertEquals(rowOf(text(grid, "Hard Cheese")), rowOf(text(grid, "Gruyere")));
        assertEquals(rowOf(text(grid, "Soft Cheese")), rowOf(text(grid, "Brie")));

        View brie = card(grid, "Brie");
        plus(brie);
        plus(brie);
        minus(brie);
        assertEquals("1", count(brie));
        assertEquals("1", badge(grid));
        // Products added here are stored under their sub-category, Soft Cheese, not under Cheese.
        assertArrayEquals(new String[]{"1", "Soft Cheese", STORE, POSTAL}, cartRow("4105"));
        minus(brie);
        assertEquals("", badge(grid));
        assertNull(cartRow("4105"));

        click(grid.findViewById(R.id.iv_search_icon));
        assertEquals("Searchsbyproduct", startedClass(grid));
        click(grid.findViewById(R.id.imageView_carticont));
        assertEquals("MyCartList", startedClass(grid));
    }

    @Test
    public void startedOfflineItAlertsAndSurvivesTheReturnFromTheCart() throws Exception {
        ProductParent shop = openStore();
        offline(app);
        click((View) text(shop, "Cheese").getParent());
        Activity grid = StandIn.next(shop);
        assertEquals("Please Connect to Internet", alert());
        click(grid.findViewById(R.id.imageView_carticont));
        back(StandIn.next(grid), grid);
        // Nothing was loaded offline, so after the return the badge stays blank and no product
        // appears.
        assertEquals("", badge(grid));
        assertNull(text(grid, "Brie"));
    }
}
