/*
 * Decides the first screen on every launch from two stored preferences, after starting the
 * location service. The splash layout shows only briefly, because onCreate picks the next screen
 * and finishes the activity at once.
 */
package com.meldaro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.meldaro.helper.MyService;
import com.meldaro.shopproductlist.NavigationActivity;
import com.meldaro.shopproductlist.PostalCode;

/**
 * The launcher, also opened by logout and by an offer notification. It starts MyService and sends
 * the user on at once: to sign-up without a session, to the postcode screen without a postcode,
 * else to the store listing.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        try {
            // The latitude and longitude this service saves are what the postcode screen works
            // from later.
            startService(new Intent(this, MyService.class));
        } catch (Exception e) {
            // Android 8+ refuses to start a service while the app is in the background.
            Log.v("ShowView", "MyService not started : " + e);
        }

        SharedPreferences preferences = getSharedPreferences("instafresh", Context.MODE_PRIVATE);
        Intent intent;
        // The session is checked before the postcode, so a user with a stored postcode but an
        // empty token still lands on sign-up.
        if (preferences.getString("access__token", "").equals("")) {
            intent = new Intent(this, Signup.class);
        } else if (preferences.getString("postal_code", "").equals("")) {
            intent = new Intent(this, PostalCode.class);
        } else {
            intent = new Intent(this, NavigationActivity.class);
            // NavigationActivity needs a "from" extra; only "GCM" means something to it.
            intent.putExtra("from", "Splash");
        }
        startActivity(intent);
        // Finishing keeps the splash out of the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
