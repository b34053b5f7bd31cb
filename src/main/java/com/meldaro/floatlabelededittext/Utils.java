/*
 * Hands out unique view ids, using View.generateViewId on API 17 and later and an atomic counter
 * below that.
 */
package com.meldaro.floatlabelededittext;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class Utils {
    /**
     * Holds the next fallback id, shared by all threads calling generateId.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateId() {
        if (Build.VERSION.SDK_INT < 17) {
            // Fallback for View.generateViewId(): ids wrap around below 0x00FFFFFF
            int result;
            int newValue;
            // Compare-and-set retries if another thread changed the counter in between; e.g.
            // 16777215 is returned and stores 1.
            do {
                result = sNextGeneratedId.get();
                newValue = result + 1;
                if (newValue > 16777215) {
                    newValue = 1;
                }
            } while (!sNextGeneratedId.compareAndSet(result, newValue));

            return result;
        } else {
            return View.generateViewId();
        }
    }
}
