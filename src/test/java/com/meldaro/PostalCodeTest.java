/*
 * Covers the route SplashScreen takes for a signed-in user with an empty postcode, which leads to
 * PostalCode. The first test gives the device a last GPS fix and runs by hand the service
 * SplashScreen started. It waits for the code field to be filled, then checks that a blank entry
 * is refused with a dialog and that a good code is stored without its space and opens
 * NavigationActivity's store list. The second test reads the Volley queue's sequence counter by
 * reflection to show that an empty geocoding answer is not requested again.
 */
package com.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.meldaro.helper.MyService;
import com.meldaro.request.VolleyRequest;
import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.PostalCode;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The delivery postcode: SplashScreen's route for a signed-in user without one, and what it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PostalCodeTest {

    private static Activity splash() {
        return StandIn.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    @Test
    public void theStoredLocationFillsTheCodeAnEmptyOneIsRefusedAndAGoodOneOpensTheStores() throws Exception {
        StandIn.signIn(EntryScreens.app(), "");
        // The device's last fix, which MyService (started by SplashScreen) stores for PostalCode.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) EntryScreens.app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.536);
        fix.setLongitude(-0.103);
        // The provider is enabled and its fix set before SplashScreen starts, so the service sees
        // them on its first run.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Robolectric does not run started services itself. The test takes the intent SplashScreen
        // passed to startService and drives create and onStartCommand with startId 1.
        Robolectric.buildService(MyService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        PostalCode postal = StandIn.next(splash);
        EditText code = (EditText) postal.findViewById(R.id.edit_postal_code);
        // Polled, because the field is filled only after an asynchronous answer.
        StandIn.await(() -> code.getText().toString().equals("N1 7AA"));

        // Whitespace alone counts as empty: the dialog appears and no activity is started.
        code.setText("  ");
        postal.findViewById(R.id.submit).performClick();
        assertEquals("Please enter post code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(EntryScreens.started(postal));

        code.setText("N1 7AA");
        postal.findViewById(R.id.submit).performClick();
        // "N1 7AA" is stored as "N17AA", with its space removed.
        assertEquals("N17AA", StandIn.prefs(postal).getString("postal_code", ""));
        NavigationActivity nav = StandIn.next(postal);
        assertTrue(postal.isFinishing());
        // The store list for this code holds exactly two rows.
        StandIn.await(() -> EntryScreens.list(nav).getChildCount() == 2);
        // With a postcode stored, SplashScreen goes straight to the stores.
        assertTrue(splash() instanceof NavigationActivity);
    }

    @Test
    public void anEmptyGeocodingAnswerLeavesTheFieldAndIsNotAskedAgain() throws Exception {
        StandIn.signIn(EntryScreens.app(), "");
        PostalCode postal = (PostalCode) splash();
        // queue is a static field, hence get(null). setAccessible lets the test read it even if it
        // is private.
        Field field = VolleyRequest.class.getDeclaredField("queue");
        field.setAccessible(true);
        RequestQueue queue = (RequestQueue) field.get(null);
        int before = queue.getSequenceNumber();
        // end is fixed before the wait, so the condition turns true only after 1.5 seconds of
        // wall-clock time. That gives a repeated request time to be queued.
        long end = System.currentTimeMillis() + 1500;
        StandIn.await(() -> System.currentTimeMillis() > end);
        // getSequenceNumber counts each request added, itself included: nothing else was sent.
        assertEquals(before + 1, queue.getSequenceNumber());
        // The empty answer leaves the code field blank.
        assertEquals("", ((EditText) postal.findViewById(R.id.edit_postal_code)).getText().toString());
    }
}
