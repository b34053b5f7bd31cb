/*
 * Keeps the cart in one SQLite table so it survives restarts. Writes take a ChildProductList plus
 * the store and category details it lacks, and flatten them through values(). Every read goes
 * through query(), which fixes the column order and sorts by rowid. Each call opens the connection
 * on demand with getWritableDatabase, so openDatabase and closeDataBase only decide when it is
 * held.
 */
package com.meldaro.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldaro.beanclass.ChildProductList;

import java.io.IOException;

/**
 * The local cart: one row per product. Every query returns the columns in this order, which the
 * screens read by index: 0 product_id, 1 store_id, 2 category_id, 3 name, 4 description, 5 price,
 * 6 image, 7 unit, 8 title, 9 quantity, 10 weight, 11 is_added_cart, 12 category_name,
 * 13 store_name, 14 res_quantity, 15 postal.
 */
public class Databasehelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cart.db";
    private static final String TABLE = "cart";
    /**
     * This order sets the indexes that callers read; adding or moving a column shifts every index
     * after it.
     */
    private static final String[] COLUMNS = {"product_id", "store_id", "category_id", "name", "description",
            "price", "image", "unit", "title", "quantity", "weight", "is_added_cart", "category_name",
            "store_name", "res_quantity", "postal"};

    public Databasehelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // product_id is the primary key, so a product appears at most once and its amount lives in
        // quantity, the only integer column.
        db.execSQL("CREATE TABLE " + TABLE + " (product_id TEXT PRIMARY KEY, store_id TEXT, category_id TEXT, "
                + "name TEXT, description TEXT, price TEXT, image TEXT, unit TEXT, title TEXT, quantity INTEGER, "
                + "weight TEXT, is_added_cart TEXT, category_name TEXT, store_name TEXT, res_quantity TEXT, postal TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the cart table where it does not exist yet.
     */
    public void createDatabase() throws IOException {
        try {
            // The first writable open runs onCreate on a fresh file; a failed open is rethrown as
            // IOException for callers that expect one.
            getWritableDatabase();
        } catch (SQLiteException e) {
            throw new IOException(e);
        }
    }

    public void openDatabase() {
        getWritableDatabase();
    }

    /**
     * Closes the connection; the next call on this helper opens it again.
     */
    public void closeDataBase() {
        close();
    }

    public Cursor getAllProducts() {
        // A null selection and a null argument read every row, oldest first.
        return query(null, null);
    }

    public Cursor getStoreByid(String storeId) {
        // All cart rows whose store_id matches, in insertion order.
        return query("store_id = ?", storeId);
    }

    /**
     * The cart row of one product (at most one row).
     */
    public Cursor getProductStoreByid(String productId) {
        return query("product_id = ?", productId);
    }

    /**
     * @return false when the row could not be written, e.g. the product is already in the cart
     */
    public boolean addProduct(ChildProductList product, String storeId, String categoryName, String storeName,
                              String postal) {
        // The primary key rejects a second row for the same product, and insert then returns -1;
        // use updateproduct to change a row that already exists.
        return getWritableDatabase().insert(TABLE, null, values(product, storeId, categoryName, storeName, postal)) != -1;
    }

    /**
     * Rewrites the product's row with these values, its quantity included.
     */
    public void updateproduct(ChildProductList product, String storeId, String categoryName, String storeName,
                              String postal) {
        // Matches on the product's own id; when no such row exists, nothing is written and no
        // error is raised.
        getWritableDatabase().update(TABLE, values(product, storeId, categoryName, storeName, postal),
                "product_id = ?", new String[]{product.getProduct_id()});
    }

    public void deleteProductByid(String productId) {
        getWritableDatabase().delete(TABLE, "product_id = ?", new String[]{productId});
    }

    public void clear_ProductTable() {
        // Deletes every row but keeps the table.
        getWritableDatabase().delete(TABLE, null, null);
    }

    private Cursor query(String selection, String arg) {
        Cursor cursor = getWritableDatabase().query(TABLE, COLUMNS, selection,
                arg == null ? null : new String[]{arg}, null, null, "rowid");
        // Reads the rows now, so the cursor stays readable if closeDataBase() runs before the
        // caller is done with it.
        cursor.getCount();
        return cursor;
    }

    private static ContentValues values(ChildProductList p, String storeId, String categoryName, String storeName,
                                        String postal) {
        ContentValues v = new ContentValues();
        v.put("product_id", p.getProduct_id());
        v.put("store_id", storeId);
        v.put("category_id", p.getChild_category_id());
        v.put("name", p.getChild_name());
        v.put("description", p.getDescription());
        v.put("price", p.getPrice());
        v.put("image", p.getImage());
        v.put("unit", p.getUnit());
        v.put("title", p.getTitle());
        v.put("quantity", p.getQuantity());
        v.put("weight", p.getWeight());
        // Every written row is flagged "true"; removing a product deletes its row instead of
        // clearing the flag.
        v.put("is_added_cart", "true");
        v.put("category_name", categoryName);
        v.put("store_name", storeName);
        v.put("res_quantity", p.getRes_quantity());
        v.put("postal", postal);
        return v;
    }
}
