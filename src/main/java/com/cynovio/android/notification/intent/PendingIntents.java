/*
 * Wraps the PendingIntent factories so that each pending intent gets its request code from
 * NotificationUtils.createNewId. The default helpers add FLAG_IMMUTABLE to FLAG_UPDATE_CURRENT on
 * API 31 and above. getBroadcastIntent takes the caller's flags as given, which the reply path
 * uses to stay mutable. It also builds view and launcher intents.
 */
package com.cynovio.android.notification.intent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.cynovio.android.push.notification.util.NotificationUtils;

public class PendingIntents {

    public static PendingIntent getActivityIntent(Context context, Intent intent) {
        return PendingIntent.getActivity(context, createRequestId(), intent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent getBroadcastDefault(Context context, Intent intent) {
        return getBroadcastIntent(context, intent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent getServiceIntent(Context context, Intent intent) {
        return PendingIntent.getService(context, createRequestId(), intent, withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Flags are used as passed, and no immutability flag is added here.
     */
    public static PendingIntent getBroadcastIntent(Context context, Intent intent, int flag) {
        return PendingIntent.getBroadcast(context, createRequestId(), intent, flag);
    }

    public static Intent createViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    public static Intent createLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        // The package manager returns null when the package has no launcher activity.
        return pm.getLaunchIntentForPackage(context.getPackageName());
    }

    private static int withImmutableFlag(int flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return flag | PendingIntent.FLAG_IMMUTABLE;
        }
        return flag;
    }

    /**
     * Extras are not part of PendingIntent identity, but request codes are. Intents that differ
     * only in extras would therefore share one PendingIntent, with FLAG_UPDATE_CURRENT overwriting
     * the extras, unless their codes differ.
     */
    private static int createRequestId() {
        return NotificationUtils.createNewId();
    }
}
