/*
 * Builds and starts intents that take the user out of the app: a plain-text share of the app's
 * store page, the publisher's Facebook page and the publisher's developer page on Google Play.
 * Each method only starts an activity from the given Activity and returns at once.
 */
package com.common.links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Link helpers shared by the app's editions.
 */
public class AppLinks {

    /**
     * Starts a share chooser whose text names the app and gives its store address.
     */
    public static void shareApp(Activity activity, String appName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, appName);
        // getPackageName puts the running edition's own package in the store address, and appName
        // serves as subject, text prefix and chooser title alike.
        share.putExtra(Intent.EXTRA_TEXT, appName + ": https://play.google.com/store/apps/details?id="
                + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, appName));
    }

    public static void openFacebookPage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePublisher")));
    }

    public static void openMoreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Publisher")));
    }
}
