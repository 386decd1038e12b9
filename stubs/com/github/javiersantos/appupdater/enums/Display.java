/*
 * Stand-in for AppUpdater, which is not served here: an app-store update check. The store cannot
 * be reached, so no update is ever found and nothing is shown.
 */
package com.github.javiersantos.appupdater.enums;

public enum Display {
    DIALOG
}
