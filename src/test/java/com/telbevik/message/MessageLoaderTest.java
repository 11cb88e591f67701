/*
 * Robolectric tests of the message download and update check that run when MainActivity starts.
 * Each test writes a remote config file, may serve a zipped message XML over HTTPS through a local
 * proxy, then starts MainActivity and inspects the dialogs it left. serve must come before start,
 * because it sets up the inline AsyncTask executor, proxy, trust and config that the start's
 * download uses. restore undoes the JVM-wide settings after each test.
 */
package com.telbevik.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import zenlator.com.urduweb.MainActivity;
import zenlator.com.urduweb.ShadowFinishingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinishingWebView.class)
public class MessageLoaderTest {
    /**
     * Holds every field the loader parses. The text fields are percent-encoded, so, for example,
     * the escaped space in the plain text decodes to "Big news". Both ts and isUrgent are 1.
     */
    private static final String MESSAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message>"
            + "<title>News</title><title_ar>TitleAr</title_ar>"
            + "<text>Big%20news</text><text_ar>%D8%AE%D8%A8%D8%B1</text_ar>"
            + "<htmlText>%3Cb%3EBig%20news%3C%2Fb%3E</htmlText><htmlText_ar>%3Cb%3E%D8%AE%D8%A8%D8%B1%3C%2Fb%3E</htmlText_ar>"
            + "<button>Open</button><button_ar>ButtonAr</button_ar>"
            + "<url>https://example.com/app</url><ts>1</ts><isUrgent>1</isUrgent></message>";

    /**
     * Holds the config files, the served tree and the keystore. JUnit deletes the folder after
     * each test, so each test gets fresh files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Read when the test instance is built, before any test changes the locale, so restore can put
     * the original back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        // System properties are JVM-wide, and without this a proxy or config path would leak into
        // the next test run in the same JVM.
        System.clearProperty("remoteconfig.file");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        Locale.setDefault(locale);
    }

    /** Points the remote config at a file holding these key and value pairs. */
    private void remoteConfig(String... keysAndValues) throws IOException {
        // Writes a defaultsMap document with one entry element, holding a key and a value, for
        // each pair. For example, the pair latest_version_code and 2 gives a single entry. Keys
        // and values go in unescaped, so they must be plain text, and an odd number of arguments
        // throws ArrayIndexOutOfBoundsException.
        StringBuilder xml = new StringBuilder("<defaultsMap>");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            xml.append("<entry><key>").append(keysAndValues[i]).append("</key><value>")
                    .append(keysAndValues[i + 1]).append("</value></entry>");
        }
        File file = folder.newFile();
        Files.write(file.toPath(), xml.append("</defaultsMap>").toString().getBytes(StandardCharsets.UTF_8));
        // Each call writes a new file and repoints the property, so a later call replaces every
        // earlier pair. The update test relies on this when it changes latest_version_code, and
        // serve's own call drops any config written before it.
        System.setProperty("remoteconfig.file", file.getPath());
    }

    private static MainActivity start() {
        // setup drives the activity through create, start and resume. The idle then runs the work
        // those steps posted to the main looper, so dialogs shown from callbacks already exist
        // when this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Serves a zip holding this message XML from the HTTPS stand-in, which the app reaches as its
     * proxy, and trusts the stand-in's certificate. The download then runs on the starting thread,
     * so a start's idle finishes it.
     */
    private void serve(String xml) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File root = folder.newFolder();
        // The path under the server root must be the path the download requests through the proxy.
        // The single entry's name is the file that parseMessageXml reads from the files directory,
        // as the Arabic-locale test shows.
        File zip = new File(root, "a/xml/production/com.mylanguageapps.sindhiweb.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("PDMSMessageXML.xml"));
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        int port;
        // Binding port 0 asks the OS for a free port, which is released again before the server
        // binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The server is loaded by name through reflection. Its main sees no keystore at this new
        // path, so it runs keytool and waits for it, binds the port, and returns while its accept
        // thread keeps running. The keystore can therefore be read right after the call.
        File keystore = new File(root, "content.p12");
        Class.forName("ContentServer").getMethod("main", String[].class)
                .invoke(null, (Object) new String[]{String.valueOf(port), root.getPath(), keystore.getPath()});
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            // The password must match the one the server uses when it creates the keystore.
            trusted.load(in, "content".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // Replaces the default factory for every later HttpsURLConnection in the JVM, so those
        // connections trust only this keystore's certificate. restore does not reset it.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // With these properties, HTTPS connections tunnel through the local server with CONNECT,
        // whatever host the loader names.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        remoteConfig("message_timestamp", "100");
    }

    @Test
    public void newUrgentMessageIsDownloadedAndShownOnce() throws Exception {
        // Without htmlText the dialog shows the plain text.
        serve(MESSAGE.replace("<htmlText>", "<x>").replace("</htmlText>", "</x>"));

        Activity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("News", shown.getTitle());
        // The message body goes into a WebView through loadData rather than into the dialog's
        // plain message.
        WebView page = (WebView) shown.getView();
        assertEquals("Big news", shadowOf(page).getLastLoadData().data);
        // A link tapped in the message finishes a second page in the same dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/more");
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.com/more");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The positive button starts an activity viewing the message's url.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/app", opened.getDataString());

        // This counts every dialog shown so far. An unchanged count after the second start means
        // the message, or any other dialog, did not appear again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nonUrgentMessageIsShownOnAStart12HoursAfterItsDownload() throws Exception {
        serve(MESSAGE.replace("<isUrgent>1", "<isUrgent>0"));
        // The first start downloads the non-urgent message and records the download time, but
        // shows nothing.
        MessagePrefs prefs = new MessagePrefs(start());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 13 hours pass.
        prefs.setLastDownloaded(prefs.getLastDownloaded() - Duration.ofHours(13).toMillis());
        // The recorded time is now 13 h old, past the 12 h wait, so this start shows the message.
        start();
        assertEquals("News", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void messageWithABadEscapeIsNotShown() throws Exception {
        // The replacement ends the text in a percent sign with no two hex digits after it, so
        // decoding fails and no dialog may appear.
        serve(MESSAGE.replace("Big%20news", "100%"));
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void everyFieldIsParsedAndDecodedAndAnArabicLocaleShowsTheArabicOnes() throws Exception {
        Locale.setDefault(new Locale("ar"));
        // The locale is set before the activity starts, so the dialog below picks the _ar fields.
        Activity activity = start();
        MessageLoader loader = new MessageLoader(activity, false, false);
        // Runs the loader's steps by hand without the network: the XML goes straight into the
        // files directory, then parse, decode and show run in that order, each working on
        // loader.message.
        Files.write(new File(activity.getFilesDir(), "PDMSMessageXML.xml").toPath(),
                MESSAGE.getBytes(StandardCharsets.UTF_8));
        loader.parseMessageXml();
        loader.decodeMessageFields();
        MessageData message = loader.message;
        assertEquals("News", message.getTitle());
        assertEquals("TitleAr", message.getTitleAr());
        assertEquals("Big news", message.getText());
        // The Arabic fields decode from percent-encoded UTF-8 bytes to these characters.
        assertEquals("\u062e\u0628\u0631", message.getTextAr());
        assertEquals("<b>Big news</b>", message.getHtmlText());
        assertEquals("<b>\u062e\u0628\u0631</b>", message.getHtmlTextAr());
        assertEquals("Open", message.getButton());
        assertEquals("ButtonAr", message.getButtonAr());
        assertEquals("https://example.com/app", message.getUrl());
        // An isUrgent of 1 parses as true.
        assertTrue(message.isUrgent());

        loader.showMessageDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Under the Arabic default locale, the title, the HTML text and the button all come from
        // the _ar fields.
        assertEquals("TitleAr", shadowOf(dialog).getTitle());
        assertEquals("<b>\u062e\u0628\u0631</b>", shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadData().data);
        assertEquals("ButtonAr", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void newerVersionCodeOffersTheUpdateAtMostOnceIn12Hours() throws Exception {
        remoteConfig("latest_version_code", "2");
        Activity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is available", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting opens the store app's details page for this package.
        assertEquals("market://details?id=com.mylanguageapps.sindhiweb",
                shadowOf(activity).getNextStartedActivity().getDataString());

        int dialogs = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // 13 hours pass, and the config's version is now the installed one.
        MessagePrefs prefs = new MessagePrefs(activity);
        prefs.setUpdateChecked(prefs.getUpdateChecked() - Duration.ofHours(13).toMillis());
        // Replaces the whole config, so the next fetch reads 1.
        remoteConfig("latest_version_code", "1");
        start();
        // The count is unchanged because the check ran, 13 h being past 12 h, but found no newer
        // version.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
