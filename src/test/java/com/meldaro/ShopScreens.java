/*
 * Shared base for the catalogue tests, which all run as one signed-in user against one store.
 * openStore signs in only while token is still null, then opens the store list and the deli's
 * catalogue and keeps the list activity in nav. The view helpers search the window's tree
 * depth-first by exact text, type or content description, and card, strip, rowOf and cellOf climb
 * parents from a found view. plus, minus and click idle the main looper after each tap so that
 * posted work finishes before the assertions. cartRow and order bypass the UI and read the
 * database or call the server directly.
 */
package com.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.meldaro.StandIn.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldaro.helper.Databasehelper;
import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.ProductParent;
import com.meldaro.viewbadger.BadgeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the catalogue tests share: the deli (store 4 of the stand-in) opened from the store list, and views by their text. */
abstract class ShopScreens {
    static final String STORE = "Hillside Deli";
    /**
     * The postcode list exactly as a cart row stores it for the deli.
     */
    static final String POSTAL = "[\"W1A1AA\",\"W1A2BB\"]";
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Null until signIn runs; openStore checks it so that a test which already signed in doesn't
     * create a second user.
     */
    String token;
    /**
     * Kept in a field so that the await lambda can read it after assignment.
     */
    NavigationActivity nav;

    /** A new user at the deli's postcode (unless one signed in already) picks the deli in the store list. */
    ProductParent openStore() throws Exception {
        if (token == null) {
            signIn();
        }
        nav = Robolectric.buildActivity(NavigationActivity.class, new Intent().putExtra("from", "Home")).setup().get();
        StandIn.await(() -> text(nav, STORE) != null);
        // The list row is clicked without idling, because the next activity is taken from the
        // intent queue rather than run.
        rowOf(text(nav, STORE)).performClick();
        final ProductParent shop = StandIn.next(nav);
        // "Olive Oil" appearing marks the deli's catalogue as loaded.
        StandIn.await(() -> text(shop, "Olive Oil") != null);
        return shop;
    }

    void signIn() throws Exception {
        StandIn.start();
        token = StandIn.signIn(app, "W1A 1AA");
    }

    /** Places an order for these deli products through the stand-in, so they show under Recent. */
    void order(String... productIds) throws Exception {
        // A card is saved for the user before the order is posted.
        StandIn.call("POST", "web/index.php/v1/user/add-card", new JSONObject().put("access_token", token)
                .put("card_number", "4242424242424242").put("exp_month", "12").put("exp_year", "2040").put("cvc", "123"));
        JSONArray products = new JSONArray();
        for (String id : productIds) {
            products.put(new JSONObject().put("product_id", id).put("quantity", "1"));
        }
        JSONObject done = StandIn.call("POST", "web/index.php/v1/order", new JSONObject().put("access_token", token)
                .put("store_id", "4").put("products", products).put("shipping_address_1", "1 High St")
                .put("shipping_city", "London").put("shipping_postcode", "W1A 1AA").put("telephone", "0200000000"));
        // The whole reply is the failure message, so a refusal shows its reason.
        assertEquals(done.toString(), "true", done.getString("success"));
    }

    /** The message of the last alert shown, or null. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into the text "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The shown TextView with exactly this text, or null. */
    static TextView text(Activity activity, String text) {
        // Only the activity's own window is searched, so dialogs, which have their own windows,
        // are never matched.
        return text(activity.getWindow().getDecorView(), text);
    }

    static TextView text(View view, String text) {
        // A hidden view cuts off its whole subtree; only views whose own flag is VISIBLE match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Typed text in an EditText never matches, and the comparison is exact and case-sensitive,
        // so "cheese" won't find "Cheese".
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // The search goes depth-first in child order, so of two views with the same text the
            // first one reached is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View described(View view, String description) {
        // Visibility is not checked here, and a null description becomes "null" before comparing.
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = described(((ViewGroup) view).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The product's tile: the nearest parent of its name that holds the + button ("More"). */
    static View card(Activity activity, String product) {
        View view = text(activity, product);
        assertNotNull(product + " is not shown", view);
        // The climb assumes that some ancestor of the name holds a "More" button.
        while (described(view, "More") == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The catalogue's horizontal strip of cards holding this product. */
    static ViewGroup strip(Activity activity, String product) {
        View view = text(activity, product);
        while (view.getId() != R.id.relativelayout_horizontal) {
            view = (View) view.getParent();
        }
        return (ViewGroup) view;
    }

    static void plus(View card) {
        // The button is found by content description, not by id.
        described(card, "More").performClick();
        idle();
    }

    static void minus(View card) {
        described(card, "Less").performClick();
        idle();
    }

    static String count(View card) {
        return ((TextView) card.findViewById(R.id.textview_number)).getText().toString();
    }

    static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** The list row holding this view. */
    static View rowOf(View view) {
        return itemOf(view, ListView.class);
    }

    /** The grid cell holding this view. */
    static View cellOf(View view) {
        return itemOf(view, GridView.class);
    }

    private static View itemOf(View view, Class<? extends AdapterView> list) {
        // The loop stops at the direct child of the list, the item's root view.
        while (!list.isInstance(view.getParent())) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** What the screen's cart badge shows; "" when hidden. */
    static String badge(Activity activity) {
        // ProductParent keeps its badge in a static field; any other screen uses the first
        // BadgeView in its tree.
        BadgeView badge = activity instanceof ProductParent ? ProductParent.badge
                : find(activity.getWindow().getDecorView(), BadgeView.class);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The product's cart row (quantity, category name, store name, postcodes), or null. */
    String[] cartRow(String productId) {
        Cursor c = new Databasehelper(app).getProductStoreByid(productId);
        try {
            // Columns 9, 12, 13 and 15 are quantity, category, store name and postcodes; with no
            // row the result is null, and the finally block closes the cursor either way.
            return c.moveToFirst() ? new String[]{c.getString(9), c.getString(12), c.getString(13), c.getString(15)} : null;
        } finally {
            c.close();
        }
    }

    static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    static String startedClass(Activity activity) {
        // The greedy pattern drops everything up to the last dot, so
        // ".shopproductlist.NavigationActivity" becomes "NavigationActivity".
        return started(activity).getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Leaves child with the system back key and hands its result to parent, as the system does. */
    static void back(Activity child, Activity parent) {
        child.onBackPressed();
        idle();
        assertTrue(child.isFinishing());
        // Robolectric doesn't deliver results by itself, so the child's result code and intent are
        // handed to the parent here.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Lays the screen out at 480x800 so its lists build their rows. */
    static void layout(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // Exact 480x800 specs give the lists a size; an unmeasured ListView or GridView creates no
        // child rows.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        idle();
    }
}
