package com.jalrenor.goodad;

import android.app.Activity;

public class goodADSDK {

    /** SDKバージョン */
    final static String SDK_VERSION = "2.0";

    /** キャッシュファイル名(縦画面) */
    final static String CACHE_FILE_NAME_P = "interstitialCache.1.html";

    /** キャッシュファイル名(横画面) */
    final static String CACHE_FILE_NAME_L = "interstitialCache.2.html";

    /** 一時キャッシュファイル名 */
    final static String TMP_CACHE_FILE_NAME = "adTmpCache.html";

    /** キャッシュファイルMETA情報ファイル名 */
    final static String CACHE_FILE_NAME_META = "interstitialCache.meta.dat";
    
    /** MiddleServerのベースURL(本番) */
    final static String MIDDLE_SERVER_BASE_URL = "http://media.example";

    /** MiddleServerのベースURL(エンタプライズ開発用) */
    final static String ER_MIDDLE_SERVER_BASE_URL = "http://dev.media.example/ad-middle-server";

    /** MiddleServerのベースURL（開発用） */
    final static String DEV_MIDDLE_SERVER_BASE_URL = "http://192.168.11.122:8080/ad-middle-server";

    /** MiddleServerのベースURL（テスト用） */
    final static String TEST_MIDDLE_SERVER_BASE_URL = "http://media.example/test";
    
    /** MiddleServerのベースURL(エンタプライズ開発用_テスト用) */
    final static String ER_DEV_TEST_MIDDLE_SERVER_BASE_URL = "http://dev.media.example/ad-middle-server/test"; 

    /** MiddleServerのベースURL（開発用_テスト用） */
    final static String DEV_TEST_MIDDLE_SERVER_BASE_URL = "http://192.168.11.122:8080/ad-middle-server/test";

    /** ログ出力レベルの設定 */
    final static LogType LOG_TRACE = LogType.WARN;

    /** 設定を保存するSharedPreferncesのファイル名 */
    final static String SHARED_PREFERENCES_KEY = "goodAD";

    /** 表示情報が更新されるまでの時間 (24H、秒単位) */
    final static long CV_HASHMAP_UPDATE_TERM = 24*60*60;

    /**
     * Single shared listener for the whole process; a later setNotify replaces the earlier one
     * rather than adding to it.
     */
    public static GoodAdEventNotify eventNotify;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private goodADSDK() {
    }

    public static void setNotify(GoodAdEventNotify notify){
        // Passing null here has the same effect as removeNotify.
        eventNotify = notify;
    }

    public static void removeNotify(){
        eventNotify = null;
    }

    /**
     * インタースティシャル広告を初期化する
     *
     * @param activity このインタースティシャルを利用するActivity
     */
    public static void initInterstitial(Activity activity) {
        // Call once before any show method, using the Activity that will display the interstitial.
        Interstitial.initInterstitial(activity);
    }

    /**
     * インタースティシャル広告を表示する
     *
     * @param activity このインタースティシャルを利用するActivity
     */
    @Deprecated
    public static void showInterstitial(Activity activity) {
        // Deprecated form: no result Activity, cached page (forced false), loading screen, movie
        // on, fullscreen and popup both true.
        showInterstitial(activity, null, false, true, true, true, true);
    }

    /**
     * インタースティシャル広告を表示する(V2)
     *
     * @param activity このインタースティシャルを利用するActivity
     */
    public static void showInterstitialV2(Activity activity) {
        // Same as the deprecated form except popup is false; V2 entry points never pass popup
        // true.
        showInterstitial(activity, null, false, true, true, true, false);
    }

    /**
     * インタースティシャル広告を表示する
     *
     * @param activity このインタースティシャルを利用するActivity
     * @param resultActivityClass このインタースティシャル広告の結果を受け取ったり、戻るボタンの処理を行うActivityのClass
     * @param fullscreen 全画面で表示するか否か
     * @param popup ポップアップで表示するか否か
     */
    @Deprecated
    public static void showInterstitial(Activity activity, Class<?> resultActivityClass, boolean fullscreen, boolean popup) {
        // The deprecated four-argument form maps its flags in order, so movie is always false here
        // and the caller's fullscreen and popup fill the last two slots.
        showInterstitial(activity, resultActivityClass, false, true, false, fullscreen, popup);
    }

    /**
     * インタースティシャル広告を表示する (V2)
     *
     * @param activity このインタースティシャルを利用するActivity
     * @param resultActivityClass このインタースティシャル広告の結果を受け取ったり、戻るボタンの処理を行うActivityのClass
     * @param movie 動画の表示するか否か
     * @param fullscreen 全画面で表示するか否か
     */
    public static void showInterstitialV2(Activity activity, Class<?> resultActivityClass, boolean movie, boolean fullscreen) {
        // Popup is fixed to false, so this overload differs from the deprecated one only in
        // letting the caller choose movie instead of popup.
        showInterstitial(activity, resultActivityClass, false, true, movie, fullscreen, false);
    }

    /**
     * インタースティシャル広告を表示する(SimpleCallBack)
     *
     * @param activity このインタースティシャルを利用するActivity
     * @param callBackClass このインタースティシャルに対して指定したSimpleCallBack
     * @param movie 動画の表示するか否か
     * @param fullscreen 全画面で表示するか否か
     * @param popup ポップアップで表示するか否か
     */
    public static void showInterstitialWithSimpleCallBack(Activity activity, SimpleCallBack callBackClass, boolean movie, boolean fullscreen, boolean popup) {
        // Forced is false and loading true, the same defaults the plain showInterstitial overloads
        // use.
        showInterstitialWithSimpleCallBack(activity, callBackClass, false, true, movie, fullscreen, popup);

    }

    /**
     * インタースティシャル広告を表示する(SimpleCallBack)(V2)
     *
     * @param activity このインタースティシャルを利用するActivity
     * @param callBackClass このインタースティシャルに対して指定したSimpleCallBack
     * @param movie 動画の表示するか否か
     * @param fullscreen 全画面で表示するか否か
     */
    public static void showInterstitialWithSimpleCallBackV2(Activity activity, SimpleCallBack callBackClass, boolean movie, boolean fullscreen) {
        // V2 form of the SimpleCallBack entry point; popup is always false, as in
        // showInterstitialV2.
        showInterstitialWithSimpleCallBack(activity, callBackClass, false, true, movie, fullscreen, false);

    }
    /**
     * インタースティシャルを閉じる
     *
     * @param activity このインタースティシャルを利用しているActivity
     */

    public static void closeInterstitial(Activity activity) {
        // A null Activity is only logged at ERROR and ignored, so the caller gets no exception and
        // nothing is closed.
        if (activity == null) {
            Util.log("activityがnullのため、処理を中断しました。", LogType.ERROR);
            return;
        }

        // ダイアログ広告を閉じる
        DialogAd.hide();

        // Runs after the dialog ad is hidden, so both dialog-style and regular ads are closed by
        // one call.
        FMCommonAd.closeAd(activity);

    }

    /**
     * インタースティシャルの表示状況を取得する
     *
     * @param activity このインタースティシャルを利用しているActivity
     * @return 現在表示中の場合はtrue、表示していない場合はfalseを返す
     */

    public static boolean isShowing(Activity activity) {
        // With no Activity the answer is false, the same as when no ad is showing, so callers
        // cannot tell the two cases apart.
        if (activity == null) {
            Util.log("activityがnullのため、処理を中断しました。", LogType.ERROR);
            return false;
        }
        
        return Interstitial.isAdShowing(activity);
    }

    /**
     * インタースティシャル広告を表示する
     *
     * @param activity このインタースティシャルを利用するActivity
     * @param resultActivityClass このインタースティシャル広告の結果を受け取ったり、戻るボタンの処理を行うActivityのClass
     * @param forced Webページからページを取得する
     * @param loading 同時にローディング画面を表示するか否かを設定する
     * @param fullscreen 全画面で表示するか否か
     * @param popup ポップアップで表示するか否か
     */

    @Deprecated
    public static void showInterstitial(Activity activity, Class<?> resultActivityClass, boolean forced, boolean loading, boolean fullscreen, boolean popup) {
        // Movie is passed as false, so a caller of this deprecated overload can never request
        // movie display.
        Interstitial.showInterstitial(activity, resultActivityClass, forced, loading, false, fullscreen, popup);
    }

    /**
     * インタースティシャル広告を表示する
     *
     * @param activity このインタースティシャルを利用するActivity
     * @param resultActivityClass このインタースティシャル広告の結果を受け取ったり、戻るボタンの処理を行うActivityのClass
     * @param forced Webページからページを取得する
     * @param loading 同時にローディング画面を表示するか否かを設定する
     * @param movie 動画の表示するか否か
     * @param fullscreen 全画面で表示するか否か
     * @param popup ポップアップで表示するか否か
     */
    public static void showInterstitial(Activity activity, Class<?> resultActivityClass, boolean forced, boolean loading, boolean movie, boolean fullscreen, boolean popup) {
        // All show overloads end here, so changes to the flag order must be matched in every
        // wrapper above.
        Interstitial.showInterstitial(activity, resultActivityClass, forced, loading, movie, fullscreen, popup);

    }

    /**
     * インタースティシャル広告を表示する(SimpleCallBack)
     *
     * @param activity このインタースティシャルを利用するActivity
     * @param callBackClass このインタースティシャルに対して指定したSimpleCallBack
     * @param forced Webページからページを取得する
     * @param loading 同時にローディング画面を表示するか否かを設定する
     * @param movie 動画の表示するか否か
     * @param fullscreen 全画面で表示するか否か
     * @param popup ポップアップで表示するか否か
     */

    public static void showInterstitialWithSimpleCallBack(Activity activity, SimpleCallBack callBackClass, boolean forced, boolean loading, boolean movie, boolean fullscreen, boolean popup){
        // SimpleCallBack entry points skip the result Activity class and deliver outcomes through
        // the callback object instead.
        Interstitial.showInterstitialWithSimpleCallBack(activity, callBackClass, forced, loading, movie, fullscreen, popup);

    }

}
