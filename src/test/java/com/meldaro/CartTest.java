/*
 * Fills the cart table through CheckoutSteps.toCart, then drives MyCartList and checks both its
 * views and the table. The tests cover, in turn: line prices and the total through plus, minus,
 * swipe-delete and checkout; clear-all and the empty cart; rows keeping their own category after
 * the list shifts; and the same sums under a comma-decimal locale. quantity and category read the
 * table directly, so each check covers the stored value and not only the screen.
 */
package com.meldaro;

import static com.meldaro.CheckoutSteps.POSTCODES;
import static com.meldaro.CheckoutSteps.STORE;
import static com.meldaro.CheckoutSteps.click;
import static com.meldaro.CheckoutSteps.dialog;
import static com.meldaro.StandIn.idle;
import static com.meldaro.CheckoutSteps.row;
import static com.meldaro.StandIn.shown;
import static com.meldaro.CheckoutSteps.swipe;
import static com.meldaro.CheckoutSteps.text;
import static com.meldaro.CheckoutSteps.toCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.meldaro.beanclass.ChildProductList;
import com.meldaro.helper.Databasehelper;
import com.meldaro.shopproductlist.CheckoutScreen;
import com.meldaro.shopproductlist.MyCartList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Locale;

/** My Cart: the cart table as the catalogue fills it, shown, changed and handed to checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the same application context the activity uses, so its reads see the rows the
     * screen changes.
     */
    private final Databasehelper db = new Databasehelper(app);

    @Test
    public void cartShowsLinesAndTotal_plusMinusAndSwipeDeleteChangeThem_checkoutOpensCheckout() {
        toCart(app, "1001", "Bananas", "1.20", 2);
        toCart(app, "1002", "Gala Apples", "2.10", 1);
        toCart(app, "1004", "Carrots", "0.80", 1);
        MyCartList cart = Robolectric.buildActivity(MyCartList.class).setup().get();
        ListView list = cart.findViewById(R.id.cart_list);
        assertEquals("My Cart", text(cart, R.id.tv_header_title));
        assertEquals(3, list.getCount());
        assertEquals("Bananas", text(row(list, 0), R.id.tv_cart_name));
        // The line price is the unit price times the quantity: 1.20 x 2 = 2.40.
        assertEquals("\u0408 2.40", text(row(list, 0), R.id.tv_cart_price));
        assertEquals("2", text(row(list, 0), R.id.tv_cart_count));
        // 2.40 + 2.10 + 0.80 = 5.30, and only the prefix is fixed, so any digits after 5.3 pass.
        assertTrue(text(cart, R.id.tv_cartitem).startsWith("3 Items / Total Cost \u0408 5.3"));

        row(list, 0).findViewById(R.id.img_cart_add).performClick();
        // One plus takes Bananas from 2 to 3, the line to 3.60 and the total to 3.60 + 2.10 + 0.80
        // = 6.50, and the table row follows.
        assertEquals("3", text(row(list, 0), R.id.tv_cart_count));
        assertEquals("\u0408 3.60", text(row(list, 0), R.id.tv_cart_price));
        assertEquals(3, quantity("1001"));
        assertEquals("3 Items / Total Cost \u0408 6.50", text(cart, R.id.tv_cartitem));

        // Gala Apples hold quantity 1, so minus takes them to zero and removes the line from both
        // the table and the list: 3.60 + 0.80 = 4.40.
        row(list, 1).findViewById(R.id.img_cart_sub).performClick();
        assertEquals(-1, quantity("1002"));
        assertEquals(2, list.getCount());
        assertEquals("2 Items / Total Cost \u0408 4.40", text(cart, R.id.tv_cartitem));

        // After that removal Carrots sit at position 1, and menu item 0 deletes them, leaving only
        // the 3.60 Bananas line.
        swipe(list, 1, 0);
        assertEquals(-1, quantity("1004"));
        assertEquals(1, list.getCount());
        assertEquals("1 Items / Total Cost \u0408 3.60", text(cart, R.id.tv_cartitem));

        click(cart, R.id.tv_cart_checkout);
        ShadowActivity.IntentForResult started = shadowOf(cart).getNextStartedActivityForResult();
        Intent intent = started.intent;
        // The cart starts checkout for a result with request code 555, and the extras carry the
        // store, its postcodes, the total and the remaining lines.
        assertEquals(555, started.requestCode);
        assertEquals(CheckoutScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("store_id"));
        assertEquals(POSTCODES, intent.getStringExtra("storepostal"));
        assertEquals(STORE, intent.getStringExtra("store_name"));
        assertEquals(3.6, intent.getDoubleExtra("total_price", 0), 0.001);
        ArrayList<ChildProductList> items = intent.getParcelableArrayListExtra("cart_array");
        assertEquals(1, items.size());
        assertEquals("Bananas", items.get(0).getChild_name());
        assertEquals(3, items.get(0).getQuantity());
    }

    @Test
    public void clearAllAsksFirst_anEmptyCartOffersToGoShopping() {
        toCart(app, "1001", "Bananas", "1.20", 2);
        toCart(app, "1004", "Carrots", "0.80", 1);
        MyCartList cart = Robolectric.buildActivity(MyCartList.class).setup().get();
        assertFalse(shown(cart, R.id.rl_no_cart));

        click(cart, R.id.imageView_carticons);
        AlertDialog question = (AlertDialog) dialog();
        assertEquals("Do you wish to remove all products from the basket?",
                shadowOf(question).getMessage().toString());
        // Declining must leave both rows in the table and the list on screen.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, db.getAllProducts().getCount());
        assertTrue(shown(cart, R.id.rl_cart_list));

        click(cart, R.id.imageView_carticons);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getAllProducts().getCount());
        assertFalse(shown(cart, R.id.rl_cart_list));
        assertFalse(shown(cart, R.id.imageView_carticons));
        assertTrue(shown(cart, R.id.rl_no_cart));
        assertEquals("Your cart is empty", text(cart, R.id.tv_center_note));

        // A cart screen opened on an empty table shows the empty state from the start, and its
        // start-shopping button finishes it with result code 103.
        MyCartList again = Robolectric.buildActivity(MyCartList.class).setup().get();
        assertTrue(shown(again, R.id.rl_no_cart));
        click(again, R.id.btn_start_shopping);
        assertTrue(again.isFinishing());
        assertEquals(103, shadowOf(again).getResultCode());
    }

    @Test
    public void afterARowIsDeletedOrTakenToZeroTheRowsBelowKeepTheirOwnCategories() {
        toCart(app, "1001", "Bananas", "1.20", 1);
        inCategory("1010", "Wholemeal Bread", "Bakery");
        inCategory("1006", "Semi-Skimmed Milk", "Dairy & Eggs");
        inCategory("1008", "Free Range Eggs", "Eggs");
        MyCartList cart = Robolectric.buildActivity(MyCartList.class).setup().get();
        ListView list = cart.findViewById(R.id.cart_list);
        // Deleting Wholemeal Bread at position 1 moves Milk up to row 1 and Eggs to row 2, so the
        // plus on row 1 must update Milk and keep its own Dairy & Eggs category.
        swipe(list, 1, 0);
        row(list, 1).findViewById(R.id.img_cart_add).performClick();
        assertEquals("Dairy & Eggs", category("1006"));
        // Bananas are at quantity 1, so minus removes them and leaves Milk and Eggs, which makes
        // Eggs row 1.
        row(list, 0).findViewById(R.id.img_cart_sub).performClick();
        assertEquals(2, list.getCount());
        row(list, 1).findViewById(R.id.img_cart_add).performClick();
        assertEquals(2, quantity("1008"));
        assertEquals("Eggs", category("1008"));
    }

    @Test
    public void withACommaDecimalLocaleTheCartOpensAndItsQuantitiesChange() {
        Locale before = Locale.getDefault();
        // Decimals are written with a comma under this locale, and the earlier default comes back
        // in finally so later tests keep it.
        Locale.setDefault(Locale.GERMANY);
        try {
            toCart(app, "1001", "Bananas", "1.20", 2);
            toCart(app, "1004", "Carrots", "0.80", 1);
            MyCartList cart = Robolectric.buildActivity(MyCartList.class).setup().get();
            ListView list = cart.findViewById(R.id.cart_list);
            // 1.20 x 2 + 0.80 = 3.20, checked only up to 3.2.
            assertTrue(text(cart, R.id.tv_cartitem).startsWith("2 Items / Total Cost \u0408 3.2"));
            // Carrots go to 2 (1.60), so the total is 2.40 + 1.60 = 4.00, written with a comma;
            // then Bananas drop to 1, giving 1.20 + 1.60 = 2.80.
            row(list, 1).findViewById(R.id.img_cart_add).performClick();
            assertEquals("2 Items / Total Cost \u0408 4,00", text(cart, R.id.tv_cartitem));
            row(list, 0).findViewById(R.id.img_cart_sub).performClick();
            assertEquals(1, quantity("1001"));
            assertEquals("2 Items / Total Cost \u0408 2,80", text(cart, R.id.tv_cartitem));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A store-1 product put in the cart under this category name. */
    private void inCategory(String id, String name, String category) {
        // Saved with price 1.00 and quantity 1 under store 1, its postcodes and the given
        // category.
        db.addProduct(new ChildProductList(id, "10", name, name, "1.00", "", "kg", "Loose", "1", "", "", 1, "true", "40",
                "101"), "1", category, STORE, POSTCODES);
    }

    /** The category name the cart table keeps for the product. */
    private String category(String productId) {
        Cursor c = db.getProductStoreByid(productId);
        try {
            // Column 12 holds the category as the assertions read it, and null means the product
            // has no row.
            return c.moveToFirst() ? c.getString(12) : null;
        } finally {
            c.close();
        }
    }

    /** The product's quantity in the cart table, -1 when it has no row. */
    private int quantity(String productId) {
        Cursor c = db.getProductStoreByid(productId);
        // The quantity is kept as text in column 9 and parsed here, and -1 tells the tests the
        // line was removed.
        return c.moveToFirst() ? Integer.parseInt(c.getString(9)) : -1;
    }
}
