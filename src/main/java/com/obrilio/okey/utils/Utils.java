/*
 * Two device helpers used from the game: a connectivity check that can warn the player with a long
 * toast through BaseGameActivity, and a 100 ms vibration that picks the vibration API suited to
 * the running Android version.
 */
package com.obrilio.okey.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import com.obrilio.okey.base.BaseGameActivity;

public class Utils {

    /**
     * True when a network is connected. With showMessage, tells the player when it is not.
     */
    public static boolean checkConnection(Context context, boolean showMessage) {
        boolean connected = false;
        // Any exception while querying the service leaves connected false, so a failed check
        // counts as offline and can still show the message.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which also
            // counts as not connected.
            NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
            connected = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!connected && showMessage) {
            BaseGameActivity.showToast(context, "\u0130nternet ba\u011flant\u0131n\u0131z\u0131 kontrol edin.", Toast.LENGTH_LONG);
        }
        return connected;
    }

    /**
     * Short vibration for an invalid move.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service the call does nothing.
        if (vibrator == null) {
            return;
        }
        // VibrationEffect exists from API 26; older versions fall back to the plain millisecond
        // overload, so both paths vibrate for 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }
}
