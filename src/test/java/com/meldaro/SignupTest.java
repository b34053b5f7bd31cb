/*
 * Covers sign-up from SplashScreen against the server started by StandIn. The first test registers
 * an email directly so that it counts as taken, then checks each field's toast in turn, the
 * server's refusal and the offline alert, with nothing started and no token stored. The second
 * test puts a cart row in place, signs up with a good form, and checks the stored login, the
 * emptied cart and the task-clearing start of PostalCode. It then enters a postcode and checks
 * that the stores' welcome alert appears only on the first visit.
 */
package com.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.PostalCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up from SplashScreen for a new user, on to the postcode and the stores' one-time welcome. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    /**
     * SplashScreen starts Signup here, and next builds it from that intent.
     */
    private static Signup signup() {
        return StandIn.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    /**
     * No idle follows the tap, so the toast checks rely on the form's checks running during the
     * click.
     */
    private static void submit(Activity a, String first, String last, String email, String password) {
        ((EditText) a.findViewById(R.id.edit_firstname)).setText(first);
        ((EditText) a.findViewById(R.id.edit_lastname)).setText(last);
        ((EditText) a.findViewById(R.id.edit_email)).setText(email);
        ((EditText) a.findViewById(R.id.edit_password)).setText(password);
        a.findViewById(R.id.signup_btn).performClick();
    }

    @Test
    public void eachBadFieldIsRefusedInTurnThenTheServersRefusalAndOffline() throws Exception {
        StandIn.start();
        // The time suffix keeps the address unused by any earlier sign-up on the same server.
        String taken = "taken" + System.nanoTime() + "@example.com";
        StandIn.call("POST", "web/index.php/v1/user", new JSONObject().put("email", taken)
                .put("firstname", "Al").put("password", "secret1"));
        Signup s = signup();
        // Each step fixes the previous field and leaves the next one wrong: a single space counts
        // as no last name, "ann@x" fails the email check, and "12345" is one character short of 6.
        String[][] steps = {{"", "", "", "", "Please enter First name"}, {"Ann", " ", "", "", "Please enter Last name"},
                {"Ann", "Lee", "", "", "Please enter Email"}, {"Ann", "Lee", "ann@x", "", "Please enter valid Email"},
                {"Ann", "Lee", taken, "", "Please enter Password"},
                {"Ann", "Lee", taken, "12345", "Please enter minimum 6 characters in password"}};
        for (String[] step : steps) {
            submit(s, step[0], step[1], step[2], step[3]);
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        // A form that passes every local check now reaches the server, which refuses the taken
        // email.
        submit(s, "Ann", "Lee", taken, "secret1");
        String refusal = "Email \"" + taken + "\" has already been taken.";
        StandIn.await(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(EntryScreens.started(s));
        // An empty token shows that nothing was stored after the refusal.
        assertEquals("", StandIn.prefs(s).getString("access__token", ""));

        // The alert is read right after the tap, so the offline check runs before any request.
        StandIn.offline(EntryScreens.app());
        submit(s, "Ann", "Lee", "ann" + System.nanoTime() + "@example.com", "secret1");
        assertEquals("Please Connect to Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(EntryScreens.started(s));
    }

    @Test
    public void aGoodFormSignsUpEmptiesTheCartAndLeadsToTheStoresWelcome() throws Exception {
        StandIn.start();
        // The cart row added here must be gone after sign-up.
        EntryScreens.addToCart("1", "Green Basket Market", "[\"EC1A1BB\"]");
        Signup s = signup();
        String email = "ann" + System.nanoTime() + "@example.com";
        submit(s, "Ann", "Lee", email, "secret1");
        StandIn.await(() -> EntryScreens.started(s) != null);

        SharedPreferences prefs = StandIn.prefs(s);
        assertTrue(prefs.getString("access__token", "").length() > 0);
        assertTrue(prefs.getString("user_id", "").length() > 0);
        assertTrue(prefs.getString("login_data", "").contains(email));
        assertEquals("true", prefs.getString("free_delivery", ""));
        // The key is written as an empty string, not left out, so the default null is not
        // returned.
        assertEquals("", prefs.getString("customer_id", null));
        assertEquals(0, EntryScreens.cart().getAllProducts().getCount());
        // CLEAR_TASK removes the sign-up screens from the back stack.
        assertTrue((EntryScreens.started(s).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        PostalCode postal = StandIn.next(s);
        assertTrue(s.isFinishing());

        ((EditText) postal.findViewById(R.id.edit_postal_code)).setText("EC1A 1BB");
        postal.findViewById(R.id.submit).performClick();
        NavigationActivity nav = StandIn.next(postal);
        StandIn.await(() -> EntryScreens.list(nav).getChildCount() == 2);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        // Only the title and the ending of the message are compared.
        assertEquals("Thank you for using Instafresh", shadowOf(welcome).getTitle());
        assertTrue(shadowOf(welcome).getMessage().toString().endsWith("Your first delivery will be FREE!"));

        // Only once: the next opening of the stores shows no welcome.
        NavigationActivity again = StandIn.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        StandIn.await(() -> EntryScreens.list(again).getChildCount() == 2);
        // Every dialog shown during the test is counted, so exactly one welcome proves that the
        // second visit showed none.
        long welcomes = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Thank you for using Instafresh".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
        assertEquals(1, welcomes);
    }
}
