/*
 * Sends Firebase Analytics events for the message feature, each logged as SELECT_CONTENT with item
 * id, item name and content type parameters. The constructor stores the context and enabled flag,
 * hashes the device id, reads the display size and logs one event when enabled. trackHitPage and
 * trackSelection do nothing while disabled; MessageLoader calls the first on a connected start and
 * the second from the message dialog's buttons.
 */
package com.telbevik.message;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AnalyticsTracker {

    private Context context;
    private boolean debugMode;
    private boolean enabled;
    /**
     * Lowercase hex MD5 of the ANDROID_ID followed by the package name; empty when MD5 is
     * unavailable.
     */
    private String deviceHash;
    private MessagePrefs prefs;
    private FirebaseAnalytics analytics;

    public  AnalyticsTracker (Context c, boolean dbMode, boolean enable) {
        context = c;
        debugMode = dbMode;
        enabled = enable;
        prefs = new MessagePrefs(context);
        String packageName = context.getPackageName();
        deviceHash = md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + packageName);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); Point size = new Point();
        // getSize needs HONEYCOMB_MR2 or later, so earlier releases read width and height
        // separately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size.x = display.getWidth(); size.y = display.getHeight();
        } else {
            display.getSize(size);
        }
        if (enabled) {
            // The Firebase instance is fetched here only when enabled, so analytics stays null for
            // a disabled tracker.
            analytics = FirebaseAnalytics.getInstance(c);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Initilize");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "set");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "s1");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    /**
     * Hashes the default-charset bytes of s and hex-encodes each digest byte, left-padding to two
     * digits so a successful result is always 32 characters; byte 0x0A gives "a", padded to "0a".
     * Returns an empty string if the MD5 algorithm is missing.
     */
    protected  String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public  void  trackHitPage() {
        if (!enabled) return;
        analytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "hitPage");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "hitPage");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "s1");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public  void  trackSelection(String iType, String iName, String itemBool) {
        if (!enabled) return;
        // The item name is iType when itemBool is longer than one character, otherwise itemBool
        // itself: ("Message", "Cancel", "Hi") logs name "Message", while a one-letter itemBool "A"
        // logs "A".
        String action;
        if (itemBool.length() > 1)
            action = iType;
        else
            action = itemBool;
        analytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, iType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, iName);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
