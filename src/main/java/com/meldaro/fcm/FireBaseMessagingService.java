/*
 * Receives Firebase Cloud Messaging messages and, when a non-empty access token is stored, turns
 * data payloads into system notifications. onMessageReceived sets the channel id and the
 * preferences field on every message, and parseTheNotification and sendPushNotification read both
 * later, so it must run before them. parseTheNotification wakes the screen if it is off, converts
 * the data map to JSON, and posts a notification that opens SplashScreen for the "offer" type.
 * sendPushNotification builds a channel-based notification on Android O and later and a
 * priority-based one before that.
 */
package com.meldaro.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldaro.R;
import com.meldaro.SplashScreen;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FireBaseMessagingService extends FirebaseMessagingService {
    /**
     * Shared tag for every log line written by this service.
     */
    private final String LOG_CAT = "LOG_CAT";
    // The id of the channel.
    private String CHANNEL_ONE_ID;
    // The user-visible name of the channel.
    private static final String CHANNEL_ONE_NAME = "Channel One";
    private String userAccessToken;
    private String value;
    /**
     * Loaded in onMessageReceived and read again in parseTheNotification, which relies on it
     * already being set.
     */
    private SharedPreferences preferences;

    /**
     * Gives each posted notification its own id from the clock; the modulo keeps the long below
     * the int limit before the cast, e.g. 4294967300 % 2147483647 = 6, giving id 6.
     */
    private static int currentTimeMillis() {
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Recomputed on each message so sendPushNotification always has a channel id; it is
            // the lower-cased package name.
            CHANNEL_ONE_ID = getApplicationContext().getPackageName().toLowerCase();

            preferences = getApplicationContext().getSharedPreferences("instafresh",
                    Context.MODE_PRIVATE);
            // A missing key defaults to "", so both a missing and an empty token stop all handling
            // here without logging anything.
            if (!preferences.getString("access__token", "").equals("")) {
                Log.v(LOG_CAT, " Access Token  : present");
                if (remoteMessage != null) {
                    if (remoteMessage.getNotification() != null)
                        Log.v(LOG_CAT, "Notification Message Notification Body: " +
                                remoteMessage.getNotification().getBody());
                    if (remoteMessage.getData() != null) {
                        if (remoteMessage.getData().size() > 0) {
                            Log.v(LOG_CAT, "Notification " +
                                    "***********************************************************************");
                            Log.v(LOG_CAT, "Notification ORIGINAL MESSAGE DATA PAYLOAD NOTIFICATION CAME :->  " +
                                    remoteMessage.getData());
                            Log.v(LOG_CAT, "Notification " +
                                    "***********************************************************************");
                            // The background check only feeds this log line and does not change
                            // which path the message takes.
                            Log.v(LOG_CAT, "Notification  isAppIsInBackground STATUS :-> " +
                                    isAppIsInBackground(this));

                            // Only the data map is parsed; a notification body is logged above but
                            // never shown from here.
                            Map<String, String> data = remoteMessage.getData();
                            if (data != null) {
                                parseTheNotification(data);
                            } else
                                Log.v(LOG_CAT, "Map made for notification is NULL");
                        } else
                            Log.v(LOG_CAT, " remoteMessage.getData().size()  is 0 ");
                    } else
                        Log.v(LOG_CAT, " remoteMessage.getData()  is NULL ");
                } else
                    Log.v(LOG_CAT, " RemoteMessage is NULL ");
            }
        } catch (Exception e) {
            // Every exception is caught and logged, so a bad payload ends handling of this message
            // without being rethrown.
            Log.v(LOG_CAT, " SOME EXCEPTION  :-> " + e.toString());
        }
    }

    //Checks whether the Application is in background or in foreground
    private boolean isAppIsInBackground(Context contextValue) {
        // Assumes background until a foreground match for this package is found.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) contextValue.getSystemService(Context.ACTIVITY_SERVICE);
        // API 21 and later scan the running processes; older versions inspect the running tasks
        // instead.
        if (Build.VERSION.SDK_INT > 20) {
            // Any foreground-importance process whose package list holds this package marks the
            // app as foreground.
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(contextValue.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            ActivityManager activityManager = (ActivityManager) contextValue.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
            // The first task in the returned list is taken as the one currently on top.
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equalsIgnoreCase(contextValue.getPackageName()))
                isInBackground = false;
        }
        return isInBackground;
    }

    //Parse the Notification Contents and send to push notification function
    private void parseTheNotification(Map<String, String> dataValues) {
        try {
            // Repeats the token check using the preferences loaded in onMessageReceived.
            if (!preferences.getString("access__token", "").equals("")) {
                Log.v(LOG_CAT, "" + "----------------------------------------------------------------------");
                Log.v(LOG_CAT, "" + " LOGGED_IN_ userAccessToken :-> present");
                Log.v(LOG_CAT, "" + "----------------------------------------------------------------------");
                try {
                    boolean isScreenOn = false;
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    int apiLevel = Build.VERSION.SDK_INT;
                    // Below API 15 isScreenOn stays false, so the wake lock branch always runs.
                    if (apiLevel >= 15)
                        isScreenOn = powerManager.isScreenOn();
                    Log.v(LOG_CAT, "Screen on for waking UP NOW....." + String.valueOf(isScreenOn));
                    if (isScreenOn == false) {
                        // ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it
                        // lit briefly after the lock ends.
                        PowerManager.WakeLock wl = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE), "MyLock");
                        // The 5000 ms timeout releases the lock automatically, so no explicit
                        // release call follows.
                        wl.acquire(5000);
                    }
                } catch (Exception e) {
                    Log.v(LOG_CAT, "Exception  :->  Waking UP " + e.toString());
                }

                JSONObject notification_Json_Object = null;
                try {
                    // Each map entry becomes a string-valued JSON field, e.g. notification_type ->
                    // "offer".
                    notification_Json_Object = new JSONObject(dataValues);
                } catch (Exception e) {
                    Log.v(LOG_CAT, "Notification Object  Exception ...." + e);
                }
                // Payloads without notification_type, or with any type other than "offer", post
                // nothing.
                if (notification_Json_Object.has("notification_type")) {
                    String notificationType = notification_Json_Object.getString("notification_type");
                    switch (notificationType) {
                        case "offer":
                            String message = "";
                            // Request code 0 with FLAG_UPDATE_CURRENT makes every offer reuse one
                            // PendingIntent, with its extras replaced by the latest intent.
                            sendPushNotification(message, PendingIntent.getActivity(this, 0,
                                    new Intent(this, SplashScreen.class), PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                }
            }
        } catch (Exception e) {
            Log.v(LOG_CAT, "Some Exception in parse Notification " + e.toString());
        }
    }

    //Send Push Notification to the user as soon the data received
    private void sendPushNotification(String message, PendingIntent pendingIntent) {
        // Android O and later require a notification channel, so one is created before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.v(LOG_CAT, "intent " + pendingIntent);
            NotificationManager mNotifyManager = getSystemService(NotificationManager.class);
            // This runs for every notification; for an id that already exists Android updates the
            // channel instead of adding another.
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ONE_ID, CHANNEL_ONE_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Values alternate wait and vibrate durations in milliseconds, starting with a 100 ms
            // wait, then 200 ms of vibration.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotifyManager.createNotificationChannel(mChannel);
            // The channel given here is later replaced by setChannelId, so the posted notification
            // uses CHANNEL_ONE_ID.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Channel One");
            mBuilder.setContentTitle(getString(R.string.app_name));
            mBuilder.setContentText(message);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            // BigTextStyle lets the message expand to its full length when the notification is
            // opened out.
            mBuilder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle()
                    .bigText(message).setBigContentTitle(getString(R.string.app_name)));
            // Tapping the notification dismisses it after the content intent fires.
            mBuilder.setAutoCancel(true);
            if (pendingIntent != null)
                mBuilder.setContentIntent(pendingIntent);
            // Must match the id of the channel created above, or the notification is not tied to
            // it.
            mBuilder.setChannelId(CHANNEL_ONE_ID);
            // DEFAULT_ALL: default sound, vibration and lights.
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The time-based id keeps one notification from replacing another unless both are
            // posted in the same millisecond.
            notificationManager.notify(currentTimeMillis(), mBuilder.build());
        } else {
            // Before O there are no channels, so urgency comes from the priority set below.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(getString(R.string.app_name));
            mBuilder.setContentText(message);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle()
                    .bigText(message).setBigContentTitle(getString(R.string.app_name)));
            mBuilder.setAutoCancel(true);
            if (pendingIntent != null)
                mBuilder.setContentIntent(pendingIntent);
            // PRIORITY_MAX takes the place of the channel's IMPORTANCE_HIGH on these versions.
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(currentTimeMillis(), mBuilder.build());
        }
    }
}
