/*
 * Stand-in for AppUpdater, which is not served here: an app-store update check. The store cannot
 * be reached, so no update is ever found and nothing is shown.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;

public class AppUpdater {
    public AppUpdater(Context context) {
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    /**
     * Finds no update, so the chosen display is never used.
     */
    public void start() {
    }
}
