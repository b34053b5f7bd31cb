/*
 * Shared static helpers for the cart and checkout tests. One group sets up state the way the app
 * leaves it: a signed-in user in the preferences, cart rows in the local table, and cards,
 * addresses and orders created through StandIn.call. The other group drives Robolectric: it opens
 * the activity another one started, hands a result back, clicks and reads views, and makes finger
 * drags for swipe menus and scrolling. Most driving helpers call idle, so posted work has run
 * before the next step reads the screen.
 */
package com.meldaro;

import static com.meldaro.StandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.helper.Databasehelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the cart, checkout, cards, addresses and orders tests share. */
final class CheckoutSteps {
    /** Store 1 of the stand-in and its postcodes as the store list passes them on. */
    static final String STORE = "Green Basket Market", POSTCODES = "[\"EC1A1BB\",\"EC1A2BB\",\"EC1V9HH\",\"N17AA\"]";
    /**
     * Card numbers the tests send to add-card; only their last four digits are read back.
     */
    static final String VISA = "4242424242424242", DINERS = "30569309025904", MASTERCARD = "5555555555554444";

    /** A new user signed in as Signup stores it, who opened store 1's catalogue (as ProductList stores it). */
    static String login(Context c) throws Exception {
        String token = StandIn.signIn(c, "EC1A 1BB");
        // The profile is fetched with the new token and saved as JSON under login_data, next to
        // the store's postcode list under store_postal_code.
        JSONObject user = StandIn.call("GET", "web/index.php/v1/user?access_token=" + token, null).getJSONObject("data");
        StandIn.prefs(c).edit().putString("login_data", new Gson().toJson(user))
                .putString("store_postal_code", POSTCODES).commit();
        return token;
    }

    static String token(Context c) {
        // Empty string when no one has signed in.
        return StandIn.prefs(c).getString("access__token", "");
    }

    /** A store-1 product put in the cart as the catalogue does it. */
    static void toCart(Context c, String id, String name, String price, int qty) {
        // The row goes in under store id 1 and the Fruit & Veg category, with qty as its quantity.
        new Databasehelper(c).addProduct(new ChildProductList(id, "10", name, name, price, "", "kg", "Loose", "1", "", "",
                qty, "true", "40", "101"), "1", "Fruit & Veg", STORE, POSTCODES);
    }

    /** A card saved on the stand-in; the customer id is kept as AddCard keeps it. */
    static JSONObject card(Context c, String number) throws Exception {
        JSONObject card = ok(StandIn.call("POST", "web/index.php/v1/user/add-card", new JSONObject()
                .put("access_token", token(c)).put("card_number", number).put("exp_month", "12")
                .put("exp_year", "2040").put("cvc", "123")));
        // cards() reads this customer_id back, so a card must be added first, or that query sends
        // an empty id.
        StandIn.prefs(c).edit().putString("customer_id", card.getString("customer_id")).commit();
        return card;
    }

    static JSONArray cards(Context c) throws Exception {
        return StandIn.call("GET", "web/index.php/v1/user/get-cards?access_token=" + token(c) + "&customer_id="
                + StandIn.prefs(c).getString("customer_id", ""), null).getJSONArray("data");
    }

    /** An address saved on the stand-in. */
    static JSONObject address(Context c, String name, String street, String postcode) throws Exception {
        return ok(StandIn.call("POST", "web/index.php/v1/address", new JSONObject().put("access_token", token(c))
                .put("address_type", "Home").put("name", name).put("address_1", street).put("address_2", "")
                .put("telephone", "07700900123").put("landmark", "").put("city", "London").put("postcode", postcode)));
    }

    static JSONArray addresses(Context c) throws Exception {
        return StandIn.call("POST", "web/index.php/v1/user/get-user-address-list",
                new JSONObject().put("access_token", token(c))).getJSONArray("data");
    }

    /** An order placed on the stand-in (store 2 for products 2xxx). */
    static String order(Context c, String product, int quantity) throws Exception {
        // Product ids starting with 2 go to store 2 and all others to store 1; the order holds one
        // product, and its new order_id is returned.
        return ok(StandIn.call("POST", "web/index.php/v1/order", new JSONObject().put("access_token", token(c))
                .put("store_id", product.startsWith("2") ? "2" : "1").put("shipping_address_1", "1 High St")
                .put("shipping_city", "London").put("shipping_postcode", "N1 7AA").put("telephone", "07700900123")
                .put("products", new JSONArray().put(new JSONObject().put("product_id", product)
                        .put("quantity", "" + quantity))))).getString("order_id");
    }

    private static JSONObject ok(JSONObject answer) throws Exception {
        // The whole answer is the failure message, so a refused call shows its reply; when data is
        // missing or not an object the result is null.
        assertEquals(answer.toString(), "true", answer.getString("success"));
        return answer.optJSONObject("data");
    }

    /** Opens the activity the given one started last, and keeps its controller. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        // Takes the intent from Robolectric's queue of started activities, so each one can be
        // opened once; with nothing started the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Built from that same intent, which back depends on, and setup brings the activity up to
        // resumed.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** Hands a finished activity's result to the one that started it for a result. */
    static void back(Activity to, Activity finished) {
        // Robolectric finds the request code by matching the finished activity's intent against
        // the one started for a result, so that activity must have been built from it, as open
        // does.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Runs the work the result handler posted before the caller asserts.
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        // Searches the whole window from the decor view, so views outside the content layout are
        // found too.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Runs pending work first, so a toast posted by the last step is counted; null when none
        // has been shown.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The drawable resource an image or background was made from. */
    static int drawn(Drawable d) {
        // 0 for a missing drawable.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** The dialog on top, if one is showing. */
    static Dialog dialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // null when no dialog was shown or the latest one has been dismissed.
        return d != null && d.isShowing() ? d : null;
    }

    /** The row the list shows for this position, scrolled into view. */
    static View row(ListView list, int position) {
        idle();
        // setSelection only asks the list to scroll, and the second idle lets it lay out. The
        // child index is then the position minus the first visible position: position 7 with 5
        // first visible is child 2.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags a row of a swipe list to the left, as a user opens its menu, and taps the menu item. */
    static void swipe(ListView list, int position, int item) {
        View row = row(list, position);
        // The drag runs along the row's vertical middle, from 5 px inside the right edge to 5 px
        // from the left.
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, list.getWidth() - 5, y, 5, y);
        // A swipe row's second child is its menu, and the drag must have made it visible before an
        // item is tapped.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(item).performClick();
        idle();
    }

    /** Scrolls a list to its end with upward drags, as a user does, letting go there each time. */
    static void scrollToEnd(ListView list) {
        // At most five drags; the loop stops early once the last item is visible, but it always
        // drags at least once.
        int i = 0;
        do {
            drag(list, list.getWidth() / 2f, list.getHeight() - 5, list.getWidth() / 2f, 5);
        } while (++i < 5 && list.getLastVisiblePosition() < list.getCount() - 1);
    }

    /** A slow finger drag (so no fling follows). */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Ten moves 500 ms apart, each covering a tenth of the distance; with x going from 100 to
        // 0, the moves pass 90, 80 and so on down to 0.
        int steps = 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500L, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        // The finger is held a further second before it lifts, so the speed at release is near
        // zero.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 500L + 1000, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }
}
