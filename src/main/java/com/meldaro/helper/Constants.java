/*
 * Static helpers that screens call with whatever Context they hold, so each one either works with
 * any context or does nothing when it cannot draw a window. The two dialog helpers share canShow.
 * dialogs also carries out logout: it wipes the stored session keys and restarts the app at a
 * chosen screen. popup is shared static state that other screens set and clear.
 */
package com.meldaro.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.Toast;

import com.meldaro.SplashScreen;

/**
 * Small helpers shared by the screens: notices, alerts, the connection check and text and image
 * touches.
 */
public class Constants {

    /**
     * Preference key (file "instafresh") for how the user logged in, e.g. "mail".
     */
    public static final String LOGIN_TYPE = "login_type";

    /**
     * Set after a sign-up so the store list shows its one-time welcome, which clears it again.
     */
    public static boolean popup = false;

    /**
     * A short notice; works with an application context too.
     */
    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * An alert with an OK button that only closes it. Nothing is shown when the context is not
     * an Activity, or is one that is finishing.
     */
    public static void errordialogs(String title, String message, Context context) {
        if (!canShow(context)) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    /**
     * The alert for a session the server no longer accepts ("Invalid Access Token."). OK clears
     * the stored login, as logout does, and opens {@code next} (SplashScreen when null) as a new
     * task, so the user signs in again.
     *
     * @param next   the screen opened after OK, or null for SplashScreen
     * @param button the button text; "" shows "OK"
     */
    public static void dialogs(String title, String message, final Class<? extends Activity> next,
                               final Context context, String button) {
        if (!canShow(context)) {
            return;
        }
        // The dialog cannot be cancelled, so Back or a tap outside cannot skip the logout below.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(button == null || button.isEmpty() ? "OK" : button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("instafresh", Context.MODE_PRIVATE).edit();
                        // Keys are overwritten with "" rather than removed; SplashScreen treats ""
                        // as absent and so sends the user to sign-up.
                        for (String key : new String[]{"access__token", "login_data", "postal_code", "latitude",
                                "longitude", "address_detail", "card_detail"}) {
                            editor.putString(key, "");
                        }
                        // commit writes synchronously, so the cleared values are in place before
                        // the next screen reads them.
                        editor.commit();
                        Intent intent = new Intent(context, next == null ? SplashScreen.class : next);
                        // NEW_TASK with CLEAR_TASK drops every open screen, so Back cannot return
                        // to a screen of the old session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                }).show();
    }

    /**
     * Upper-cases the first letter of each word and leaves the rest as it is; null gives "".
     */
    public static String capEachWord(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text);
        // start marks that the next non-space character begins a word; it begins as true so the
        // first character is capitalised.
        boolean start = true;
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (Character.isWhitespace(c)) {
                start = true;
            } else if (start) {
                // Only the first letter of each word changes, so "fresh  gREEN apples" becomes
                // "Fresh  GREEN Apples", keeping both the double space and the inner capitals.
                builder.setCharAt(i, Character.toUpperCase(c));
                start = false;
            }
        }
        return builder.toString();
    }

    /**
     * A copy of the bitmap with its corners rounded by the given radius in pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        // ARGB_8888 has an alpha channel, so the cut corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first, as a mask in the paint's default colour.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the mask was painted, which cuts off the
        // corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private static boolean canShow(Context context) {
        // A dialog needs a live Activity window, so any other context is refused here.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }
}
