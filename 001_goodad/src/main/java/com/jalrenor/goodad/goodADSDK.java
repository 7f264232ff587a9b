/*
 * Static entry point for the interstitial ad SDK. It holds shared constants: production, dev-host
 * and local-network server base URLs with "/test" counterparts, cache file names, a
 * SharedPreferences key, a CV hash map update term and a log level. Its public calls forward to
 * Interstitial, DialogAd and FullScreenAd. Both shorter showInterstitial overloads route into the
 * six-argument one, fixing forced to false and loading to true. closeInterstitial and isShowing
 * log an error and return early on a null activity.
 */
package com.jalrenor.goodad;

import android.app.Activity;

/**
 * goodADSDKのクラス
 */
public class goodADSDK {

    /** プロダクションモード(テスト広告表示モードOff) */
    static final String MIDDLE_SERVER_BASE_URL = "http://server.example";
    /**
     * Alternatives to the production URL: a dev host and a local network address. Nothing in this
     * class picks between them.
     */
    static final String ER_MIDDLE_SERVER_BASE_URL = "http://dev.server.example/ad-middle-server";
    static final String DEV_MIDDLE_SERVER_BASE_URL = "http://192.168.11.119:8080/ad-middle-server";

    /** テストモード(テスト広告表示モードOn) */
    static final String TEST_MIDDLE_SERVER_BASE_URL = "http://server.example/test";
    /**
     * Each test URL is its matching base URL with "/test" appended.
     */
    static final String ER_DEV_TEST_MIDDLE_SERVER_BASE_URL = "http://dev.server.example/ad-middle-server/test";
    static final String DEV_TEST_MIDDLE_SERVER_BASE_URL = "http://192.168.11.119:8080/ad-middle-server/test";

    /** キャッシュファイルのファイル名 */
    static final String CACHE_FILE_NAME_P = "interstitialCache.1.html";
    static final String CACHE_FILE_NAME_L = "interstitialCache.2.html";

    /** SharedPreferenceキー */
    static final String SHARED_PREFERENCES_KEY = "goodAD";

    /** キャッシュ情報を保持しておくメタ保持ファイルの名前 */
    static final String CACHE_FILE_NAME_META = "interstitialCache.meta.dat";

    /** CV判定で比較するハッシュマップのアップデート間隔(単位:秒) */
    static final long CV_HASHMAP_UPDATE_TERM = 24L * 60L * 60L;

    /** ログレベル */
    static final LogType LOG_TRACE = LogType.WARN;
    /**
     * Private constructor so the class is never instantiated; every member is static.
     */
    private goodADSDK() {
    }

    /**
     * インタースティシャル初期化
     *
     * @param activity アプリ開発側のアクティビティ
     */
    public static void initInterstitial(Activity activity) {
        Interstitial.initInterstitial(activity);
    }

    /**
     * インタースティシャル表示
     *
     * @param activity アプリ開発側のアクティビティ
     */
    public static void showInterstitial(Activity activity) {
        // Defaults: no result activity, not forced, loading on, fullscreen and popup off.
        showInterstitial(activity, null, false, true, false, false);
    }

    /**
     * インタースティシャル表示(結果表示)
     *
     * @param activity アプリ開発側のアクティビティ
     */
    public static void showInterstitial(Activity activity, Class<?> resultActivityClass, boolean fullscreen, boolean popup) {
        // Only the result activity, fullscreen and popup come from the caller.
        showInterstitial(activity, resultActivityClass, false, true, fullscreen, popup);
    }

    /**
     * インタースティシャルクローズ
     *
     * @param activity アプリ開発側のアクティビティ
     */
    public static void closeInterstitial(Activity activity) {
        if (activity == null) {
            Util.log("activityがnullのため、処理を中断しました。", LogType.ERROR);
            return;
        }
        // Both presentations are closed without checking which one is showing.
        DialogAd.hide();
        FullScreenAd.closeFullScreenAd(activity);
    }

    /**
     * インタースティシャル表示状況取得
     *
     * @param activity アプリ開発側のアクティビティ
     * @return boolean 表示状況
     */
    public static boolean isShowing(Activity activity) {
        if (activity == null) {
            Util.log("activityがnullのため、処理を中断しました。", LogType.ERROR);
            // A null activity counts as not showing.
            return false;
        }
        return Interstitial.isAdShowing(activity);
    }

    /**
     * インタースティシャル表示
     *
     * @param activity アプリ開発側のアクティビティ
     */
    public static void showInterstitial(Activity activity, Class<?> resultActivityClass, boolean forced, boolean loading, boolean fullscreen, boolean popup) {
        Interstitial.showInterstitial(activity, resultActivityClass, forced, loading, fullscreen, popup);
    }

}
