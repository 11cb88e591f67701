/*
 * Runs MainActivity once and prints what its screen shows, optionally after submitting the address
 * system property; it asserts nothing. Background downloads get about 3 s of real time, and then
 * Robolectric's clock jumps 11 s, so delayed work such as the 10 s interstitial has run before the
 * report.
 */
package zenlator.com.urduweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app as its users do: MainActivity under Robolectric, the Android host here, on the
 * device's wall clock. Run as `mvn -q test -Dtest=Start`, with -Daddress=TEXT to submit TEXT in
 * the search field first. It prints what the screen shows 10 s after resume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinishingWebView.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String address = System.getProperty("address");
        if (address != null) {
            activity.searchView.setQuery(address, true);
        }
        // Background downloads post their results to the main looper.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moves only the looper's own clock past 10 s, which is separate from the real time slept
        // above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Search field: " + activity.searchView.getQuery() + " (hint: "
                + activity.searchView.getQueryHint() + ")");
        System.out.println("Logo shown: " + (activity.logoImage.getVisibility() == View.VISIBLE));
        System.out.println("Home layout shown: " + (activity.homeLayout.getVisibility() == View.VISIBLE));
        System.out.println("WebView shown: " + (activity.webView.getVisibility() == View.VISIBLE));
        System.out.println("WebView address: " + shadowOf(activity.webView).getLastLoadedUrl());
        // Only dialogs still showing are listed, so a dismissed one is skipped. A dialog whose
        // view is a WebView prints the data it was loaded with, since the message text goes there.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
                System.out.println("Dialog: " + shown.getTitle());
                // Empty plain messages are skipped, so a dialog that shows its text in a WebView
                // prints no blank line.
                if (shown.getMessage() != null && shown.getMessage().length() > 0) {
                    System.out.println("Dialog text: " + shown.getMessage());
                }
                if (shown.getView() instanceof WebView) {
                    System.out.println("Dialog text: " + shadowOf((WebView) shown.getView()).getLastLoadData().data);
                }
            }
        }
        // Only the latest toast is printed.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
