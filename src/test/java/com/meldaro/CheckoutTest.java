/*
 * Drives a purchase from MyCartList through CheckoutScreen and the address, card and form screens
 * it opens. The first test adds an address and two cards on the way, pays, and follows the order
 * into the ongoing orders list and its details. The second walks the refusals make payment gives
 * in turn: no card, no address, an address outside the entered postcode, and a server refusal. The
 * third presets card and address in the preferences and checks the tip and store delivery charge
 * that are sent. Every screen opened with CheckoutSteps.open is closed with a matching back.
 */
package com.meldaro;

import static com.meldaro.CheckoutSteps.STORE;
import static com.meldaro.CheckoutSteps.MASTERCARD;
import static com.meldaro.CheckoutSteps.VISA;
import static com.meldaro.CheckoutSteps.address;
import static com.meldaro.CheckoutSteps.back;
import static com.meldaro.CheckoutSteps.card;
import static com.meldaro.CheckoutSteps.click;
import static com.meldaro.CheckoutSteps.dialog;
import static com.meldaro.CheckoutSteps.login;
import static com.meldaro.CheckoutSteps.open;
import static com.meldaro.CheckoutSteps.order;
import static com.meldaro.CheckoutSteps.row;
import static com.meldaro.StandIn.shown;
import static com.meldaro.CheckoutSteps.text;
import static com.meldaro.CheckoutSteps.toCart;
import static com.meldaro.CheckoutSteps.toast;
import static com.meldaro.CheckoutSteps.type;
import static com.meldaro.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.meldaro.beanclass.Address;
import com.meldaro.beanclass.Cards;
import com.meldaro.beanclass.ChildProductList;
import com.meldaro.helper.Databasehelper;
import com.meldaro.shopproductlist.AddCard;
import com.meldaro.shopproductlist.CheckoutScreen;
import com.meldaro.shopproductlist.CreateAddress;
import com.meldaro.shopproductlist.MyAddresses;
import com.meldaro.shopproductlist.MyCartList;
import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.OrderInformation;
import com.meldaro.shopproductlist.SelectPayment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Checkout: from a filled cart, with the address and card the user adds on the way, to the order placed. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void orderFromFilledCartWithNewAddressAndNewCardShowsUnderOngoingOrders() throws Exception {
        login(app);
        toCart(app, "1001", "Bananas", "1.20", 2);
        toCart(app, "1009", "Sourdough Loaf", "2.75", 1);
        MyCartList cart = Robolectric.buildActivity(MyCartList.class).setup().get();
        click(cart, R.id.tv_cart_checkout);
        CheckoutScreen checkout = CheckoutSteps.<CheckoutScreen>open(cart).get();
        // The delivery charge fills in after the screen opens, so every check that depends on it
        // waits for the field.
        await(() -> !text(checkout, R.id.tv_shipping_value).isEmpty());
        assertEquals("Free", text(checkout, R.id.tv_shipping_value));
        // 2 x 1.20 + 2.75 = 5.15, with free delivery.
        assertEquals("\u0408 5.15", text(checkout, R.id.tv_total_value));
        click(checkout, R.id.textview_checkouts_review);
        ListView review = dialog().findViewById(R.id.listview_chekouts_reviews);
        assertEquals("Bananas", text(row(review, 0), R.id.store_name));
        // The review dialog writes the quantity as a double, so 2 reads 2.0.
        assertEquals("2.0 X \u0408 1.20 = \u0408 2.40", text(row(review, 0), R.id.textview_count));
        dialog().dismiss();

        click(checkout, R.id.tv_add_address);
        ActivityController<MyAddresses> picker = open(checkout);
        // With no saved addresses the picker shows its add layout, whose btn_add_card button opens
        // CreateAddress.
        await(() -> shown(picker.get(), R.id.rl_add_address));
        click(picker.get(), R.id.btn_add_card);
        CreateAddress form = CheckoutSteps.<CreateAddress>open(picker.get()).get();
        // fields and ids are read in pairs by index, so both arrays must keep the same order and
        // length; the landmark is left blank.
        String[] fields = {"Home", "Ann Lee", "1 High St", "Flat 2", "07700900123", "", "London", "EC1A 1BB"};
        int[] ids = {R.id.edit_address_type, R.id.edit_name, R.id.edit_address_1, R.id.edit_address_2, R.id.edit_phone,
                R.id.edit_landmark, R.id.edit_city, R.id.edit_postcode};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], fields[i]);
        }
        click(form, R.id.btn_save_address);
        await(form::isFinishing);
        // The picker is paused and resumed after the form closes, and only then is its list
        // awaited.
        picker.pause().resume();
        ListView addresses = picker.get().findViewById(R.id.address_listview);
        await(() -> addresses.getCount() == 1);
        // Tapping the address finishes the picker at once, and back hands the choice to checkout.
        addresses.performItemClick(row(addresses, 0), 0, 0);
        assertTrue(picker.get().isFinishing());
        back(checkout, picker.get());
        // The pattern allows one or more spaces between Flat 2 and London.
        assertTrue(text(checkout, R.id.tv_address_value).matches("1 High St Flat 2 +London EC1A 1BB"));

        click(checkout, R.id.tv_add_card);
        SelectPayment cards = CheckoutSteps.<SelectPayment>open(checkout).get();
        assertTrue(shown(cards, R.id.rl_add_card));
        // The first card is typed with spaces in the number, and the customer id saved after it is
        // expected to begin with cus_.
        addCard(cards, R.id.btn_add_card, "4242 4242 4242 4242");
        assertTrue(StandIn.prefs(app).getString("customer_id", "").startsWith("cus_"));
        ListView cardList = cards.findViewById(R.id.selectpayment_listview);
        await(() -> cardList.getCount() == 1);
        // The second card comes from the header icon, since the list is no longer empty.
        addCard(cards, R.id.imageView_carticons, MASTERCARD);
        await(() -> cardList.getCount() == 2);
        // Row 1 is the MasterCard; tapping it and pressing back returns it as the chosen card,
        // shown by its last four digits.
        row(cardList, 1).performClick();
        cards.onBackPressed();
        back(checkout, cards);
        assertEquals("**** **** **** 4444", text(checkout, R.id.tv_add_card));
        assertEquals("MasterCard", text(checkout, R.id.tv_card_name));

        type(checkout, R.id.edit_tip, "2");
        // The tip appears in the tax line as typed, and the total becomes 5.15 + 2 = 7.15, written
        // with no space after the symbol.
        assertEquals("\u0408 2", text(checkout, R.id.tv_tax_value));
        assertEquals("\u04087.15", text(checkout, R.id.tv_total_value));
        click(checkout, R.id.tv_make_payment);
        await(checkout::isFinishing);
        // Payment finishes checkout with 555, the code the cart started it with; the cart then
        // shows the completed state and an empty table.
        assertEquals(555, shadowOf(checkout).getResultCode());
        back(cart, checkout);
        assertEquals("Order Completed", text(cart, R.id.tv_header_title));
        assertTrue(shown(cart, R.id.rl_order_completed));
        assertEquals(0, new Databasehelper(app).getAllProducts().getCount());

        // Opening the navigation screen with from set to GCM is how the test reaches the ongoing
        // orders list.
        NavigationActivity history = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra("from", "GCM")).setup().get();
        await(() -> history.findViewById(R.id.listview) != null
                && ((ListView) history.findViewById(R.id.listview)).getCount() == 1);
        ListView ongoing = history.findViewById(R.id.listview);
        assertEquals(STORE, text(row(ongoing, 0), R.id.textview_storename_lists));
        assertEquals("\u04087.15", text(row(ongoing, 0), R.id.textview_paidamount_t));
        // Three items: two Bananas and one Sourdough Loaf.
        assertEquals("3", text(row(ongoing, 0), R.id.textview_totalitems_count));
        row(ongoing, 0).performClick();
        OrderInformation info = CheckoutSteps.<OrderInformation>open(history).get();
        ListView products = info.findViewById(R.id.listitems);
        await(() -> products.getCount() == 2);
        assertEquals("Bananas", text(row(products, 0), R.id.textview_product));
        assertEquals("Sourdough Loaf", text(row(products, 1), R.id.textview_product));
        // The order id comes from OrderInformation's own intent, and the order's card_id must
        // equal the second saved card's, the MasterCard selected above.
        JSONObject paid = StandIn.call("GET", "web/index.php/v1/order/" + info.getIntent().getStringExtra("orderid")
                + "?access_token=" + CheckoutSteps.token(app), null).getJSONArray("data").getJSONObject(0);
        JSONObject second = CheckoutSteps.cards(app).getJSONObject(1);
        assertEquals("4444", second.getString("last4"));
        assertEquals(second.getString("card_id"), paid.getString("card_id"));
    }

    /** Adds a card through AddCard, opened from Select Payment by the given button. */
    private static void addCard(SelectPayment cards, int button, String number) throws Exception {
        click(cards, button);
        AddCard form = CheckoutSteps.<AddCard>open(cards).get();
        type(form, R.id.edit_card_number, number);
        type(form, R.id.edit_exp_month, "12");
        type(form, R.id.edit_exp_year, "2040");
        type(form, R.id.edit_cvc, "123");
        click(form, R.id.btn_save_card);
        await(form::isFinishing);
        // AddCard finishes with result code 122 once the card is saved.
        assertEquals(122, shadowOf(form).getResultCode());
        back(cards, form);
    }

    @Test
    public void deliveryIsQuoted_makePaymentRefusesNoCardNoAddressAnUnservedPostcodeAndWhatTheServerRefuses()
            throws Exception {
        login(app);
        card(app, VISA);
        address(app, "Ann Lee", "1 High St", "EC1A 2BB");
        address(app, "Ann Lee", "9 River Rd", "SE1 7PB");
        // A past order and free_delivery set to false come before the cart, and the test expects a
        // charged delivery: 2.50 + 1.99 = 4.49.
        order(app, "1004", 1);
        StandIn.prefs(app).edit().putString("free_delivery", "false").commit();
        toCart(app, "1003", "Strawberries", "2.50", 1);
        CheckoutScreen checkout = checkoutFromCart();
        assertEquals("\u0408 1.99", text(checkout, R.id.tv_shipping_value));
        assertEquals("\u0408 4.49", text(checkout, R.id.tv_total_value));

        click(checkout, R.id.tv_make_payment);
        assertEquals("Please select card", toast());
        click(checkout, R.id.card_layout);
        SelectPayment cards = CheckoutSteps.<SelectPayment>open(checkout).get();
        // The one saved card is loaded, then back is pressed without tapping it, and the next make
        // payment gets past the card check.
        await(() -> ((ListView) cards.findViewById(R.id.selectpayment_listview)).getCount() == 1);
        cards.onBackPressed();
        back(checkout, cards);
        click(checkout, R.id.tv_make_payment);
        assertEquals("Please select delivery address", toast());

        click(checkout, R.id.tv_add_address);
        MyAddresses picker = CheckoutSteps.<MyAddresses>open(checkout).get();
        ListView addresses = picker.findViewById(R.id.address_listview);
        await(() -> addresses.getCount() == 2);
        // Row 1 is the SE1 7PB address, outside the entered postcode, so the picker answers with
        // an alert and stays open.
        addresses.performItemClick(row(addresses, 1), 1, 1);
        Dialog refused = dialog();
        assertEquals("Your delivery postcode has to be the same as the initial postcode entered.",
                shadowOf((AlertDialog) refused).getMessage().toString());
        assertFalse(picker.isFinishing());
        refused.dismiss();
        picker.onBackPressed();
        // Backing out gives result 1010 and checkout still shows the refused address, so make
        // payment stops on the postcode dialog.
        assertEquals(1010, shadowOf(picker).getResultCode());
        back(checkout, picker);
        assertTrue(text(checkout, R.id.tv_address_value).contains("SE1 7PB"));
        click(checkout, R.id.tv_make_payment);
        assertEquals("Delivery post code can\u2019t be changed ", shadowOf((AlertDialog) dialog()).getTitle().toString());
        dialog().dismiss();

        click(checkout, R.id.tv_change_add);
        MyAddresses again = CheckoutSteps.<MyAddresses>open(checkout).get();
        ListView list = again.findViewById(R.id.address_listview);
        await(() -> list.getCount() == 2);
        // Row 0 is EC1A 2BB, one of the store's postcodes, so the server's stock refusal is what
        // stops this order.
        list.performItemClick(row(list, 0), 0, 0);
        back(checkout, again);
        click(checkout, R.id.tv_make_payment);
        await(() -> "Strawberries is out of stock.".equals(toast()));
        assertFalse(checkout.isFinishing());
        // The refused order leaves checkout open and the cart row in place.
        assertEquals(1, new Databasehelper(app).getAllProducts().getCount());
    }

    @Test
    public void aTipWithDecimalsAndTheStoresOwnDeliveryChargeGoWithTheOrder() throws Exception {
        login(app);
        JSONObject visa = card(app, VISA);
        order(app, "2010", 1);
        // A card and an address are written as Gson JSON under card_detail and address_detail, and
        // checkout then pays without either being picked on screen.
        StandIn.prefs(app).edit().putString("free_delivery", "false")
                .putString("card_detail", new Gson().toJson(new Cards(visa.getString("brand"), "2040", "12", "4242",
                        visa.getString("card_id"), visa.getString("customer_id"), "1", "GB")))
                .putString("address_detail", new Gson().toJson(new Address("Home", "Ann Lee", "1 High St", "", "07700900123",
                        "", "London", "N1 7AA", "1"))).commit();
        // Oranges belong to store 2, so the cart line carries that store's name and its own
        // postcode list.
        new Databasehelper(app).addProduct(new ChildProductList("2001", "20", "Oranges", "Oranges", "1.80", "", "kg",
                "Net of 5", "1", "", "", 1, "true", "35", "201"), "2", "Fruit & Veg", "Corner Fresh Grocers",
                "[\"N17AA\",\"N18AB\",\"N19GU\",\"EC1A1BB\"]");
        CheckoutScreen checkout = checkoutFromCart();
        // Store 2 charges 2.49 for delivery.
        assertEquals("\u0408 2.49", text(checkout, R.id.tv_shipping_value));
        type(checkout, R.id.edit_tip, "1.5");
        // 1.80 + 2.49 + 1.5 tip = 5.79.
        assertEquals("\u04085.79", text(checkout, R.id.tv_total_value));
        click(checkout, R.id.tv_make_payment);
        await(checkout::isFinishing);

        String sent = null;
        // The request body is read from the LogView log; the loop keeps the last matching line,
        // and sent stays null if none was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogView")) {
            if (item.msg.startsWith("CheckOut Sending Json : ")) {
                sent = item.msg.substring("CheckOut Sending Json : ".length());
            }
        }
        assertEquals("2.49", new JSONObject(sent).getString("shipping_charge"));
        // The first item of the order list is taken as the order just placed, and its stored tip
        // keeps two decimals.
        String id = StandIn.call("GET", "web/index.php/v1/order/get-order-list?access_token=" + CheckoutSteps.token(app),
                null).getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("order_id");
        JSONObject placed = StandIn.call("GET", "web/index.php/v1/order/" + id + "?access_token=" + CheckoutSteps.token(app),
                null).getJSONArray("data").getJSONObject(0);
        assertEquals("1.50", placed.getString("tip"));
        assertEquals("5.79", placed.getString("total"));
    }

    @Test
    public void checkoutOpensWithoutSavedLoginData() throws Exception {
        login(app);
        // Without login_data, checkout must still open and total the cart.
        StandIn.prefs(app).edit().remove("login_data").commit();
        toCart(app, "1001", "Bananas", "1.20", 1);
        CheckoutScreen checkout = checkoutFromCart();
        assertEquals("\u0408 1.20", text(checkout, R.id.tv_total_value));
    }

    /** A new cart screen, through its checkout button, to CheckoutScreen once the delivery charge shows. */
    private static CheckoutScreen checkoutFromCart() throws Exception {
        MyCartList cart = Robolectric.buildActivity(MyCartList.class).setup().get();
        click(cart, R.id.tv_cart_checkout);
        CheckoutScreen checkout = CheckoutSteps.<CheckoutScreen>open(cart).get();
        // Returns only once the delivery charge has filled in.
        await(() -> !text(checkout, R.id.tv_shipping_value).isEmpty());
        return checkout;
    }
}
