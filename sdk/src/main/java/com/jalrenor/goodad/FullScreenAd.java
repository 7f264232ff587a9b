/*
 * Deletes the cached ad file for one orientation and marks it disabled in shared preferences.
 * nextAdOrientation selects which file is deleted and is reset to undefined after each
 * deleteAdCache call, so any value other than landscape, including undefined, deletes the portrait
 * file.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.res.Configuration;

class FullScreenAd {
    // 共通定数
    static final String AD_CACHE_FILE_ENABLED_L_KEY = "cacheFileEnabledL";
    static final String AD_CACHE_FILE_ENABLED_P_KEY = "cacheFileEnabledP";

    /**
     * Set elsewhere for the ad about to be shown; deleteAdCache reads it once and then resets it.
     */
    static int nextAdOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * キャッシュ無効化用
     */
    static void deleteAdCache(Activity activity) {
        if (activity == null) {
            Util.log("activityがnullです", LogType.ERROR);
            return;
        }
        deleteAdCacheWithOrientaion(activity, nextAdOrientation);
        nextAdOrientation = Configuration.ORIENTATION_UNDEFINED;
    }

    static void deleteAdCacheWithOrientaion(Activity activity, int orientaion) {
        // Only ORIENTATION_LANDSCAPE picks the landscape file; portrait, undefined and any other
        // value fall through to the portrait file.
        if (orientaion == Configuration.ORIENTATION_LANDSCAPE) {
            if (activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_L).exists()) {
                Util.log("削除 Cache File=" + activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_L).getAbsolutePath(), LogType.INFO);
                activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_L).delete();
                // The preference flag is cleared only when a file existed and was deleted.
                Util.setBooleanToSharedPreferences(activity, AD_CACHE_FILE_ENABLED_L_KEY, false);
            }
        } else {
            if (activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_P).exists()) {
                Util.log("削除 Cache File=" + activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_P).getAbsolutePath(), LogType.INFO);
                activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_P).delete();
                Util.setBooleanToSharedPreferences(activity, AD_CACHE_FILE_ENABLED_P_KEY, false);
            }
        }
    }
}
