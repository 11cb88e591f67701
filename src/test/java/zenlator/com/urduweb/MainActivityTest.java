/*
 * Robolectric tests of what MainActivity shows and does. They cover the toolbar and search field,
 * address submission through a translation page, suggestions from stored addresses, the iframe
 * script, menu links, exiting with the back button, ad timing, and configuration changes. Each
 * test uses one ActivityController, so pause, resume, configurationChange and recreate all act on
 * the activity that start built. start idles the main looper so that posted work has run before
 * the test looks.
 */
package zenlator.com.urduweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.mylanguageapps.sindhiweb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String TRANSLATE =
            "https://translate.google.com/translate?sl=auto&tl=sd&js=y&prev=_t&hl=en&ie=UTF-8&u=";

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh controller.
     */
    private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private MainActivity start() {
        MainActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Advances the paused main looper's clock and runs the delayed messages that fall due. The
     * tests use it for the 2 s back-press window and the 10 s interstitial delay.
     */
    private static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Copies before sorting, so a list such as the static historyList is left in its own order,
     * which no test asserts.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<String>(list);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void startShowsToolbarSearchFieldLogoAndSeededHistory() {
        MainActivity activity = start();
        assertEquals("SindhiWeb", activity.getSupportActionBar().getTitle());
        assertFalse(activity.searchView.isIconified());
        assertEquals("Type a web address", activity.searchView.getQueryHint());
        assertEquals(View.VISIBLE, activity.logoImage.getVisibility());
        assertEquals(View.VISIBLE, activity.homeLayout.getVisibility());
        // The database file has content after start, while the static historyList stays empty
        // until an address is submitted.
        assertTrue(activity.getDatabasePath("urduweb.db").length() > 0);
        assertTrue(MainActivity.historyList.isEmpty());
        // Reads adView's private request field by reflection. It is non-null once start has run.
        assertNotNull(ReflectionHelpers.getField(activity.adView, "request"));
    }

    @Test
    public void submittedAddressIsStoredAndLoadedThroughTheTranslationPage() {
        MainActivity activity = start();
        activity.searchView.setQuery("example.com", true);
        assertEquals(TRANSLATE + "http%3A%2F%2Fexample.com", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.logoImage.getVisibility());
        assertEquals(View.GONE, activity.homeLayout.getVisibility());
        activity.searchView.setQuery("http://example.org/a b", true);
        assertEquals(TRANSLATE + "http%3A%2F%2Fexample.org%2Fa+b", shadowOf(activity.webView).getLastLoadedUrl());
        activity.searchView.setQuery("https://example.net", true);
        assertEquals(TRANSLATE + "https%3A%2F%2Fexample.net", shadowOf(activity.webView).getLastLoadedUrl());
        // All three entries are stored as typed, without the scheme that was added for loading.
        assertEquals(Arrays.asList("example.com", "http://example.org/a b", "https://example.net"),
                sorted(MainActivity.historyList));
    }

    @Test
    public void typingSuggestsStoredAddressesOnceInAnyCaseAndAClickLoadsOne() {
        MainActivity activity = start();
        // One address is submitted twice, and another differs from it only in case. Typing EXAMPLE
        // lists each of the two once, so matching ignores case and duplicates are dropped, while
        // the https address does not match.
        for (String address : new String[]{"example.com", "Example.org", "example.com", "https://other.net"}) {
            activity.searchView.setQuery(address, true);
        }
        activity.searchView.setQuery("EXAMPLE", false);
        Cursor cursor = activity.searchView.getSuggestionsAdapter().getCursor();
        List<String> shown = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // webSites is the cursor column that holds the stored addresses.
            shown.add(cursor.getString(cursor.getColumnIndex("webSites")));
        }
        assertEquals(Arrays.asList("Example.org", "example.com"), sorted(shown));

        // The suggestion order is not fixed, so the test looks up the position instead of assuming
        // one.
        int position = shown.indexOf("Example.org");
        AutoCompleteTextView field = (AutoCompleteTextView) activity.searchView
                .findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // The listener is called directly. The position picks the suggestion, which is loaded and
        // also put into the field.
        field.getOnItemClickListener().onItemClick(null, null, position, position);
        assertEquals(TRANSLATE + "http%3A%2F%2FExample.org", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("Example.org", activity.searchView.getQuery().toString());
        activity.searchView.setQuery("HTTPS", false);
        // HTTPS matches only the https address, so position 0 picks it, and its scheme is kept
        // when it loads.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(TRANSLATE + "https%3A%2F%2Fother.net", shadowOf(activity.webView).getLastLoadedUrl());
    }

    /** Finishes a page in the WebView and tells whether the iframe script ran. */
    private boolean finishedPageRunsIframeScript() {
        MainActivity activity = start();
        ShadowWebView webView = shadowOf(activity.webView);
        // From here on, each loadUrl runs the client's page callbacks, so loading the page below
        // reaches onPageFinished.
        webView.performSuccessfulPageLoadClientCallbacks();
        activity.webView.loadUrl("https://example.com/");
        // The script's own load finishes no further page.
        webView.performNoPageLoadClientCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
        // The script is recognised by its javascript scheme together with its lookup of the first
        // iframe. Any other last URL means it did not run.
        return webView.getLastLoadedUrl().startsWith("javascript:")
                && webView.getLastLoadedUrl().contains("getElementsByTagName('iframe')[0]");
    }

    @Test
    public void finishedPageLosesItsFirstIframeOnNormalScreens() {
        assertTrue(finishedPageRunsIframeScript());
    }

    @Test
    @Config(qualifiers = "large")
    public void finishedPageKeepsItsIframesOnLargeScreens() {
        assertFalse(finishedPageRunsIframeScript());
    }

    @Test
    public void menuOpensFacebookMoreAppsAboutAndShare() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());

        shadow.clickMenuItem(R.id.fb);
        assertEquals("https://www.facebook.com/ExamplePublisher", shadow.getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the Facebook app's package is installed, the same item opens the page through that
        // app's fb link instead of the web address.
        packages.installPackage(facebook);
        shadow.clickMenuItem(R.id.fb);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/ExamplePublisher",
                shadow.getNextStartedActivity().getDataString());

        shadow.clickMenuItem(R.id.ZenlaTorApps);
        // The store app's search link is the first thing tried.
        assertEquals("market://search?q=pub:Example%20Publisher", shadow.getNextStartedActivity().getDataString());
        // With no store app, only a browser answers.
        ComponentName browser = new ComponentName("browser", "browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, web);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves. The market link can then not be started, and the activity must
        // open the https developer page that the browser's filter matches.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadow.clickMenuItem(R.id.ZenlaTorApps);
        assertEquals("https://play.google.com/store/apps/developer?id=Example%20Publisher",
                shadow.getNextStartedActivity().getDataString());
        // Turned off again so that the About and share intents below need no matching activity.
        shadowOf(activity.getApplication()).checkActivities(false);

        shadow.clickMenuItem(R.id.about);
        Intent about = shadow.getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        // The About intent is built into a real activity so that its layout can be checked for the
        // app name.
        View aboutScreen = Robolectric.buildActivity(About.class, about).setup().get().findViewById(android.R.id.content);
        assertTrue(hasText(aboutScreen, "SindhiWeb"));

        shadow.clickMenuItem(R.id.tellafriend);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("SindhiWeb", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the app name, a colon and the store details address for this package.
        assertEquals("SindhiWeb: https://play.google.com/store/apps/details?id=com.mylanguageapps.sindhiweb",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static boolean hasText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // True only when some view holds the text and the first match is shown, which means it and
        // all its ancestors are visible.
        return !found.isEmpty() && found.get(0).isShown();
    }

    @Test
    public void backLeavesOnlyOnASecondPressWithinTwoSeconds() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        idleFor(2);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        idleFor(2);
    }

    @Test
    public void interstitialShowsOnceTenSecondsAfterResumeAndIsRequestedAgain() {
        MainActivity activity = start();
        idleFor(9);
        assertFalse(activity.interstitialShown);
        idleFor(1);
        assertTrue(activity.interstitialShown);
        Object nextAd = ReflectionHelpers.getField(activity.interstitialAd, "request");
        assertNotNull(nextAd);
        controller.pause().resume();
        idleFor(10);
        assertSame(nextAd, ReflectionHelpers.getField(activity.interstitialAd, "request"));
    }

    @Test
    public void bannerIsRequestedAgainOnAHandledConfigurationChange() {
        MainActivity activity = start();
        Object first = ReflectionHelpers.getField(activity.adView, "request");
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // The same instance survives, so the activity handled the change itself, and the new
        // request object shows that it asked for another banner.
        assertSame(activity, controller.get());
        assertNotSame(first, ReflectionHelpers.getField(activity.adView, "request"));
    }

    @Test
    public void recreatedActivityKeepsTheWebViewPage() {
        MainActivity activity = start();
        activity.searchView.setQuery("example.com", true);
        String page = shadowOf(activity.webView).getLastLoadedUrl();
        // The history entry gives the WebView a page to save, so after recreate the new instance's
        // WebView reports the same address.
        shadowOf(activity.webView).pushEntryToHistory(page);
        controller.recreate();
        assertNotSame(activity, controller.get());
        assertEquals(page, controller.get().webView.getUrl());
    }
}
