/*
 * Robolectric tests for My Address and CreateAddress cover listing, swipe-to-delete with a
 * confirmation, adding, editing and reloading. Addresses are created on the server through
 * CheckoutSteps.address. Outcomes are checked against the server list from
 * CheckoutSteps.addresses, the list rows, and the address_detail preference holding the address
 * chosen for checkout. swipe takes a list, a row and a menu button: button 0 asks to delete and
 * button 1 opens the edit form. Lists fill after a server reply, so counts are always awaited.
 */
package com.meldaro;

import static com.meldaro.CheckoutSteps.address;
import static com.meldaro.CheckoutSteps.addresses;
import static com.meldaro.CheckoutSteps.click;
import static com.meldaro.CheckoutSteps.dialog;
import static com.meldaro.CheckoutSteps.login;
import static com.meldaro.CheckoutSteps.open;
import static com.meldaro.CheckoutSteps.row;
import static com.meldaro.StandIn.shown;
import static com.meldaro.CheckoutSteps.swipe;
import static com.meldaro.CheckoutSteps.text;
import static com.meldaro.CheckoutSteps.toast;
import static com.meldaro.CheckoutSteps.type;
import static com.meldaro.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.meldaro.beanclass.Address;
import com.meldaro.shopproductlist.CreateAddress;
import com.meldaro.shopproductlist.MyAddresses;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My Address: the user's addresses, deleted after a question, added and edited with CreateAddress. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** My Address as My Account opens it. */
    private ActivityController<MyAddresses> myAddresses() {
        // The Source_Tag extra matches the one the account menu sends.
        return Robolectric.buildActivity(MyAddresses.class,
                new Intent(app, MyAddresses.class).putExtra("Source_Tag", "MyAccountFragment")).setup();
    }

    /**
     * Serializes an address into the same JSON the app stores as the checkout address, so tests
     * can compare preferences as whole strings.
     */
    private static String saved(JSONObject a) throws Exception {
        return new Gson().toJson(new Address(a.getString("address_type"), a.getString("name"), a.getString("address_1"),
                a.getString("address_2"), a.getString("telephone"), a.getString("landmark"), a.getString("city"),
                a.getString("postcode"), a.getString("address_id")));
    }

    @Test
    public void addressesAreListed_swipeDeleteAsks_andForgetsTheCheckoutAddressOnlyWhenItIsTheOneDeleted()
            throws Exception {
        login(app);
        JSONObject chosen = address(app, "Ann Lee", "1 High St", "EC1A 1BB");
        address(app, "Bob Lee", "2 Low Rd", "N1 7AA");
        // Marks the first address as the one chosen for checkout.
        StandIn.prefs(app).edit().putString("address_detail", saved(chosen)).commit();
        MyAddresses screen = myAddresses().get();
        ListView list = screen.findViewById(R.id.address_listview);
        await(() -> list.getCount() == 2);
        View second = row(list, 1);
        assertEquals("Home", text(second, R.id.tv_address_type));
        assertEquals("Bob Lee", text(second, R.id.tv_name));
        assertEquals("2 Low Rd", text(second, R.id.tv_flat));
        // The city line joins city and postcode with a hyphen.
        assertEquals("London-N1 7AA", text(second, R.id.tv_city));

        swipe(list, 1, 0);
        assertEquals("Are you sure you want to delete this address?", text(dialog().findViewById(android.R.id.content),
                R.id.textview_messages));
        // Cancel closes the dialog and deletes nothing on the server.
        dialog().findViewById(R.id.textview_cancel).performClick();
        assertNull(dialog());
        assertEquals(2, addresses(app).length());
        swipe(list, 1, 0);
        dialog().findViewById(R.id.textview_deletes).performClick();
        await(() -> "Address deleted successfully".equals(toast()) && list.getCount() == 1);
        assertEquals(1, addresses(app).length());
        // Deleting a different address leaves the chosen one stored.
        assertEquals(saved(chosen), StandIn.prefs(app).getString("address_detail", ""));

        swipe(list, 0, 0);
        dialog().findViewById(R.id.textview_deletes).performClick();
        // Once the list is empty, the add-address view is shown in its place.
        await(() -> shown(screen, R.id.rl_add_address));
        assertEquals(0, addresses(app).length());
        // Deleting the chosen address clears the stored one to an empty string.
        assertEquals("", StandIn.prefs(app).getString("address_detail", ""));
    }

    @Test
    public void createAddressRefusesMissingFields_addsAndEditsOnTheServer_myAddressReloads() throws Exception {
        login(app);
        ActivityController<MyAddresses> screen = myAddresses();
        ListView list = screen.get().findViewById(R.id.address_listview);
        // A fresh login has no addresses, so the empty view shows first.
        await(() -> shown(screen.get(), R.id.rl_add_address));
        click(screen.get(), R.id.iv_add);
        CreateAddress form = CheckoutSteps.<CreateAddress>open(screen.get()).get();
        assertEquals("Add Address", text(form, R.id.tv_header_title));
        // Saving with nothing typed stops at the first check, the address type.
        click(form, R.id.btn_save_address);
        assertEquals("Please enter Address type", toast());
        type(form, R.id.edit_address_type, "Work");
        type(form, R.id.edit_address_1, "5 Mill Lane");
        type(form, R.id.edit_address_2, "Unit 3");
        // Type and both address lines are filled, so the next refusal is for the name.
        click(form, R.id.btn_save_address);
        assertEquals("Please enter Name", toast());
        type(form, R.id.edit_name, "Ann Lee");
        type(form, R.id.edit_phone, "07700900123");
        type(form, R.id.edit_postcode, "EC1V 9HH");
        // Phone and postcode are filled in advance, which leaves the city as the only missing
        // field.
        click(form, R.id.btn_save_address);
        assertEquals("Please enter City", toast());
        type(form, R.id.edit_city, "London");
        click(form, R.id.btn_save_address);
        await(form::isFinishing);
        // The only address on the server is the one just added.
        JSONObject added = addresses(app).getJSONObject(0);
        assertEquals("Unit 3", added.getString("address_2"));
        // Pausing and resuming makes My Address fetch the list again.
        screen.pause().resume();
        await(() -> list.getCount() == 1);
        assertEquals("Unit 3", text(row(list, 0), R.id.tv_society));

        // Storing the added address as the checkout choice lets the test check the edit's effect
        // on it.
        StandIn.prefs(app).edit().putString("address_detail", saved(added)).commit();
        // Button 1 of the swiped row opens the form already filled in.
        swipe(list, 0, 1);
        ActivityController<CreateAddress> edit = open(screen.get());
        assertEquals("Edit Address", text(edit.get(), R.id.tv_header_title));
        assertEquals("Ann Lee", text(edit.get(), R.id.edit_name));
        assertEquals("EC1V 9HH", text(edit.get(), R.id.edit_postcode));
        type(edit.get(), R.id.edit_address_2, "Unit 4");
        click(edit.get(), R.id.btn_save_address);
        await(edit.get()::isFinishing);
        // Still one address, so saving an edit changes the existing address instead of adding a
        // new one.
        assertEquals(1, addresses(app).length());
        assertEquals("Unit 4", addresses(app).getJSONObject(0).getString("address_2"));
        // The stored checkout address follows the edit.
        assertTrue(StandIn.prefs(app).getString("address_detail", "").contains("Unit 4"));
        screen.pause().resume();
        await(() -> list.getCount() == 1 && "Unit 4".equals(text(row(list, 0), R.id.tv_society)));
    }

    @Test
    public void returningWithTheReloadFlagWhileAddressesAreShownListsThemAgain() throws Exception {
        login(app);
        address(app, "Ann Lee", "1 High St", "EC1A 1BB");
        address(app, "Bob Lee", "2 Low Rd", "N1 7AA");
        ActivityController<MyAddresses> screen = myAddresses();
        ListView list = screen.get().findViewById(R.id.address_listview);
        await(() -> list.getCount() == 2);
        // Sets the reload flag that My Address checks when it resumes.
        StandIn.prefs(app).edit().putString("address", "1").commit();
        screen.pause().resume();
        // the layout the list makes when the screen goes back to touch mode, before the reload answers
        list.onTouchModeChanged(true);
        // The count must settle at 2 again rather than grow, and the rows must still show the
        // right data.
        await(() -> list.getCount() == 2);
        assertEquals("Bob Lee", text(row(list, 1), R.id.tv_name));
    }
}
