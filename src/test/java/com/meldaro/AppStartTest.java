/*
 * Runs one Robolectric test from a fresh StandIn.start through SplashScreen to the next screen. It
 * prints every visible text on that screen and checks that the screen is Signup and that the
 * splash finishes.
 */
package com.meldaro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the server stand-in, then SplashScreen, and the texts of the screen it reaches.
 * Run alone with: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserReachesSignup() throws Exception {
        StandIn.start();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // StandIn.next returns the activity the splash started.
        Activity screen = StandIn.next(splash);
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Reached " + screen.getClass().getSimpleName() + ":" + texts);
        assertTrue(splash.isFinishing());
        assertTrue(screen instanceof Signup);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text prints the hint in brackets, so a field with hint Name shows as [Name].
            // An empty field with no hint prints [null].
            texts.append("\n  ").append(text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
