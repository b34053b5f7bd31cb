/*
 * Runs the cart database helper under Robolectric on the application context. It checks where each
 * stored value sits in a row, the add, update, delete and clear rules, and that the helper keeps
 * working after closeDataBase. Before every test, open() builds a new helper and calls
 * createDatabase and then openDatabase.
 */
package com.meldaro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.meldaro.beanclass.ChildProductList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabasehelperTest {

    private Databasehelper db;

    @Before
    public void open() throws Exception {
        db = new Databasehelper(RuntimeEnvironment.getApplication());
        db.createDatabase();
        db.openDatabase();
    }

    /**
     * Every text field comes from id, so a row can be matched by value. For example, id 7 gives
     * code c7, name Name 7 and image img7, and the other fixed values are the same for every
     * product.
     */
    private static ChildProductList product(String id, int qty) {
        return new ChildProductList(id, "c" + id, "Name " + id, "Desc " + id, "2.50", "img" + id, "kg", "Title " + id,
                "0.5", "", "", qty, "false", "12", "");
    }

    @Test
    public void rowHoldsEachValueAtTheIndexTheScreensRead() {
        assertTrue(db.addProduct(product("7", 2), "S1", "Fruit", "Shop One", "[\"AB1\"]"));
        Cursor c = db.getProductStoreByid("7");
        assertTrue(c.moveToFirst());
        // The expected order is product id, store id, the product fields, quantity at 9, store
        // name at 13 and the last addProduct argument at 15. The "true" at 11 comes from none of
        // the arguments, and the empty-string arguments do not appear.
        String[] expected = {"7", "S1", "c7", "Name 7", "Desc 7", "2.50", "img7", "kg", "Title 7", "2", "0.5",
                "true", "Fruit", "Shop One", "12", "[\"AB1\"]"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("column " + i, expected[i], c.getString(i));
        }
        // The per-index loop alone would miss an extra column, so the count is checked after it.
        assertEquals(expected.length, c.getColumnCount());
    }

    @Test
    public void addUpdateDeleteAndClearFollowTheCartRules() {
        assertTrue(db.addProduct(product("1", 1), "S1", "Fruit", "Shop One", "p"));
        assertTrue(db.addProduct(product("2", 1), "S1", "Veg", "Shop One", "p"));
        assertTrue(db.addProduct(product("3", 4), "S2", "Veg", "Shop Two", "q"));
        // A second add for an existing product id returns false, even with another quantity.
        // Changes go through updateproduct, which keeps the row count at one.
        assertFalse("one row per product", db.addProduct(product("1", 9), "S1", "Fruit", "Shop One", "p"));

        db.updateproduct(product("1", 5), "S1", "Fruit", "Shop One", "p");
        Cursor one = db.getProductStoreByid("1");
        assertEquals(1, one.getCount());
        one.moveToFirst();
        assertEquals(5, Integer.parseInt(one.getString(9)));

        // Store lookups match rows by store id: S1 holds products 1 and 2, S2 holds only 3, and an
        // unknown id gives an empty cursor rather than null.
        assertEquals(2, db.getStoreByid("S1").getCount());
        Cursor s2 = db.getStoreByid("S2");
        assertTrue(s2.moveToFirst());
        assertEquals("3", s2.getString(0));
        assertEquals(0, db.getStoreByid("S9").getCount());

        db.deleteProductByid("2");
        assertEquals(0, db.getProductStoreByid("2").getCount());
        Cursor all = db.getAllProducts();
        assertEquals(2, all.getCount());
        assertTrue(all.moveToLast());
        // Rows come back in the order they were added, so after 2 is deleted the last row is
        // product 3, with its store name in column 13.
        assertEquals("last row added is read last", "Shop Two", all.getString(13));

        db.clear_ProductTable();
        assertEquals(0, db.getAllProducts().getCount());
    }

    @Test
    public void keepsWorkingAfterCloseDataBase() throws Exception {
        db.addProduct(product("1", 1), "S1", "Fruit", "Shop One", "p");
        Cursor before = db.getProductStoreByid("1");
        // A cursor fetched before the close stays readable after it. Later calls work without a
        // new openDatabase.
        db.closeDataBase();
        assertTrue(before.moveToFirst());
        assertEquals("1", before.getString(9));

        db.addProduct(product("2", 3), "S1", "Fruit", "Shop One", "p");
        db.closeDataBase();
        assertEquals(2, db.getStoreByid("S1").getCount());
        // A second helper on the same context sees both rows, so the cart is not held inside one
        // helper instance.
        Databasehelper other = new Databasehelper(RuntimeEnvironment.getApplication());
        other.createDatabase();
        other.openDatabase();
        assertEquals("another helper sees the same cart", 2, other.getAllProducts().getCount());
    }
}
