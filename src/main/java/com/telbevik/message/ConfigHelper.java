package com.telbevik.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.DateUtils;

public class ConfigHelper {

    private Context context;
    private boolean debugMode;
    private MessagePrefs prefs;
    private com.google.firebase.b.a remoteConfig;
    private long checkIntervalMs = DateUtils.HOUR_IN_MILLIS * 12;

    public ConfigHelper(Context c, boolean dbMode) {
        context = c;
        debugMode = dbMode;
        prefs = new MessagePrefs(context);
        remoteConfig = com.google.firebase.b.a.a();
    }

    /**
     * Fetches the remote config and offers an update when its latest_version_code is above the
     * installed versionCode. Outside debug mode it checks at most once in 12 hours.
     */
    public void check() {
        long now = System.currentTimeMillis();
        if (!debugMode && now < prefs.getUpdateChecked() + checkIntervalMs)
            return;
        prefs.setUpdateChecked(now);
        remoteConfig.a(3600L).a((Activity) context,
                new com.google.android.gms.d.a<Void>() {
                    @Override
                    public void a(com.google.android.gms.d.e<Void> task) {
                        if (task.a()) {
                            remoteConfig.b();
                        }
                        long latest = Long.parseLong(remoteConfig.a("latest_version_code").trim());
                        try {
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
        new AlertDialog.Builder(context)
                .setTitle(AppResources.Strings.UpdateTitle)
                .setPositiveButton(AppResources.Strings.UpdateBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton(AppResources.Strings.UpdateNegativeBtn, null)
                .show();
    }
}
