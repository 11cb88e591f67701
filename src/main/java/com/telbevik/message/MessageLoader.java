/*
 * Downloads, parses and shows a remote message dialog. The constructor configures Firebase Remote
 * Config and starts a fetch; its completion reads message_timestamp and, when that is newer than
 * the stored one or an earlier download was never shown, runs MessageFetchTask. On a worker thread
 * the task downloads a zip only when the server copy is newer, unpacks it to a local XML file,
 * parses it into message and URL-decodes its text; back on the UI thread handleResult decides
 * whether to show it. MessagePrefs carries timestamps and the shown flag between runs.
 */
package com.telbevik.message;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageLoader {

    private Context context;
    private ConfigHelper configHelper;
    private FirebaseRemoteConfig remoteConfig;
    private MessagePrefs prefs;
    private boolean debugMode;
    private AnalyticsTracker analytics;
    /**
     * One file in the app's private files directory, written by extractZip, read by
     * parseMessageXml and deleted by downloadStream when the server reports no modification time.
     */
    private final String xmlFileName = "PDMSMessageXML.xml";
    private String language;
    public  MessageData message;
    private String url;
    /**
     * 12 hours, 43,200,000 ms; gates both downloading in downloadStream and showing a non-urgent
     * message in handleResult.
     */
    private long refreshIntervalMs = DateUtils.HOUR_IN_MILLIS * 12;
    /**
     * Set by fetchMessage on the worker thread and read by handleResult afterwards; true only when
     * the XML file exists and was parsed and decoded without an exception.
     */
    private boolean fileReady;
    private boolean analyticsEnabled;


    /**
     * context must be an Activity, since fetchRemoteConfig casts it; analytics and configHelper
     * are created first because the connectivity branch uses them.
     */
    public MessageLoader(Context context, boolean dbMode, boolean enableAnalysis) {
        this.context = context;
        debugMode = dbMode;
        analyticsEnabled = enableAnalysis;
        analytics = new AnalyticsTracker(context, dbMode, analyticsEnabled);
        configHelper = new ConfigHelper(context, debugMode);
        prefs = new MessagePrefs(context);
        language = Locale.getDefault().getLanguage();
        message = new MessageData();
        String packageName = context.getPackageName();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode off means fetchRemoteConfig keeps its 3600 second cache expiration.
        remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
        remoteConfig.setDefaults(AppResources.Xml.remote_config_defaults);
        if (debugMode) {
            // Debug mode clears the shown flag on every start so the same message can appear
            // again.
            prefs.setShown(false);
            url = "https://content.example/urdunews/XMLgenerator/public/xml/debug/"+packageName+".zip";
        } else {
            url = "https://content.example/a/xml/production/"+packageName+".zip";
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network (null info) configHelper.check() and the hit event are skipped,
        // but the remote config fetch still runs.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
            configHelper.check();
            analytics.trackHitPage();
        }
        fetchRemoteConfig();
    }

    private void fetchRemoteConfig() {
        long cacheExpiration = 3600; // 1 hour in seconds.
        // In developer mode the cache expiration is 0, so each fetch
        // retrieves values from the service.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) cacheExpiration = 0;
        // Binding the listener to the Activity makes Play services drop it when that Activity
        // stops, so a fetch finishing after onStop never reaches checkForNewMessage.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener((Activity) context,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                        }
                        // Runs even when the fetch fails, comparing against previously activated
                        // or default values.
                        checkForNewMessage();
                    }
                });
    }

    private void checkForNewMessage() {
        // The remote value must parse as a long; otherwise this throws NumberFormatException
        // inside the completion callback.
        long TimeStamp = Long.parseLong(remoteConfig.getString("message_timestamp").trim());
        // && binds tighter than ||: with stored 100 and remote 200 the task runs; with both at 100
        // it runs only if the shown flag is false and lastDownloaded is above 0.
        long prevTimeStamp = prefs.getTimestamp();
        // A message downloaded and not yet shown is checked again on later starts.
        if (TimeStamp > prevTimeStamp || !prefs.isShown() && prefs.getLastDownloaded() > 0) {
            // Stored before the download starts, so this stamp is not fetched again later unless
            // the unshown-download branch applies.
            prefs.setTimestamp(TimeStamp);
            new MessageFetchTask().execute(url);
        }
    }

    /**
     * doInBackground runs fetchMessage off the UI thread; onPostExecute runs handleResult on it,
     * which is needed because it builds views and dialogs.
     */
    private class MessageFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            return fetchMessage(urls);
        }

        @Override
        protected void onPostExecute(String result) {

            handleResult(result);
        }

        protected String fetchMessage(String... urls) {

            InputStream is = downloadStream(urls[0]);

            // A null stream (download not due, server not newer, or a network error) skips
            // extraction, and the existing local file, if any, is parsed again.
            if (is != null) {
                try {
                    extractZip(is);
                } catch (IOException e) {
                    // Resetting lastModified to 0 makes any positive server time count as newer,
                    // so the next due check downloads again.
                    prefs.setLastModified(0);
                    e.printStackTrace();
                }
            }
            File file = new File(context.getFilesDir(), xmlFileName);
            if (file.exists())
                fileReady = true;
            else
                fileReady = false;
            try {
                if (fileReady) {
                    parseMessageXml();
                    decodeMessageFields();
                }
            } catch (Exception e) {
                // Also catches IllegalArgumentException from URLDecoder on malformed escapes;
                // either way fileReady ends false and no dialog shows.
                fileReady = false;
                e.printStackTrace();
            }
            return "Completed.";
        }

        /**
         * An urgent message shows as soon as it is unshown; a non-urgent one needs
         * refreshIntervalMs since the last download, so one downloaded at time t is first shown by
         * a run reaching here at t + 43,200,000 ms or later.
         */
        protected void handleResult(String result) {

            Log.i("PDMSMessage Async Task ", result);
            if (fileReady) {
                long TimeStamp = Long.parseLong(remoteConfig.getString("message_timestamp").trim());
                long now = System.currentTimeMillis();
                long lastDownloaded = prefs.getLastDownloaded();
                if (message.isUrgent() && !prefs.isShown()) {
                    // Shown is set before the dialog is built; showMessageDialog clears it again
                    // if the Activity is finishing.
                    prefs.setShown(true);
                    showMessageDialog();
                    prefs.setTimestamp(TimeStamp);
                } else if (!prefs.isShown()) {
                    if (now >= lastDownloaded + refreshIntervalMs) {
                        prefs.setShown(true);
                        showMessageDialog();
                        prefs.setTimestamp(TimeStamp);
                    }
                }
            }
        }
    }

    /**
     * Returns an open stream only when a download is due (interval elapsed or debug mode) and the
     * server copy is newer than the stored one; any other case, including an IOException, gives
     * null.
     */
    InputStream downloadStream(String urlString) {
        InputStream stream = null;
        long now = System.currentTimeMillis();
        if (now >= prefs.getLastDownloaded() + refreshIntervalMs || debugMode) {
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // getLastModified sends the request and returns 0 when the server gives no
                // Last-Modified header.
                long web_file_timestamp = connection.getLastModified();
                connection.disconnect();
                // With no usable server time the local XML is deleted, so fetchMessage finds no
                // file and shows nothing.
                if (web_file_timestamp <= 0) {
                    File file = new File(context.getFilesDir(), xmlFileName);
                    file.delete();
                }
                // Example: stored 1000 and server 2000 downloads; server 1000 returns null and the
                // existing file is reused.
                long last_modified = prefs.getLastModified();
                // Download only when the server copy is newer than the stored one
                if (web_file_timestamp > last_modified) {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.connect();
                    stream = connection.getInputStream();
                    prefs.setLastDownloaded(now);
                    prefs.setLastModified(web_file_timestamp);
                    prefs.setShown(false);
                }
                return stream;
            } catch (IOException e) {
                return stream;
            }
        }
        return stream;
    }

    /**
     * Builds the dialog in two stages: the WebView first loads the chosen HTML, and only after a
     * page finishes is the AlertDialog created around it, posted to the main looper.
     */
    protected void showMessageDialog() {

        WebView webView = new WebView(context);
        String html;
        // For "ar" the presence of htmlText decides the branch: htmlTextAr is used only when
        // htmlText is also set, otherwise textAr then text; other languages use htmlText, then
        // text.
        switch (language) {
            case "ar":
                if (message.getHtmlText() != null)
                    if (message.getHtmlTextAr() != null) html = message.getHtmlTextAr();
                    else html = message.getHtmlText();
                else
                if (message.getTextAr() != null) html = message.getTextAr();
                else html = message.getText();
                break;

            default:
                if (message.getHtmlText() != null)
                    html = message.getHtmlText();
                else
                    html = message.getText();
                break;

        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webView.loadData(html, "text/html; charset=UTF-8", "UTF-8");
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                new Handler().post(new Runnable() {
                    public void run() {
                        // A link followed in the message finishes a page in the dialog already shown.
                        if (view.getParent() != null) return;
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setCancelable(false);
                        String title;
                        title = ("ar".equals(language)) ?
                                (message.getTitleAr() != null ?
                                        message.getTitleAr() :
                                        message.getTitle()) :
                                message.getTitle();
                        alertDialog.setTitle(title);
                        // The WebView becomes the dialog content, which gives it a parent and
                        // makes later page loads return early above.
                        alertDialog.setView(view);
                        String button;
                        button = ("ar".equals(language)) ?
                                (message.getButtonAr() != null ?
                                        message.getButtonAr() :
                                        message.getButton()) :
                                message.getButton();
                        alertDialog.setPositiveButton(button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        analytics.trackSelection("Message", "Download", message.getTitle());
                                        // Opens the message url outside the app; NEW_TASK lets
                                        // this work from a non-Activity context.
                                        Uri uri = Uri.parse(message.getUrl());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                });
                        alertDialog.setNegativeButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        analytics.trackSelection("Message", "Cancel", message.getTitle());
                                        dialog.dismiss();
                                    }
                                });
                        // The dialog is shown only when plain text was parsed, even if the page
                        // came from htmlText.
                        if (message.getText() != null) {
                            // With overlay permission the dialog uses a system alert window type,
                            // so it can appear above other apps.
                            if (context.getPackageManager().checkPermission
                                    (Manifest.permission.SYSTEM_ALERT_WINDOW,
                                            context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                                AlertDialog dialog = alertDialog.create();
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                dialog.show();
                            } else {
                                if (context instanceof Activity) {
                                    if (((Activity) context).isFinishing()) {
                                        // A finishing Activity cannot show the dialog, so the
                                        // shown flag is cleared for a later start to retry.
                                        prefs.setShown(false);
                                    } else {
                                        alertDialog.show();
                                    }
                                } else {
                                    alertDialog.show();
                                }
                            }
                        }
                    }
                });
            }
            // Links open inside the same WebView and count as new page loads; returning true keeps
            // the system from handing them elsewhere.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Truncates the XML file first, then writes every zip entry's bytes into it one after another,
     * so an archive with two entries yields both back to back in one file; each entry is buffered
     * whole in memory before writing.
     */
    void extractZip(InputStream in) throws IOException {

        FileOutputStream out;
        out = context.openFileOutput(xmlFileName, Context.MODE_PRIVATE);
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int offset = -1;
                while((offset = zin.read(buffer)) != -1)
                {
                    baos.write(buffer,0, offset);
                }
                byte[] data = baos.toByteArray();
                out.write(data);
            }
        } finally {
            // Closing zin also closes the download stream it wraps; out is closed even when
            // reading fails, which can leave a partial file.
            zin.close();
            out.close();
        }
    }

    /**
     * Walks the file with a pull parser; for each known start tag it steps one event and stores
     * that text, ignoring unknown tags, and the loop's own next() then passes the element's end
     * tag.
     */
    void parseMessageXml()
            throws IOException, XmlPullParserException {

        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        InputStream is = context.openFileInput(xmlFileName);
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    switch (name){
                        case "title":
                            eventType = parser.next();
                            message.setTitle(parser.getText().toString());
                            break;
                        case "title_ar":
                            eventType = parser.next();
                            message.setTitleAr(parser.getText().toString());
                            break;
                        case "text":
                            eventType = parser.next();
                            message.setText(parser.getText().toString());
                            break;
                        case "text_ar":
                            eventType = parser.next();
                            message.setTextAr(parser.getText().toString());
                            break;
                        case "htmlText":
                            eventType = parser.next();
                            message.setHtmlText(parser.getText().toString());
                            break;
                        case "htmlText_ar":
                            eventType = parser.next();
                            message.setHtmlTextAr(parser.getText().toString());
                            break;
                        case "button":
                            eventType = parser.next();
                            message.setButton(parser.getText().toString());
                            break;
                        case "button_ar":
                            eventType = parser.next();
                            message.setButtonAr(parser.getText().toString());
                            break;
                        case "url":
                            eventType = parser.next();
                            message.setUrl(parser.getText().toString());
                            break;
                        case "ts":
                            eventType = parser.next();
                            message.setTs(parser.getText().toString());
                            break;
                        case "isUrgent":
                            eventType = parser.next();
                            // Only the exact text "1" marks urgent; "true" or " 1" does not.
                            message.setUrgent("1".equals(parser.getText().toString()));
                            break;
                    }
            }
            eventType = parser.next();
        }
        is.close();
    }

    /**
     * URL-decodes the four text fields in place, so "Hello%20World+now" becomes "Hello World now";
     * title, button and url stay as parsed.
     */
    void decodeMessageFields ()  {
        if (message.getText() != null) {
            try {
                message.setText(URLDecoder.decode(message.getText(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (message.getTextAr() != null) {
            try {
                message.setTextAr(URLDecoder.decode(message.getTextAr(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (message.getHtmlText() != null) {
            try {
                message.setHtmlText(URLDecoder.decode(message.getHtmlText(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (message.getHtmlTextAr() != null) {
            try {
                message.setHtmlTextAr(URLDecoder.decode(message.getHtmlTextAr(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
