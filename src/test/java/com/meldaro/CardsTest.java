/*
 * Robolectric tests cover the user's saved cards on three screens: Select Payment, opened from
 * checkout; Payment Method; and the AddCard form. Cards are created on the server through
 * CheckoutSteps.card with the VISA, DINERS and MASTERCARD numbers. They are checked in list rows,
 * in the server list from CheckoutSteps.cards, and in the card_detail preference holding the card
 * shown at checkout. back returns from a picker to the screen that opened it, and list counts are
 * awaited because the lists fill after server replies.
 */
package com.meldaro;

import static com.meldaro.CheckoutSteps.DINERS;
import static com.meldaro.CheckoutSteps.MASTERCARD;
import static com.meldaro.CheckoutSteps.VISA;
import static com.meldaro.CheckoutSteps.back;
import static com.meldaro.CheckoutSteps.card;
import static com.meldaro.CheckoutSteps.cards;
import static com.meldaro.CheckoutSteps.click;
import static com.meldaro.CheckoutSteps.dialog;
import static com.meldaro.CheckoutSteps.drawn;
import static com.meldaro.StandIn.idle;
import static com.meldaro.CheckoutSteps.login;
import static com.meldaro.CheckoutSteps.row;
import static com.meldaro.CheckoutSteps.swipe;
import static com.meldaro.CheckoutSteps.text;
import static com.meldaro.CheckoutSteps.toCart;
import static com.meldaro.CheckoutSteps.toast;
import static com.meldaro.CheckoutSteps.token;
import static com.meldaro.CheckoutSteps.type;
import static com.meldaro.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.meldaro.beanclass.Cards;
import com.meldaro.shopproductlist.AddCard;
import com.meldaro.shopproductlist.CheckoutScreen;
import com.meldaro.shopproductlist.MyCartList;
import com.meldaro.shopproductlist.PaymentMethod;
import com.meldaro.shopproductlist.SelectPayment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Calendar;

/** The user's cards: picked at checkout (Select Payment), kept under Payment Method, added with AddCard. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void selectPaymentReturnsTheCardTappedOrElseTheDefault_dinersClubShowsAtCheckout() throws Exception {
        login(app);
        card(app, VISA);
        JSONObject diners = card(app, DINERS);
        // Makes the Diners card the default on the server and also stores it as the checkout card,
        // so both agree before checkout opens.
        StandIn.call("POST", "web/index.php/v1/user/make-card-default", new JSONObject().put("access_token", token(app))
                .put("customer_id", diners.getString("customer_id")).put("card_id", diners.getString("card_id")));
        StandIn.prefs(app).edit().putString("card_detail", new Gson().toJson(new Cards(diners.getString("brand"), "2040",
                "12", "5904", diners.getString("card_id"), diners.getString("customer_id"), "1", "GB"))).commit();
        toCart(app, "1001", "Bananas", "1.20", 1);
        MyCartList cart = Robolectric.buildActivity(MyCartList.class).setup().get();
        click(cart, R.id.tv_cart_checkout);
        CheckoutScreen checkout = CheckoutSteps.<CheckoutScreen>open(cart).get();
        assertEquals("Diners Club", text(checkout, R.id.tv_card_name));
        assertEquals(R.drawable.amex, drawn(((ImageView) checkout.findViewById(R.id.img_cards)).getDrawable()));

        click(checkout, R.id.card_layout);
        SelectPayment pick = CheckoutSteps.<SelectPayment>open(checkout).get();
        ListView list = pick.findViewById(R.id.selectpayment_listview);
        // Row order follows the order in which the cards were added.
        await(() -> list.getCount() == 2);
        assertEquals(R.drawable.unchecked_icon, drawn(row(list, 0).findViewById(R.id.check_selectpayments).getBackground()));
        // Only the Diners card, which is the default and also stored, is ticked.
        assertEquals(R.drawable.checked_icon, drawn(row(list, 1).findViewById(R.id.check_selectpayments).getBackground()));
        // Tapping a row picks it. Home then closes the picker, and checkout shows the pick.
        row(list, 0).performClick();
        click(pick, R.id.home);
        back(checkout, pick);
        assertEquals("Visa", text(checkout, R.id.tv_card_name));
        // Only the last four digits are shown, after three masked groups.
        assertEquals("**** **** **** 4242", text(checkout, R.id.tv_add_card));

        click(checkout, R.id.tv_add_card);
        SelectPayment again = CheckoutSteps.<SelectPayment>open(checkout).get();
        await(() -> ((ListView) again.findViewById(R.id.selectpayment_listview)).getCount() == 2);
        // The add icon starts AddCard with request code 122 and passes the last four digits of
        // every listed card.
        click(again, R.id.imageView_carticons);
        ShadowActivity.IntentForResult add = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(AddCard.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(122, add.requestCode);
        assertEquals(Arrays.asList("4242", "5904"), add.intent.getStringArrayListExtra("Card_No_List"));
        // Leaving with back picks nothing, so checkout shows the stored Diners card again instead
        // of the Visa picked before.
        again.onBackPressed();
        back(checkout, again);
        assertEquals("Diners Club", text(checkout, R.id.tv_card_name));
        assertEquals("**** **** **** 5904", text(checkout, R.id.tv_add_card));
        assertEquals(R.drawable.amex, drawn(((ImageView) checkout.findViewById(R.id.img_cards)).getDrawable()));
    }

    @Test
    public void paymentMethodListsCards_aTapMakesOneTheDefault_swipeDeleteAsksThenDeletes() throws Exception {
        login(app);
        card(app, VISA);
        card(app, DINERS);
        JSONObject master = card(app, MASTERCARD);
        PaymentMethod screen = Robolectric.buildActivity(PaymentMethod.class).setup().get();
        ListView list = screen.findViewById(R.id.payment_method_listview);
        await(() -> list.getCount() == 3);
        assertEquals("Diners Club", text(row(list, 1), R.id.tv_card_name));
        assertEquals("**** **** **** 5904", text(row(list, 1), R.id.tv_card_no));
        assertEquals(R.drawable.amex, drawn(((ImageView) row(list, 1).findViewById(R.id.img_card_icon)).getDrawable()));
        // The iv_card_image marker shows on the default card, which at first is row 0.
        assertTrue(row(list, 0).findViewById(R.id.iv_card_image).isShown());

        // Tapping a row makes that card the default on the server and the stored checkout card.
        list.performItemClick(row(list, 2), 2, 2);
        await(() -> StandIn.prefs(app).getString("card_detail", "").contains(master.getString("card_id")));
        assertEquals("1", cards(app).getJSONObject(2).getString("isDefault"));
        assertFalse(row(list, 0).findViewById(R.id.iv_card_image).isShown());
        assertTrue(row(list, 2).findViewById(R.id.iv_card_image).isShown());

        // Button 0 of a swiped row asks before deleting.
        swipe(list, 1, 0);
        Dialog ask = dialog();
        assertEquals("Are you sure you want to delete this card?", text(ask.findViewById(android.R.id.content),
                R.id.textview_messages));
        ask.findViewById(R.id.textview_cancel).performClick();
        assertNull(dialog());
        // Cancel leaves all three cards on the server.
        assertEquals(3, cards(app).length());
        swipe(list, 1, 0);
        dialog().findViewById(R.id.textview_deletes).performClick();
        await(() -> list.getCount() == 2);
        assertEquals("Card details  deleted successfully", toast());
        assertEquals(2, cards(app).length());
        // After the Diners card is deleted, MasterCard moves up to row 1.
        assertEquals("MasterCard", text(row(list, 1), R.id.tv_card_name));
    }

    @Test
    public void addCardRefusesWhatCannotBeSaved_thenSavesAndPaymentMethodReloads() throws Exception {
        login(app);
        card(app, VISA);
        // Kept to show that saving a card leaves the stored customer id unchanged.
        String customer = StandIn.prefs(app).getString("customer_id", "");
        PaymentMethod screen = Robolectric.buildActivity(PaymentMethod.class).setup().get();
        ListView list = screen.findViewById(R.id.payment_method_listview);
        await(() -> list.getCount() == 1);
        click(screen, R.id.iv_add);
        // AddCard is started for a result with request code 122.
        assertEquals(122, shadowOf(screen).peekNextStartedActivityForResult().requestCode);
        AddCard form = CheckoutSteps.<AddCard>open(screen).get();
        // Taking the current year keeps the expired and too-far-ahead entries valid tests in any
        // year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Each entry holds card number, month, year, CVC and the expected toast. Each fails one
        // check; for example, month 13 is refused although the number is fine.
        String[][] refused = {
                {"", "", "", "", "Please enter Card number"},
                {"4242 4242 4242 4241", "12", "2040", "123", "Please enter valid Card number"},
                {VISA, "12", "2040", "123", "This card is already added"},
                {MASTERCARD, "13", "2040", "123", "Please enter valid Expiry month"},
                {MASTERCARD, "12", "" + (year - 1), "123", "Card has expired"},
                {MASTERCARD, "12", "2040", "12", "Please enter valid CVC"},
                {MASTERCARD, "12", "" + (year + 60), "123", "Your card's expiration year is invalid."}};
        // Every field is typed over on each pass, so afterwards the form keeps the last entry's
        // values.
        for (String[] entry : refused) {
            type(form, R.id.edit_card_number, entry[0]);
            type(form, R.id.edit_exp_month, entry[1]);
            type(form, R.id.edit_exp_year, entry[2]);
            type(form, R.id.edit_cvc, entry[3]);
            click(form, R.id.btn_save_card);
            // The toast is awaited rather than read at once, so a refusal shown later is caught
            // too.
            await(() -> entry[4].equals(toast()));
            assertFalse(form.isFinishing());
        }
        // Only the year is corrected. The MasterCard number, month 12 and CVC 123 stay from the
        // last refused entry, which makes a card that can be saved.
        type(form, R.id.edit_exp_year, "2040");
        click(form, R.id.btn_save_card);
        await(form::isFinishing);
        // The form also answers with result code 122.
        assertEquals(122, shadowOf(form).getResultCode());
        assertEquals(customer, StandIn.prefs(app).getString("customer_id", ""));
        // back and idle hand the result to Payment Method, which then reloads and lists two cards.
        back(screen, form);
        idle();
        await(() -> list.getCount() == 2);
        assertEquals("MasterCard", text(row(list, 1), R.id.tv_card_name));
    }
}
