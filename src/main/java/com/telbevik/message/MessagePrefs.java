/*
 * Wraps one private SharedPreferences file holding the message feature's timestamps and shown
 * flag. Every setter writes through a single editor created in the constructor and commits
 * synchronously, so values are on disk when the call returns; getters default to 0 or false for
 * keys never written. AnalyticsTracker and MessageLoader each build their own instance over the
 * same file name, and Android hands both the same underlying preferences.
 */
package com.telbevik.message;

import android.content.Context;
import android.content.SharedPreferences;

public class MessagePrefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Renaming any key string below orphans the value stored under the old name, so existing
     * installs read the default again.
     */
    private final String timestampKey = "Firebase_TimeStamp";
    private final String shownKey = "Firebase_Shown";
    private final String lastModifiedKey = "last modified time";
    private final String lastDownloadedKey = "Last Downloaded Message Time";
    private final String messageShownKey = "PDMSMessage Shown";
    private final String firstTimeKey = "First Time";
    private final String previousTimeKey = "Previous Time";
    private final String sessionTimeKey = "Session Time";
    private final String sessionCountKey = "Session Count";
    private final String pageCountKey = "Page Count";
    private final String adBlockerKey = "ad Blocker";
    private final String adBlockerCheckedKey = "ad Blocker checked";
    private final String updateCheckedKey = "Update Checked TS";
    private final String inviteShownKey = "inviteMessage Shown";
    private final String inviteFirstTimeKey = "App Invite First Time";


    public  MessagePrefs(Context context) {
        prefs = context.getSharedPreferences("PDMSMessage XMl Pref", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public long getTimestamp() {
        return prefs.getLong(timestampKey, 0);
    }

    public void setTimestamp(long timestamp) {
        editor.putLong(timestampKey, timestamp);
        editor.commit();
    }

    public void setShown(boolean flag) {
        editor.putBoolean(messageShownKey, flag);
        editor.commit();
    }

    public void setLastModified(long timestamp) {
        editor.putLong(lastModifiedKey, timestamp);
        editor.commit();
    }

    /**
     * Reads shownKey, which no setter in this class writes; the message dialog state lives under
     * messageShownKey through setShown and isShown.
     */
    public boolean isFirebaseShown()
    {
        return prefs.getBoolean(shownKey, false);
    }

    public long getLastModified() {
        return prefs.getLong(lastModifiedKey, 0);
    }

    public void setLastDownloaded(long timestamp) {
        editor.putLong(lastDownloadedKey, timestamp);
        editor.commit();
    }

    public long getLastDownloaded() {
        return prefs.getLong(lastDownloadedKey, 0);
    }

    public void setUpdateChecked(long timestamp) {
        editor.putLong(updateCheckedKey, timestamp);
        editor.commit();
    }

    public boolean isShown() {
        return prefs.getBoolean(messageShownKey, false);
    }

    public long getUpdateChecked() {
        return prefs.getLong(updateCheckedKey, 0);
    }
}
