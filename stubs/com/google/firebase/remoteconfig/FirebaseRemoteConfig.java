/*
 * Stand-in for Firebase Remote Config, whose library isn't served here. Its server is a file:
 * a fetch reads the values, in the same defaults-map XML as the app's defaults resource, from the
 * file that the system property remoteconfig.file names, and fails when it is unset or unread.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> active = new HashMap<String, String>();
    private Map<String, String> fetched;

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are only stored for getInfo to return, and developer mode changes nothing here,
     * while the real library relaxes fetch throttling when it is on.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    /** Reads the defaults map from the app's XML resource. */
    public void setDefaults(int resourceId) {
        try {
            defaults = read(ActivityThread.currentApplication().getResources().getXml(resourceId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return settings;
            }
        };
    }

    /**
     * The task is already complete on return and cacheExpirationSeconds is ignored, so every call
     * rereads the file, while the real fetch runs asynchronously and serves cached values until
     * they expire.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String file = System.getProperty("remoteconfig.file");
        if (file == null) {
            return Tasks.forException(new IOException("remoteconfig.file is not set"));
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            fetched = read(parser);
            return Tasks.forResult(null);
        } catch (IOException | XmlPullParserException ex) {
            return Tasks.forException(ex);
        }
    }

    /** Makes the fetched values the active ones. */
    public boolean activateFetched() {
        if (fetched != null) {
            active = fetched;
            fetched = null;
            return true;
        }
        return false;
    }

    public String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }

    private static Map<String, String> read(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        Map<String, String> values = new HashMap<String, String>();
        String tag = null;
        String key = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                key = parser.getText();
            } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                values.put(key, parser.getText());
            }
        }
        return values;
    }
}
