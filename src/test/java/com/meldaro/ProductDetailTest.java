/*
 * Uses ShopScreens' helpers to open a store, tap Olive Oil and check each field of the product
 * detail screen. It then changes the count with the minus and plus buttons, checks the cart row
 * for product 4001 and the badge, and returns to the store to see the count carried onto the
 * product's card.
 */
package com.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.meldaro.shopproductlist.ProductParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Product detail (ProductDetail), opened from a product of the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest extends ShopScreens {

    @Test
    public void showsTheProductChangesTheCartAndHandsTheQuantityBack() throws Exception {
        ProductParent shop = openStore();
        click(text(shop, "Olive Oil"));
        Activity detail = StandIn.next(shop);
        assertEquals("Olive Oil", value(detail, R.id.tv_product_value));
        assertEquals("\u0408 4.20", value(detail, R.id.tv_price_value));
        assertEquals("0.50 l", value(detail, R.id.tv_weight_value));
        assertEquals("99", value(detail, R.id.tv_quantity_value));
        assertEquals("Cold-pressed extra virgin olive oil.", value(detail, R.id.tv_description_value));

        // Minus at zero keeps the count at 0 and creates no cart row.
        click(detail.findViewById(R.id.img_sub));
        assertEquals("0", value(detail, R.id.tv_product_count));
        assertNull(cartRow("4001"));
        // Three plus taps and one minus take the count 0, 1, 2, 3, 2. The badge reads 1 while the
        // count is 2.
        click(detail.findViewById(R.id.img_plus));
        click(detail.findViewById(R.id.img_plus));
        click(detail.findViewById(R.id.img_plus));
        click(detail.findViewById(R.id.img_sub));
        assertEquals("2", value(detail, R.id.tv_product_count));
        assertEquals("1", badge(detail));
        assertEquals("2", cartRow("4001")[0]);

        click(detail.findViewById(R.id.imageView_carticons));
        assertEquals("MyCartList", startedClass(detail));
        // After going back, the store's card and badge must reflect the quantity chosen here.
        back(detail, shop);
        assertEquals("2", count(card(shop, "Olive Oil")));
        assertEquals("1", badge(shop));
    }

    private static String value(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
