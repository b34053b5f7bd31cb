/*
 * Feeds a data-only FCM message to a freshly created FireBaseMessagingService, calling
 * onMessageReceived directly, then reads what the shadow NotificationManager has recorded. With an
 * access token stored, an "offer" message must post exactly one notification titled "Meldaro"
 * whose tap opens SplashScreen. No token, or any other type, must post nothing.
 */
package com.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.meldaro.fcm.FireBaseMessagingService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FCM data messages handed to the service as the system would. */
@RunWith(RobolectricTestRunner.class)
public class OfferNotificationTest {

    private static List<Notification> receive(String type) {
        Bundle data = new Bundle();
        data.putString("notification_type", type);
        data.putString("from", "1234567890");
        // setupService creates the service and runs onCreate before the message is handed over.
        Robolectric.setupService(FireBaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The list holds every notification posted so far in the test, not only those from this
        // call.
        return shadowOf((NotificationManager) EntryScreens.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void anOfferWhileSignedInPostsANotificationThatOpensSplashScreen() {
        // commit writes synchronously, so the token is in place before the message arrives.
        StandIn.prefs(EntryScreens.app()).edit().putString("access__token", "token").commit();
        List<Notification> posted = receive("offer");
        assertEquals(1, posted.size());
        assertEquals("Meldaro", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(posted.get(0).contentIntent).isActivityIntent());
        assertEquals(SplashScreen.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedSignedOutOrForAnotherType() {
        // The first call has no token. The second has a token but type "order". The list
        // accumulates across calls, so a size of 0 after the second call shows that neither call
        // posted anything.
        assertEquals(0, receive("offer").size());
        StandIn.prefs(EntryScreens.app()).edit().putString("access__token", "token").commit();
        assertEquals(0, receive("order").size());
    }
}
