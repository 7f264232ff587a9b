/*
 * Public entry points that pass an activity to the package's Interstitial reset and Conversion
 * check.
 */
package com.jalrenor.goodad;

import android.app.Activity;

public class SystemCheck {
    private SystemCheck() {
    }

    public static void resetSetting(Activity activity) {
        Interstitial.resetSettings(activity);
    }

    public static void checkConversion(Activity activity) {
        Conversion.checkConversion(activity, false);
    }
}
