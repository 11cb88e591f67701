/*
 * Checks Firebase Remote Config for a version code above the installed versionCode and, when there
 * is one, shows a dialog whose positive button opens this package's store page. The Context passed
 * in must be an Activity, because check casts it to bind the completion listener. The time of the
 * last check is stored through MessagePrefs and read back by the next check, so a new ConfigHelper
 * on each start still keeps the 12-hour gap.
 */
package com.telbevik.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.DateUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ConfigHelper {

    private Context context;
    private boolean debugMode;
    private MessagePrefs prefs;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Minimum gap between checks: 12 h, which is 43,200,000 ms.
     */
    private long checkIntervalMs = DateUtils.HOUR_IN_MILLIS * 12;

    public ConfigHelper(Context c, boolean dbMode) {
        context = c;
        debugMode = dbMode;
        prefs = new MessagePrefs(context);
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Fetches the remote config and offers an update when its latest_version_code is above the
     * installed versionCode. Outside debug mode it checks at most once in 12 hours.
     */
    public void check() {
        long now = System.currentTimeMillis();
        // A check ends here while now is before last check plus 12 h. For example, with a last
        // check at time t, a call at t + 11 h returns and a call at t + 13 h goes ahead. Debug
        // mode skips this gate, so every call fetches.
        if (!debugMode && now < prefs.getUpdateChecked() + checkIntervalMs)
            return;
        // The time is stored before the fetch completes, so a failed or slow fetch still counts as
        // a check and the next one waits another 12 hours.
        prefs.setUpdateChecked(now);
        // fetch(3600L) accepts cached values up to an hour old. Binding the listener to the
        // Activity lets the Tasks API remove it when that Activity stops.
        remoteConfig.fetch(3600L).addOnCompleteListener((Activity) context,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Makes the fetched values the ones getString returns. When the fetch
                            // fails, the values already active are read below.
                            remoteConfig.activateFetched();
                        }
                        // This runs even after a failed fetch. A value that is not a number after
                        // trimming makes parseLong throw NumberFormatException, which is outside
                        // the try below.
                        long latest = Long.parseLong(remoteConfig.getString("latest_version_code").trim());
                        try {
                            // For example, a config value of 2 against an installed versionCode of
                            // 1 shows the dialog, while 1 against 1 does not.
                            if (latest > context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0).versionCode) {
                                showUpdateDialog();
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void showUpdateDialog() {
        // The title and labels come from AppResources.Strings. The negative button has no
        // listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(AppResources.Strings.UpdateTitle)
                .setPositiveButton(AppResources.Strings.UpdateBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The market scheme opens the store app on this package's details page.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton(AppResources.Strings.UpdateNegativeBtn, null)
                .show();
    }
}
