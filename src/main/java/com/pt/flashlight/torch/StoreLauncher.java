package com.pt.flashlight.torch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * A helper that can launch application pages for the specified packages in the Google Play Store.
 */
public class StoreLauncher {

    /**
     * @param context    The initiating Activity or Service context.
     * @param identifier The package identifier, which is appended to
     *                   "https://play.google.com/store/apps/details?id=" (or to "market://details?id="
     *                   when the Play Store app is in its default enabled state).
     *                   A full Play Store details url is reduced to its package identifier; any other
     *                   string starting with "http" is opened as-is.
     */

    public static void openStorePage(Context context, String identifier){
        // A Play details URL with id=pkg is reduced to pkg. Any other string starting with "http"
        // is launched unchanged.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String uri = "https://play.google.com/store/apps/details?id=";

        if (identifier.startsWith("http")){
            identifier = identifier.replace(uri, "");
            if (identifier.startsWith("http")){
                launchIntent(context, identifier, intent);
                return;
            }
        }

        try {
            // 0 is the default enabled state, so the market: scheme is used only then. If the Play
            // Store package is absent the call throws; that is caught and the https URL is kept.
            int enableStatus = context.getPackageManager().getApplicationEnabledSetting("com.android.vending");
            if (enableStatus == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                uri = "market://details?id=";
                // Pins the intent to the Play Store app instead of offering a chooser.
                intent.setPackage("com.android.vending");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        launchIntent(context, uri + identifier, intent);
    }

    public static void launchIntent(Context context, String uri, Intent intent){
        intent.setData(Uri.parse(uri));
        try {
            // A non-Activity context, such as the application context passed from MainActivity,
            // needs FLAG_ACTIVITY_NEW_TASK to start an activity. A launch failure is shown as a
            // toast.
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
