/*
 * Robolectric tests drive the side menu's account list. The first three rows open their screens,
 * Logout asks for confirmation and then ends the session, and Update Account validates its form.
 * Each test first signs in through EntryScreens.stores, taps rows by position with row and
 * confirms the logout dialog with logout. Results are checked in three places: started intents,
 * SharedPreferences read through StandIn.prefs, and server answers read back through StandIn.call.
 * StandIn.await is used wherever the app replies after a background call.
 */
package com.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.meldaro.helper.MyService;
import com.meldaro.shopproductlist.MyAddresses;
import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.PaymentMethod;
import com.meldaro.shopproductlist.UpdateAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account menu (side menu's Account): its screens, Update Account, Logout and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Set by account and used by the helpers below, so account must run first in every test.
     */
    private NavigationActivity nav;

    /** Signs in and opens the account menu from the store list's side menu. */
    private void account() throws Exception {
        nav = EntryScreens.stores("EC1A 1BB");
        // R.id.home opens the side menu. The clickable row is the grandparent of the Account
        // label.
        nav.findViewById(R.id.home).performClick();
        ((View) EntryScreens.text(nav, "Account").getParent().getParent()).performClick();
        // The menu is ready once its Logout row is drawn.
        StandIn.await(() -> EntryScreens.text(nav, "Logout") != null);
    }

    /** Taps this row of the account menu; the screen it started, if any. */
    private Intent row(int position) {
        // Uses getChildAt, so the position must be a row already laid out on screen.
        ListView rows = (ListView) nav.findViewById(R.id.account_list);
        rows.performItemClick(rows.getChildAt(position), position, position);
        // Null when the row started nothing, such as Logout, which opens a dialog instead.
        return shadowOf(nav).getNextStartedActivity();
    }

    private void logout() {
        // Row 3 is Logout. The confirmation must show its question before OK is pressed.
        row(3);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(EntryScreens.text(ask.getWindow().getDecorView(), "Are you sure you want to log out?"));
        ask.findViewById(R.id.button_ok).performClick();
    }

    private static void fill(Activity a, String first, String last, String email) {
        ((EditText) a.findViewById(R.id.edit_firstname)).setText(first);
        ((EditText) a.findViewById(R.id.edit_lastname)).setText(last);
        ((EditText) a.findViewById(R.id.edit_email)).setText(email);
        // Every call submits the form, so each set of values gets its own answer.
        a.findViewById(R.id.btn_update).performClick();
    }

    @Test
    public void theRowsOpenUpdateAccountAddressesAndPaymentMethods() throws Exception {
        account();
        assertEquals(UpdateAccount.class.getName(), row(0).getComponent().getClassName());
        Intent addresses = row(1);
        assertEquals(MyAddresses.class.getName(), addresses.getComponent().getClassName());
        // My Address learns from this extra where it was opened from.
        assertEquals("MyAccountFragment", addresses.getStringExtra("Source_Tag"));
        assertEquals(PaymentMethod.class.getName(), row(2).getComponent().getClassName());
    }

    @Test
    public void logoutPostsClearsTheLoginStopsTheServiceAndLeadsToSignup() throws Exception {
        account();
        // Read before logout so the old token can be checked against the server afterwards.
        String token = StandIn.prefs(nav).getString("access__token", "");
        logout();
        StandIn.await(() -> EntryScreens.started(nav) != null);
        SharedPreferences prefs = StandIn.prefs(nav);
        // Null as the default proves the keys are kept with an empty value rather than removed.
        assertEquals("", prefs.getString("access__token", null));
        assertEquals("", prefs.getString("postal_code", null));
        assertEquals(MyService.class.getName(),
                shadowOf(nav.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(nav.isFinishing());
        // Signup is the second screen started after the menu activity finishes.
        assertTrue(StandIn.next(StandIn.next(nav)) instanceof Signup);
        // The server refuses the old token after logout, so logging out also ended the session
        // there.
        assertEquals("Invalid Access Token.", StandIn.call("GET", "web/index.php/v1/user?access_token=" + token, null)
                .getJSONArray("errors").getJSONObject(0).getString("message"));
    }

    @Test
    public void aRefusedTokenShowsTheSessionDialogAndOfflineAMessage() throws Exception {
        account();
        // A token the server does not know makes the logout request fail.
        StandIn.prefs(nav).edit().putString("access__token", "stale").commit();
        logout();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid Access Token.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Confirming the session dialog leads back to SplashScreen and clears the token.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> EntryScreens.started(nav) != null);
        assertEquals(SplashScreen.class.getName(), EntryScreens.started(nav).getComponent().getClassName());
        assertEquals("", StandIn.prefs(nav).getString("access__token", null));

        StandIn.prefs(nav).edit().putString("access__token", "kept").commit();
        // Offline, logout is refused at once with a toast, checked without await, and the stored
        // token stays.
        StandIn.offline(EntryScreens.app());
        logout();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("kept", StandIn.prefs(nav).getString("access__token", null));
    }

    @Test
    public void updateAccountRefusesBadFieldsAndSavesToTheServerAndTheStoredLogin() throws Exception {
        account();
        UpdateAccount update = Robolectric.buildActivity(UpdateAccount.class, row(0)).setup().get();
        // Waits until the form is filled from the stored login, which has the last name Lee.
        StandIn.await(() -> ((EditText) update.findViewById(R.id.edit_lastname)).getText().toString().equals("Lee"));
        // nanoTime keeps the email unique across runs against the same server.
        String taken = "taken" + System.nanoTime() + "@example.com";
        // Registers another user with this email, so the server refuses the update below.
        StandIn.call("POST", "web/index.php/v1/user", new JSONObject().put("email", taken).put("firstname", "Al").put("password", "secret1"));
        // Each step spoils exactly one field, so each toast names only that field.
        String[][] steps = {{"", "Lee", taken, "Please enter First name"}, {"Bea", "", taken, "Please enter Last name"},
                {"Bea", "Kay", "", "Please enter Email"}, {"Bea", "Kay", "bea@", "Please enter valid Email"}};
        for (String[] step : steps) {
            fill(update, step[0], step[1], step[2]);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        fill(update, "Bea", "Kay", taken);
        StandIn.await(() -> ("Email \"" + taken + "\" has already been taken.").equals(ShadowToast.getTextOfLatestToast()));
        // A refused update keeps the screen open.
        assertFalse(update.isFinishing());

        String email = "bea" + System.nanoTime() + "@example.com";
        fill(update, "Bea", "Kay", email);
        StandIn.await(update::isFinishing);
        assertEquals("Account updated successfully", ShadowToast.getTextOfLatestToast());
        // The stored login is rewritten with all three new fields.
        JSONObject login = new Gson().fromJson(StandIn.prefs(nav).getString("login_data", ""), JSONObject.class);
        assertEquals("Bea Kay " + email, login.getString("firstname") + " " + login.getString("lastname") + " " + login.getString("email"));
        JSONObject user = StandIn.call("GET", "web/index.php/v1/user?access_token="
                + StandIn.prefs(nav).getString("access__token", ""), null).getJSONObject("data");
        // The server's copy is checked on first name and email.
        assertEquals("Bea " + email, user.getString("firstname") + " " + user.getString("email"));
    }
}
