/*
 * Shows web pages through Google Translate in a WebView, with a toolbar SearchView for typing
 * addresses, suggestions drawn from stored history, and banner and interstitial ads. onCreate
 * binds the views, loads the ads, reads the history and builds the suggestion adapter.
 * onCreateOptionsMenu then connects the SearchView to that adapter and to this class as its query
 * listener. Each keystroke reaches onQueryTextChange, which rebuilds the suggestions from
 * HistoryStore. Submitting text or tapping a suggestion builds a translate URL with target code
 * sd, loads it in the WebView and hides the home logo and layout; only a submit also stores the
 * address.
 */
package zenlator.com.urduweb;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.BaseColumns;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.links.AppLinks;
import com.telbevik.message.MessageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mylanguageapps.sindhiweb.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public  class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    public WebView webView;
    /**
     * The first back press sets this, and onBackPressed's delayed runnable clears it 2 s later; a
     * back press while it is true leaves the activity.
     */
    public static boolean backPressedOnce=false;
    private MessageLoader messageLoader;
    public static boolean searchSubmitted=false;
    /**
     * Replaced by a fresh list from getHistory in onCreate, updateSuggestions and
     * onQueryTextSubmit, so it holds the distinct stored addresses.
     */
    public static List<String> historyList = new ArrayList<String>();
    HistoryStore historyStore;
    SimpleCursorAdapter suggestionAdapter;
    SearchView searchView;
    /**
     * Holds the matching addresses in the same order as the rows of suggestionCursor, so a
     * dropdown position indexes this list in onSuggestionClick.
     */
    List<String> suggestions;
    /**
     * SimpleCursorAdapter needs the _ID column; the adapter shows the webSites column.
     */
    MatrixCursor suggestionCursor = null;
    String query = "";
    String launchUrl="";
    ImageView logoImage;
    InterstitialAd interstitialAd;
    /**
     * Set true only when an interstitial is closed; from then on, onResume's delayed check shows
     * no more interstitials for this instance.
     */
    boolean interstitialShown;
    RelativeLayout homeLayout;
    AdView adView;
    boolean showingWebPage=false;
    boolean fromHistory=false;

    /**
     * Installed as the WebView's client so that on small and normal screens each finished page
     * gets the iframe-removing script.
     */
    private class IframeHidingWebViewClient extends WebViewClient {

        /**
         * Masks out the size bits of screenLayout. The size constants rise from small to normal,
         * large and xlarge, so the test is true for large and xlarge screens.
         */
        public boolean isLargeScreen(Context context) {
            return (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // On smaller screens, remove the first iframe of the page and reset the body offset.
            if (!isLargeScreen(MainActivity.this)) {
                // After 20 ms, the script hides and removes the first iframe in the document and
                // sets the body's top to 0px. On a page with no iframe, the first statement
                // throws, so nothing after it runs.
                webView
                        .loadUrl("javascript:setTimeout(function(){ document.getElementsByTagName('iframe')[0].style.display=\"none\"; document.getElementsByTagName('iframe')[0].outerHTML = \"\";document.getElementsByTagName('body')[0].style.top = \"0px\";}, 20);                ;");
            }
        }
    }


    /**
     * Reads all distinct history addresses and keeps those that start with the typed text,
     * ignoring case. Example: with history [example.com, Exam.org, news.net] and query ex, the
     * first two become rows 0 and 1; an empty query matches every address.
     */
    private void updateSuggestions(
            String query) {
        suggestionCursor=null;
        suggestionCursor = new MatrixCursor(new String[]{BaseColumns._ID, "webSites"});
        suggestions=new ArrayList<String>();
        suggestions.clear();
        historyList.clear();
        try {
            // A failure to open is only printed, and execution goes on to getHistory.
            historyStore.open();
        }
        catch (SQLException s)
        {
            s.printStackTrace();
        }
        historyList=historyStore.getHistory();
        historyStore.close();
        for (int i = 0; i <= historyList.size()-1; i++) {
            if (historyList.get(i).toLowerCase().startsWith(query.toLowerCase())) {
                // The _ID is the address's index in historyList, not its index in suggestions.
                suggestionCursor.addRow(new Object[] {i, historyList.get(i)});
                suggestions.add(historyList.get(i));
            }
        }
        // changeCursor closes the previous cursor, so the old MatrixCursor is released here.
        suggestionAdapter.changeCursor(suggestionCursor);
    }

    private void loadInterstitialAd() {
        // Request a new interstitial ad.

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        // Called from onCreate and again from onAdClosed, so each closed interstitial is followed
        // by a new load.
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.query=query;
        // This added entry is replaced shortly after, when historyList is reloaded from the
        // database, which by then holds the new address.
        historyList.add(query);
        try {
            historyStore.open();
        }
        catch (SQLException s)
        {
            s.printStackTrace();
        }
        historyStore.addToHistory(query);
        historyList=historyStore.getHistory();
        historyStore.close();
        searchSubmitted=true;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard tied to the SearchView's window so that it does not cover the page
        // being loaded.
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        String code = "";
        String langOfLaunchApp = "SindhiWeb";
        // langOfLaunchApp is fixed, so this switch always gives sd. The other cases map other
        // edition names to their codes, and any other name gets ur.
        switch (langOfLaunchApp) {
            case "SindhiWeb":
                code = "sd";
                break;
            case "HindiWeb":
                code = "hi";
                break;
            case "ArabicWeb":
                code = "ar";
                break;
            case "PersianWeb":
                code = "fa";
                break;
            case "PashtoWeb":
                code = "ps";
                break;
            case "BanglaWeb":
                code = "bn";
                break;
            default:
                code = "ur";
        }
        String url1 = "";
        if (this.query.contains("http://") || this.query.contains("https://")) {
            try {
                // Form-encoding the address keeps its colons, slashes, question marks and
                // ampersands from splitting the translate URL's own parameters.
                url1 = "https://translate.google.com/translate?sl=auto&tl=" + code + "&js=y&prev=_t&hl=en&ie=UTF-8&u=" + java.net.URLEncoder.encode(query, "utf-8") + "";
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this branch, which uses the platform default
                // encoding, is not expected to run.
                url1 = "https://translate.google.com/translate?sl=auto&tl=" + code + "&js=y&prev=_t&hl=en&ie=UTF-8&u=" + java.net.URLEncoder.encode(query) + "";
                e.printStackTrace();
            }
        } else {
            try {
                url1 = "https://translate.google.com/translate?sl=auto&tl=" + code + "&js=y&prev=_t&hl=en&ie=UTF-8&u=" + java.net.URLEncoder.encode("http://" +
                        query, "utf-8") + "";
            } catch (UnsupportedEncodingException e) {
                url1 = "https://translate.google.com/translate?sl=auto&tl=" + code + "&js=y&prev=_t&hl=en&ie=UTF-8&u=" + java.net.URLEncoder.encode("http://" +
                        query) + "";
                e.printStackTrace();
            }
        }
        webView.loadUrl(url1);
        showingWebPage=true;
        // Hiding the logo and the home layout leaves the WebView's page as the visible content.
        logoImage.setVisibility(View.GONE);
        homeLayout.setVisibility(View.GONE);
        // Returning false lets the SearchView also run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        updateSuggestions(s);
        return false;
    }

    /**
     * Tries the Play Store app through the market scheme. If no activity handles that scheme,
     * ActivityNotFoundException is caught and the web page for the developer opens instead.
     */
    public void openDeveloperPage() {
        String link = "market://search?q=pub:Example%20Publisher";
        String fallback = "https://play.google.com/store/apps/developer?id=Example%20Publisher";
        try {
            //get the Google Play app if it is installed
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (android.content.ActivityNotFoundException ex) {
            //start play store activity externally
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
        }

    }

    public Intent createFacebookIntent() {
        Intent i;
        try {
            this.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/ExamplePublisher"));
        } catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePublisher"));
        }
        return i;
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses: the first only sets the flag and shows a toast, and a second
        // press within 2000 ms reaches super.onBackPressed.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit",
                    Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reload the banner ad after a configuration change.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Each configuration change requests a new banner with a default request.
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        logoImage = (ImageView)findViewById(R.id.imageView);
        homeLayout=(RelativeLayout)findViewById(R.id.rel);
        webView=(WebView)findViewById(R.id.webView);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adReq = new AdRequest.Builder().build();
        adView.loadAd(adReq);
        messageLoader = new MessageLoader(this, this.getResources()
                .getBoolean(R.bool.isDebug), false);

        historyStore=new HistoryStore(this);
        Intent intent=this.getIntent();
        // Reads the fromhistory and url extras; getStringExtra returns null when url is absent.
        fromHistory= intent.getBooleanExtra("fromhistory",false);
        launchUrl=intent.getStringExtra("url");
        try {
            historyStore.open();
        }
        catch (SQLException s)
        {
            s.printStackTrace();
        }
        // Loads the distinct stored addresses once at startup; updateSuggestions reloads them on
        // each change of the query text.
        historyList=historyStore.getHistory();
        historyStore.close();
        // Starts with no cursor. updateSuggestions supplies MatrixCursors, whose webSites column
        // is bound to text1 of the platform's one-line list item.
        suggestionAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{"webSites"},
                new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitialAdId));
        interstitialShown=false;

        // Set an AdListener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
                interstitialShown=true;
            }
        });
        // Starts the first interstitial load; onResume's delayed check shows the ad once isLoaded
        // is true.
        loadInterstitialAd();


        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on, while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.invokeZoomPicker();
        // With a WebViewClient set, links load inside this WebView and do not go to an external
        // browser.
        webView.setWebViewClient(new IframeHidingWebViewClient());
        // The javascript: URL loaded in onPageFinished only runs with JavaScript enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // zooms.
                return false;
            }
        });
        if (savedInstanceState != null) {
            // Restores the WebView's back and forward list that onSaveInstanceState stored in the
            // bundle.
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);

        // Get the search menu item.
        MenuItem searchItem = menu.findItem(R.id.action_forwarding_contact_search);

        // Get SearchView object.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Keeps the field expanded in the toolbar; clearFocus below drops the focus the field may
        // take when it expands.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.searchview_hint));
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.clearFocus();
        // searchView must be set before any query event arrives, because the submit and click
        // handlers use its window token.
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true stops the SearchView from copying a highlighted suggestion into
                // the field during keyboard selection.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                // The position matches an index in suggestions, because that list and the cursor
                // rows were filled in the same order.
                query = suggestions.get(position);
                String code = "";
                String langOfLaunchApp = "SindhiWeb";
                switch (langOfLaunchApp) {
                    case "SindhiWeb":
                        code = "sd";
                        break;
                    case "HindiWeb":
                        code = "hi";
                        break;
                    case "ArabicWeb":
                        code = "ar";
                        break;
                    case "PersianWeb":
                        code = "fa";
                        break;
                    case "PashtoWeb":
                        code = "ps";
                        break;
                    case "BanglaWeb":
                        code = "bn";
                        break;
                    default:
                        code = "ur";
                }
                String url1 = "";
                // Builds the URL the same way onQueryTextSubmit does, but a clicked suggestion is
                // not inserted into history again.
                if (query.contains("http://") || query.contains("https://")) {
                    try {
                        url1 = "https://translate.google.com/translate?sl=auto&tl=" + code + "&js=y&prev=_t&hl=en&ie=UTF-8&u=" + java.net.URLEncoder.encode(query, "utf-8") + "";
                    } catch (UnsupportedEncodingException e) {
                        url1 = "https://translate.google.com/translate?sl=auto&tl=" + code + "&js=y&prev=_t&hl=en&ie=UTF-8&u=" + java.net.URLEncoder.encode(query) + "";
                        e.printStackTrace();
                    }
                } else {
                    try {
                        url1 = "https://translate.google.com/translate?sl=auto&tl=" + code + "&js=y&prev=_t&hl=en&ie=UTF-8&u=" + java.net.URLEncoder.encode("http://" +
                                query, "utf-8") + "";
                    } catch (UnsupportedEncodingException e) {
                        url1 = "https://translate.google.com/translate?sl=auto&tl=" + code + "&js=y&prev=_t&hl=en&ie=UTF-8&u=" + java.net.URLEncoder.encode("http://" +
                                query) + "";
                        e.printStackTrace();
                    }
                }
                webView.loadUrl(url1);
                // Passing false puts the address in the field without firing onQueryTextSubmit, so
                // the page is not loaded twice and no row is added.
                searchView.setQuery(suggestions.get(position), false);
                logoImage.setVisibility(View.GONE);
                homeLayout.setVisibility(View.GONE);
                // Returning true marks the click as handled, so the SearchView takes no default
                // action of its own.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edition name is fixed at build time; only the Urdu edition uses the shared link helpers.
        if (item.getItemId() == R.id.fb) {

            // The switch is on the literal SindhiWeb, so the default branch always runs:
            // createFacebookIntent here, and openDeveloperPage in the next item's switch.
            switch ("SindhiWeb") {
                case "UrduWeb":
                    AppLinks.openFacebookPage(this);
                    break;
                default:
                    Intent i = createFacebookIntent();
                    startActivity(i);
            }
        } else if (item.getItemId() == R.id.ZenlaTorApps) {
            switch ("SindhiWeb") {
                case "UrduWeb":
                    AppLinks.openMoreApps(this);
                    break;
                default:
                    this.openDeveloperPage();
                    break;
            }
        } else if (item.getItemId() == R.id.about) {
            startActivity(new Intent(this, About.class));
        } else if (item.getItemId() == R.id.tellafriend) {
            AppLinks.shareApp(this, this.getString(R.string.app_name));
        }
        // Every item also goes to the superclass, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();


    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate also passes the same bundle to restoreState when it is not null.
        webView.restoreState(savedInstanceState);
    }

    /**
     * Each resume posts a check that runs 10 s later. The interstitial is shown only if it is
     * loaded and interstitialShown is still false.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if (interstitialAd.isLoaded()&&interstitialShown==false) {
                    interstitialAd.show();
                }
            }
        };

        handler.postDelayed(r, 10000);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the WebView's back and forward list in the bundle that onCreate and
        // onRestoreInstanceState later pass to restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
