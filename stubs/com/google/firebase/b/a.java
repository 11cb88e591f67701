/*
 * Stand-in for Firebase Remote Config, under the names the app calls it by. Its server is a file:
 * a fetch reads the values, in the same defaults-map XML as the app's defaults resource, from the
 * file that the system property remoteconfig.file names, and fails when it is unset or unread.
 */
package com.google.firebase.b;

import android.app.ActivityThread;

import com.google.android.gms.d.e;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class a {
    private static a instance;
    private f settings = new f.a().a();
    private Map<String, String> defaults = new HashMap<String, String>();
    private Map<String, String> active = new HashMap<String, String>();
    private Map<String, String> fetched;

    public static a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    public void a(f configSettings) {
        settings = configSettings;
    }

    /** Reads the defaults map from the app's XML resource. */
    public void a(int resourceId) {
        try {
            defaults = read(ActivityThread.currentApplication().getResources().getXml(resourceId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Info c() {
        return new Info();
    }

    public e<Void> a(long cacheExpirationSeconds) {
        String file = System.getProperty("remoteconfig.file");
        if (file == null) {
            return new e<Void>(false);
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            fetched = read(parser);
            return new e<Void>(true);
        } catch (IOException | XmlPullParserException ex) {
            return new e<Void>(false);
        }
    }

    /** Makes the fetched values the active ones. */
    public void b() {
        if (fetched != null) {
            active = fetched;
            fetched = null;
        }
    }

    public String a(String key) {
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

    /** What the app reads of the config's state: a() gives its settings. */
    public class Info {

        public f a() {
            return settings;
        }
    }
}
