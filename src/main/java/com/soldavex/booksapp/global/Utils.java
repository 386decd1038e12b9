package com.soldavex.booksapp.global;

import android.app.Activity;
import android.content.Intent;

public class Utils {
    /**
     * Starts the given screen and closes the current one.
     */
    public static void pageTransition(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
        activity.finish();
    }
}
