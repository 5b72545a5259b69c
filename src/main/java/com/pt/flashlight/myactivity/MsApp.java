/*
 * Runs once when the process starts: it calls b.a(this), compares the installed versionCode with
 * the "version" field of the JSON from b.f(), stores the result as "isAppUpdate" for MainActivity
 * and then calls a() on c.a(this).
 */
package com.pt.flashlight.myactivity;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.client.b;
import com.ivy.flashlight.c;

import org.json.JSONException;
import org.json.JSONObject;

public class MsApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // A NullPointerException here is only logged, so startup continues to the update check.
        try {
            b.a(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        String updateContent = b.f();
        SharedPreferences prefs = getSharedPreferences(
                "call_sos_setting", MODE_PRIVATE);
        try {
            int code = getVersionCode();
            JSONObject jsonObject = new JSONObject(updateContent);
            int server_version = jsonObject.getInt("version");
            // Only a newer server version sets the flag: installed 5 with server 6 gives true, and
            // 6 with 6 gives false. A JSONException skips both writes and keeps the old value.
            if(code<server_version){
                prefs.edit().putBoolean("isAppUpdate",true).commit();
            }else{
                prefs.edit().putBoolean("isAppUpdate",false).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        c flashHelper = c.a(this);
        flashHelper.a();
    }

    public int getVersionCode() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returning 0 makes any positive server version count as newer.
        return 0;
    }
}
