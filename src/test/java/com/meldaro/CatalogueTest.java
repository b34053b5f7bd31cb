/*
 * Opens store 1's catalogue through the ShopScreens helpers. It checks the category strips, plus
 * and minus on a product card against the card count, the badge and the cart table, and the cart
 * and search icons. It also checks the recent tab with and without past orders, and the alerts for
 * a refused token and for a lost connection.
 */
package com.meldaro;

import static com.meldaro.StandIn.offline;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldaro.shopproductlist.ProductParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store catalogue (ProductParent, ProductList): categories, + and -, the badge, the tabs and icons. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends ShopScreens {

    @Test
    public void categoriesPlusMinusBadgeAndIcons() throws Exception {
        ProductParent shop = openStore();
        assertEquals(STORE, ProductParent.textview_productlist_foods.getText().toString());
        ViewGroup cheese = strip(shop, "Mature Cheddar");
        // The Cheese strip shows five product cards and ends with a more tile whose label is
        // visible.
        assertEquals("5 products and a more tile", 6, cheese.getChildCount());
        assertEquals(View.VISIBLE, cheese.getChildAt(5).findViewById(R.id.textview_more).getVisibility());
        assertEquals(2, strip(shop, "Olive Oil").getChildCount());

        View oil = card(shop, "Olive Oil");
        plus(oil);
        plus(oil);
        assertEquals("2", count(oil));
        // Two plus taps make the card count 2 but the badge 1, so the badge counts products, not
        // units; the table row holds quantity, category, store and postcodes.
        assertEquals("1", badge(shop));
        assertArrayEquals(new String[]{"2", "Larder", STORE, POSTAL}, cartRow("4001"));
        minus(oil);
        minus(oil);
        assertEquals("0", count(oil));
        // At zero the badge is blank, not 0, and the table row is gone.
        assertEquals("", badge(shop));
        assertNull(cartRow("4001"));

        click(shop.findViewById(R.id.cart_icon));
        assertEquals("MyCartList", startedClass(shop));
        click(shop.findViewById(R.id.search_icon));
        assertEquals("Searchsbyproduct", startedClass(shop));
    }

    @Test
    public void recentMoreTileOpensTheRecentCategory() throws Exception {
        signIn();
        // Six past orders fill the recent tab, so its Cheese strip again holds five cards and a
        // more tile.
        order("4101", "4102", "4103", "4104", "4105", "4106");
        ProductParent shop = openStore();
        click(ProductParent.txt_resent);
        // The recent tab has loaded once the larder products are gone and Brie is shown.
        StandIn.await(() -> text(shop, "Olive Oil") == null && text(shop, "Brie") != null);
        ViewGroup strip = strip(shop, "Mature Cheddar");
        assertEquals(6, strip.getChildCount());
        click(strip);
        Intent grid = started(shop);
        assertEquals("Cheese", grid.getStringExtra("specific_product_name"));
        assertEquals("41", grid.getStringExtra("mainslists"));
    }

    @Test
    public void recentEmptyTextStaysAfterReturnFromCart() throws Exception {
        ProductParent shop = openStore();
        click(ProductParent.txt_resent);
        StandIn.await(() -> text(shop, "No Recent Purchases") != null);
        click(shop.findViewById(R.id.cart_icon));
        back(StandIn.next(shop), shop);
        assertEquals("No Recent Purchases", ((TextView) shop.findViewById(R.id.tv_center_note)).getText().toString());
    }

    @Test
    public void refusedTokenAndOfflineShowTheirAlerts() throws Exception {
        ProductParent shop = openStore();
        StandIn.prefs(app).edit().putString("access__token", "stale").commit();
        click(ProductParent.txt_resent);
        // The stale token is only noticed when the recent tab loads, so the alert is awaited.
        StandIn.await(() -> "Invalid Access Token.".equals(alert()));
        offline(app);
        click(ProductParent.txt_resent);
        // With no connection the alert is expected at once, with no wait.
        assertEquals("Please Connect to Internet", alert());
    }
}
