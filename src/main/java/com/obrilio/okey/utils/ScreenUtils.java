/*
 * Tells whether the screen-size class masked out of Configuration.screenLayout is exactly xlarge
 * or exactly large; the checks exclude each other, so an xlarge screen is never reported as large.
 */
package com.obrilio.okey.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    public static boolean isXLargeScreenTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isLargeScreenTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
