/*
 * Decides whether to show a full-screen or dialog interstitial ad, and moves on to a saved target
 * Activity when no ad is shown. Entry points store the target class name in SharedPreferences and
 * register one callback in a single static slot. They then start a background metadata load, whose
 * onPostExecute runs the callback and clears the slot. The callback for showInterstitial checks
 * the metadata flags, launch count, frequency, daily count, time windows and weekday before
 * picking an ad type. checkResultActivity is the shared exit path: it removes the fragment,
 * restores the saved orientation and starts the stored Activity.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import java.util.Calendar;

/**
 * アプリ起動時に広告を表示するクラス
 */
class Interstitial {

    //### 以下、アプリ起動時における広告表示処理 #################################################################

    static final String RESULT_ACTIVITY_CLASS_KEY = "resultActivityClassKey";
    /**
     * Key for the orientation last computed by getOrientation. In the shown code it is only
     * written, never read back.
     */
    private static final String ACTIVITY_ORIENTATION_KEY ="activityOrientation";
    /**
     * Key for the Activity's own requested orientation. It is saved at first launch and by
     * controlOrientationFix(true), and restored by controlOrientationFix(false).
     */
    private static final String ACTIVITY_REQUESTED_ORIENTATION_KEY ="activityRequestedOrientationKey";
    /**
     * Key holding the ApplicationInfo hash from the last launch; doMetadataAsyncTaskProcess
     * compares it to detect a new launch.
     */
    private static final String FIRST_EXEC_CHECK_KEY = "firstExecKey";
    /**
     * Key for the persisted launch counter, which is incremented once per detected launch.
     */
    private static final String EXEC_COUNT_KEY ="execCount";
    /**
     * Package-visible flag that resetSettings sets back to false together with
     * Conversion.CV_CHECK_END_TIME.
     */
    static boolean firstCvCheckedFlg = false;


    /**
     * アプリへの初期処理(インタースティシャル広告の初期化)
     *
     */
    static void initInterstitial( final Activity activity ){
        // AndroidSDKのバージョンがAPIレベル11未満の場合は広告表示処理を行わない。
        if(Build.VERSION.SDK_INT < 11){
            Util.log("AndroidSDKのバージョンが対応外のため広告表示を終了しました。", LogType.INFO);
            return;
        }

        //設定データの読み込み完了後、ランディングページの準備を行う。
        ThreadCallBack callback = new ThreadCallBack(){

            @Override
            public void execute( Activity activity, Object compResult ){
                // castBoolean may yield null, and null counts as a failed load, so the next ad is
                // prepared only on an explicit true.
                Boolean result = Util.castBoolean(compResult);
                if(result != null && result){
                    FullScreenAd.prepareNextAdShowing(activity);
                }
            }
        };

        // The fragment is added before the load starts, so the fragment is in place by the time
        // the callback runs.
        FullScreenAdFragment.addFragment(activity);

        // The static slot holds only one callback. If a load is already pending, registration
        // fails, no second task starts, and this preparation is skipped.
        boolean isSuccess = setCallBack(callback);
        if(isSuccess){
            (new Interstitial()).new MetadataAsyncTaskProcess().execute(activity);
        }
    }


    /**
     * 設定データの読み込んだ後にインタースティシャル広告の表示を行う。
     *
     * @param activity   アクティビティ
     * @param nextActivityCls  遷移先アクティビティクラス
     * @param showAdForced 強制的に広告を表示するフラグ
     * @param loadingFlg 遷移時のローディングが必要かのフラグ
     * @param isFEnabled fullscreen広告を採用するフラグ
     * @param isAEnabled ダイアログ広告を採用するフラグ
     */
    static void showInterstitial( final Activity activity, final Class<?> nextActivityCls , boolean showAdForced, boolean loadingFlg,
            boolean isFEnabled, boolean isAEnabled ){
        Util.log("showInterstitial()",LogType.DEBUG);

        // 設定データ読み込み時の広告表示フラグをoffに
        FullScreenAd.noAdFlg = false;

        //遷移先アクティビティクラス名を保存する。
        String className = "";
        if(nextActivityCls != null){
            className = nextActivityCls.getName();
        }
        // Stored before the SDK check so that checkResultActivity can later read the target. An
        // empty string means "no target", which hasResultActivity and checkResultActivity test by
        // length.
        Util.setStringToSharedPreferences(activity, RESULT_ACTIVITY_CLASS_KEY, className);

        // AndroidSDKのバージョンがAPIレベル11未満の場合は広告表示処理を行わない。
        if(Build.VERSION.SDK_INT < 11){
            Util.log("AndroidSDKのバージョンが対応外のため広告表示を終了しました。", LogType.INFO);
            // On old SDKs the target is started directly, without the metadata load or the key
            // being cleared.
            if(nextActivityCls != null && activity != null){
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        Intent intent = new Intent(activity, nextActivityCls);
                        activity.startActivity(intent);
                    }
                });
            }
            return;
        }

        //設定データの読み込み完了後、インターステイシャルの表示処理を行う。
        ThreadCallBackForShowInterstitial callback = new ThreadCallBackForShowInterstitial();
        // These flags are copied into the callback because it runs later on the UI thread, after
        // the metadata load finishes.
        callback.forced = showAdForced;
        callback.loading = loadingFlg;
        callback.fullscreen = isFEnabled;
        callback.popup = isAEnabled;

        // 読み込み中でコールバックを登録できなかった場合は、遷移先Activityがあれば遷移
        if(!doMetadataAsyncTaskProcess(activity, callback) && hasResultActivity(activity)){
            checkResultActivity(activity);
        }
    }


    /**
     * コールバック用クラス(広告出稿可能かを判定)
     *
     */
    static class ThreadCallBackForShowInterstitial implements ThreadCallBack{
        /**
         * forced skips every limit check but still needs available and enabled. fullscreen and
         * popup come from the caller and take priority over the metadata's isF and alertF.
         */
        boolean forced = false;
        boolean fullscreen = false;
        boolean popup = false;
        boolean loading = false;

        @Override
        public void execute( Activity activity, Object compResult ){
            Boolean result = Util.castBoolean(compResult);
            if(activity == null){
                Util.log("activityがnullのため中断しました。D", LogType.ERROR);
                return;
            }
            // A failed or null load result skips the ad and goes straight to the stored target.
            if(result == null || !result){
                checkResultActivity(activity);
                return;
            }
            // Only the case "available but disabled" falls to the else branch. When metadata is
            // unavailable, show starts false below, so the flow still ends in checkResultActivity.
            if(!MetadataDto.available || MetadataDto.enabled){
                Util.log("配信有効判定", LogType.DEBUG);
                Util.log("available = " + Boolean.toString(MetadataDto.available), LogType.INFO);
                Util.log("enabled = " + Boolean.toString(MetadataDto.enabled), LogType.INFO);
                Util.log("loading = " + loading, LogType.INFO);

                boolean show = MetadataDto.available && MetadataDto.enabled;

                if(!forced){
                    Util.log("起動回数判定開始", LogType.DEBUG);
                    // execCount 0 disables this check. For example, with minExecCount 3, the
                    // second launch (execCount 2) is suppressed and the third shows.
                    if(MetadataDto.execCount != 0 && MetadataDto.execCount < MetadataDto.minExecCount){
                        show = false;
                        Util.log("起動回数判定制限のため表示を中断しました。", LogType.INFO);
                    }

                    Util.log("フリクエンシー判定開始", LogType.DEBUG);
                    if(MetadataDto.freq != 0){
                        // The random value is in 0..9999. With freq 3, about 3334 of the 10000
                        // values are multiples of 3, so roughly one call in three passes.
                        double freq = Math.floor(Math.random() * 10000);
                        if(freq % MetadataDto.freq != 0){
                            Util.log("フリクエンシー制限のため表示を中断しました。", LogType.INFO);
                            show = false;
                        }
                    }

                    Util.log("表示回数判定開始", LogType.DEBUG);
                    // maxCount 0 means there is no daily cap; otherwise showCount reaching
                    // maxCount blocks the ad.
                    if(MetadataDto.maxCount != 0 && MetadataDto.showCount >= MetadataDto.maxCount){
                        Util.log("一日の表示回数制限のため表示を中断しました。", LogType.INFO);
                        show = false;
                    }

                    Util.log("時間判定開始", LogType.DEBUG);
                    String strNowHHMM = "";
                    Calendar cal = Calendar.getInstance();
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    if(hour < 10){
                        strNowHHMM += "0";
                    }
                    strNowHHMM += hour;
                    int minutes = cal.get(Calendar.MINUTE);
                    if(minutes < 10){
                        strNowHHMM += "0";
                    }
                    strNowHHMM += minutes;
                    // Builds HHMM as an int by zero-padding. For example, 9:05 becomes "0905" and
                    // then 905, which is comparable to the fromHHMM/toHHMM values.
                    int nowHHMM = Integer.parseInt(strNowHHMM);

                    boolean hour1 = false;
                    boolean hour2 = false;
                    // An invalid first window (for example toHHMM1 of 0 or a value over 2359)
                    // counts as always open, so the time check then always passes.
                    if(MetadataDto.fromHHMM1 < 0 || MetadataDto.fromHHMM1 > 2359 || MetadataDto.toHHMM1 <= 0 || MetadataDto.toHHMM1 > 2359){
                        hour1 = true;
                    }else if(MetadataDto.fromHHMM1 <= nowHHMM && nowHHMM <= MetadataDto.toHHMM1){
                        hour1 = true;
                    }

                    // An invalid second window counts as closed, unlike the first, so it can only
                    // widen an open time range.
                    if(MetadataDto.fromHHMM2 < 0 || MetadataDto.fromHHMM2 > 2359 || MetadataDto.toHHMM2 <= 0 || MetadataDto.toHHMM2 > 2359){
                        hour2 = false;
                    }else if(MetadataDto.fromHHMM2 <= nowHHMM && nowHHMM <= MetadataDto.toHHMM2){
                        hour2 = true;
                    }

                    if(!hour1 && !hour2){
                        show = false;
                        Util.log("表示時間帯制限のため表示を中断しました。", LogType.INFO);
                    }

                    Util.log("曜日判定開始", LogType.DEBUG);
                    // 基準：日曜1 土曜7
                    int intDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                    switch(intDayOfWeek){
                        case 1:
                            if(!MetadataDto.sundayF){
                                Util.log("sundayF:false", LogType.DEBUG);
                                show = false;
                                Util.log("曜日制限のため表示を中断しました。(Sunday)", LogType.INFO);
                            }
                            break;
                        case 2:
                            if(!MetadataDto.mondayF){
                                Util.log("mondayF:false", LogType.DEBUG);
                                show = false;
                                Util.log("曜日制限のため表示を中断しました。(Monday)", LogType.INFO);
                            }
                            break;
                        case 3:
                            if(!MetadataDto.tuesdayF){
                                Util.log("tuesdayF:false", LogType.DEBUG);
                                show = false;
                                Util.log("曜日制限のため表示を中断しました。(TuesDay)", LogType.INFO);
                            }
                            break;
                        case 4:
                            if(!MetadataDto.wednesdayF){
                                Util.log("wednesdayF:false", LogType.DEBUG);
                                show = false;
                                Util.log("曜日制限のため表示を中断しました。(Wednesday)", LogType.INFO);
                            }
                            break;
                        case 5:
                            if(!MetadataDto.thursdayF){
                                Util.log("thursdayF:false", LogType.DEBUG);
                                show = false;
                                Util.log("曜日制限のため表示を中断しました。(Thursday)", LogType.INFO);
                            }
                            break;
                        case 6:
                            if(!MetadataDto.fridayF){
                                Util.log("fridayF:false", LogType.DEBUG);
                                show = false;
                                Util.log("曜日制限のため表示を中断しました。(Friday)", LogType.INFO);
                            }
                            break;
                        case 7:
                            if(!MetadataDto.saturdayF){
                                Util.log("saturdayF:false", LogType.DEBUG);
                                show = false;
                                Util.log("曜日制限のため表示を中断しました。(Saturday)", LogType.INFO);
                            }
                            break;
                        default:
                            break;
                    }
                }

                if(show){
                    // When an ad is already on screen, nothing happens here, not even navigation,
                    // so the showing ad owns the transition.
                    if(!isAdShowing(activity)){
                        // Priority order: the caller's fullscreen, then the caller's popup, then
                        // the metadata's isF, then the metadata's alertF. When none is set, the
                        // flow goes to the target.
                        if(fullscreen){
                            Util.log("FullScreen広告を採用しました。(loading = " + loading + ")", LogType.INFO);
                            FullScreenAd.show(activity, loading);
                        }else if(popup){
                            Util.log("ダイアログ広告を採用しました。", LogType.INFO);
                            DialogAd.show(activity);
                        }else if(MetadataDto.isF){
                            Util.log("FullScreen広告を採用しました。(loading = " + loading + ")", LogType.INFO);
                            FullScreenAd.show(activity, loading);
                        }else if(MetadataDto.alertF){
                            Util.log("ダイアログ広告を採用しました。", LogType.INFO);
                            DialogAd.show(activity);
                        }else{
                            Util.log("広告が採択されませんでした。", LogType.INFO);
                            checkResultActivity(activity);
                        }
                    }else{
                        Util.log("広告を表示中のため、処理を中断しました。", LogType.INFO);
                    }
                }else{
                    checkResultActivity(activity);
                }

            }else{
                Util.log("設定データが有効ではない、もしくは表示が有効ではないため表示を中断しました。", LogType.WARN);
                checkResultActivity(activity);
            }
        }

    }

    /**
     * 遷移先のactivityが存在するかチェックし、存在すれば遷移させる
     *
     */
    static void checkResultActivity(final Activity activity){
        Util.log("遷移先Activityがあれば遷移", LogType.DEBUG);
        if(activity == null){
            Util.log("activityがnullの為中断しました。", LogType.ERROR);
            return;
        }

        // getInstance is called with false, and the null check below covers a missing fragment.
        // Removal happens only when the fragment is attached.
        FullScreenAdFragment fragment = FullScreenAdFragment.getInstance(activity, false);
        if(fragment != null && fragment.isAdded()){
            FullScreenAdFragment.removeFragment(activity);
        }

        // Restores the requested orientation saved earlier, undoing any lock set by
        // controlOrientationFix(true).
        Interstitial.controlOrientationFix(activity, false);

        final String resultActivityClsName = Util.getStringFromSharedPreferences(activity, RESULT_ACTIVITY_CLASS_KEY);
        // Only a non-empty stored name triggers navigation.
        if(resultActivityClsName.length() > 0){
            Util.log("activityの遷移を実行します。", LogType.INFO);
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    if(activity != null){
                        Class<?> resultActivityCls = null;
                        try{
                            // The class is resolved by name. An unknown name is only logged, and
                            // no Activity starts.
                            resultActivityCls = Class.forName(resultActivityClsName);
                        }catch(ClassNotFoundException e){
                            Util.log("Exception:" + e);
                        }

                        if(resultActivityCls != null){
                            Intent intent = new Intent(activity, resultActivityCls);
                            activity.startActivity(intent);
                        }
                    }
                    // The key is cleared even when the class lookup failed, so the same target is
                    // not started twice.
                    Util.setStringToSharedPreferences(activity, RESULT_ACTIVITY_CLASS_KEY, "");
                }
            });
        }
    }

    /**
     * 現在のActivityの向きを取得
     */
    static int getOrientation(Activity activity, boolean forced){
        if(activity == null){
            Util.log("Activityがnullです", LogType.ERROR);
            return 0;
        }

        // conf.orientation uses the Configuration constants: 1 for portrait, 2 for landscape.
        Configuration conf = activity.getResources().getConfiguration();

        int orientation = conf.orientation;

        // forcedの場合、端末の状態に依らず設定データのrotationに合わせる
        if(forced){
            // Only the exact strings "LANDSCAPE" and "PORTRAIT" override the device value. Any
            // other rotation value keeps the device value.
            if("LANDSCAPE".equals(MetadataDto.rotation)){
                orientation = 2;
            }else if("PORTRAIT".equals(MetadataDto.rotation)){
                orientation = 1;
            }
        }

        // The result is also stored as a side effect on every call.
        Util.setIntToSharedPreferences(activity, ACTIVITY_ORIENTATION_KEY, orientation);
        Util.log("activityOrientation = " + orientation);

        return orientation;
    }

    /**
     * 端末のorientationを固定、またはもとに戻す
     */
    static void controlOrientationFix(Activity activity, boolean fix){
        if(activity == null){
            Util.log("activityがnullです。", LogType.ERROR);
            return;
        }
        if(fix){
            // Device orientation is read with forced false, so the rotation in the metadata does
            // not apply to the lock.
            int activityOrientation = getOrientation(activity, false);

            Display display = activity.getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            boolean samsung = (Build.VERSION.SDK_INT >= 9);
            // Display rotation of 180 or 270 degrees means the device is upside down relative to
            // its natural portrait or landscape.
            boolean rotatable = (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270);
            boolean useReverseMode = (samsung && rotatable);

            // Converts Configuration values to ActivityInfo values. Landscape (2) becomes
            // SCREEN_ORIENTATION_LANDSCAPE (0), or REVERSE_LANDSCAPE (8) when reverse mode is
            // used.
            if(activityOrientation == 2){
                if(useReverseMode){
                    activityOrientation = 8;
                }else{
                    activityOrientation = 0;
                }
            }else if(activityOrientation == 1){
                // Portrait (1) becomes SCREEN_ORIENTATION_PORTRAIT (1), or REVERSE_PORTRAIT (9)
                // when reverse mode is used. Other values pass through unchanged.
                if(useReverseMode){
                    activityOrientation = 9;
                }else{
                    activityOrientation = 1;
                }
            }

            // The current request is saved before it is overwritten, so that a later call with fix
            // false can restore it. The calls must therefore come in pairs, fix before unfix.
            int requestedOrientation = activity.getRequestedOrientation();
            Util.setIntToSharedPreferences(activity, ACTIVITY_REQUESTED_ORIENTATION_KEY, requestedOrientation);

            activity.setRequestedOrientation(activityOrientation);
        }else{
            // Restores whatever was saved last, by a lock call or by doMetadataAsyncTaskProcess at
            // first launch.
            int requestedOrientation = Util.getIntFromSharedPreferences(activity, ACTIVITY_REQUESTED_ORIENTATION_KEY);
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * インターステイシャル広告が表示が出来る状況か否かをチェックする。
     * インターステイシャルとフルスクリーン広告が両方表示されることがないようにするため
     */
    static boolean isAdShowing( final Activity activity ){
        // フルスクリーン広告が表示中の場合
        if(FullScreenAd.isAdShowing(activity)){
            // Both ad types are checked so that a full-screen ad and a dialog ad are never shown
            // at the same time.
            Util.log("FullScreen広告を表示中です。", LogType.INFO);
            return true;
        }else if(DialogAd.isAdShowing()){
            Util.log("Dialog広告を表示中です。", LogType.INFO);
            return true;
        }

        return false;
    }


    /**
     * 遷移先のActivityが設定されているか否かを確認する。
     */
    static boolean hasResultActivity(Activity activity){
        // This gives true for any non-empty stored class name, whether or not the class exists.
        String className = Util.getStringFromSharedPreferences(activity, RESULT_ACTIVITY_CLASS_KEY);
        boolean hasClassName = ( className.length() > 0 ? true : false );
        return hasClassName;
    }


    //###以下、データ読み込み関連#################################################
    private static AsyncTaskStatus metadataLoadingStatus = AsyncTaskStatus.UnKnown;
    /**
     * A single-slot callback shared by every caller. It is filled by setCallBack and emptied after
     * each load in onPostExecute, or at the start of a new launch.
     */
    private static ThreadCallBack callback = null;

    /**
     * メタデータの読み込み(バックグラウンド処理)
     *
     */
    private class MetadataAsyncTaskProcess extends AsyncTask<Activity,Integer,Activity>{

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step completes.
         */
        Boolean result = false;

        @Override
        protected Activity doInBackground( Activity... params ){
            Util.log("メタデータ読み込み関連処理:Start.", LogType.DEBUG);
            Activity activity = null;
            boolean check = false;
            //コンテキストを取得
            activity = Util.castActivity(params[0]);

            // When a load is already running, this returns null. onPostExecute then skips the
            // callback but still empties the slot.
            if(Interstitial.metadataLoadingStatus == AsyncTaskStatus.StartThread){
                Util.log("多重起動防止のため、設定ファイル読み込み処理を中断しました。",LogType.WARN);
                return null;
            }else{
                Interstitial.metadataLoadingStatus = AsyncTaskStatus.StartThread;
            }

            //メタデータの読み込み処理を行う。
            check = Metadata.setupMetadata(activity);

            if(!check){
                Util.log("設定データの読み込みに失敗しました。",LogType.WARN);
                result = false;
            }else{
                result = true;
            }

            // Any status other than ErrorThread becomes EndThread, so the next load is not blocked
            // by the StartThread guard.
            if(Interstitial.metadataLoadingStatus != AsyncTaskStatus.ErrorThread){
                Interstitial.metadataLoadingStatus = AsyncTaskStatus.EndThread;
            }

            Util.log("メタデータ読み込み関連処理:End.", LogType.DEBUG);
            return activity;
        }

        @Override
        protected void onPostExecute( Activity activity ){
            if(activity !=null && callback != null){
                // The callback receives result, which becomes true only when setupMetadata
                // returned true.
                callback.execute(activity,result);
            }

            // The slot is emptied after every run, successful or not, so the next caller can
            // register.
            Interstitial.removeCallBack();
        }
    }

    static boolean doMetadataAsyncTaskProcess( Activity activity, ThreadCallBack callback ){
        boolean isSuccess = false;
        // A hash that differs from the stored one marks a new launch. Once it is saved, later
        // calls with the same hash skip the block below.
        int nowHashCode = activity.getApplicationInfo().hashCode();
        int sharedHashCode = Util.getIntFromSharedPreferences(activity, FIRST_EXEC_CHECK_KEY);

        if(nowHashCode != sharedHashCode){// アプリの初期起動処理。sharedHashCodeが未保存(=0)または前回のアプリ起動時のハッシュコードと違う場合
            Util.log("アプリの初期起動処理", LogType.DEBUG);

            // Every pending callback, including those of the ad classes, is dropped at launch so
            // that stale registrations cannot block new ones.
            removeCallBack();
            DialogAd.removeCallBack();
            FullScreenAd.removeCallBack();
            // 起動回数をインクリメントし、ログに出力する。
            int execCount = Util.getIntFromSharedPreferences(activity, EXEC_COUNT_KEY) + 1;
            MetadataDto.execCount = execCount;
            Util.log("アプリの起動回数：" + MetadataDto.execCount, LogType.INFO);
            // 起動回数を保存
            Util.setIntToSharedPreferences(activity, EXEC_COUNT_KEY, MetadataDto.execCount);
            // ローカルディスクに最新のHashコードを保存
            Util.setIntToSharedPreferences(activity, FIRST_EXEC_CHECK_KEY, nowHashCode);

            // アプリのActivityOrientation値を取得
            int orientation = activity.getRequestedOrientation();
            // The Activity's declared orientation is saved here, so controlOrientationFix(false)
            // has a value to restore even before any lock.
            Util.setIntToSharedPreferences(activity, ACTIVITY_REQUESTED_ORIENTATION_KEY, orientation);
        }

        // A null callback leaves isSuccess false, so no load starts and the caller sees false.
        if(callback != null){
            isSuccess = setCallBack(callback);
        }

        if(isSuccess){
            (new Interstitial()).new MetadataAsyncTaskProcess().execute(activity);
        }
        return isSuccess;
    }

    private static boolean setCallBack(ThreadCallBack callback){
        // Registration fails while another callback is waiting for its load, and the existing one
        // is never replaced.
        if(Interstitial.callback == null){
            Util.log("CallBackの登録:Success.", LogType.DEBUG);
            Interstitial.callback = callback;
            return true;
        }else{
            Util.log("CallBackの登録:Failed.", LogType.DEBUG);
            return false;
        }
    }

    private static void removeCallBack(){
        if(Interstitial.callback != null){
            Interstitial.callback = null;
            Util.log("CallBackの削除:Success.", LogType.DEBUG);
        }
    }

    static void deleteMetadataFile(Activity activity){
        // The cache file is looked up by a fixed name in the app's private files directory and
        // deleted only when it exists.
        if(activity.getFileStreamPath("interstitialCache.meta.dat").exists()){
            Util.log("削除 Cache File=" + activity.getFileStreamPath("interstitialCache.meta.dat").getAbsolutePath());
            activity.getFileStreamPath("interstitialCache.meta.dat").delete();
        }
    }

    static void resetSettings(Activity activity){
        // AndroidSDKのバージョンがAPIレベル11未満の場合は広告表示処理を行わない。
        if(Build.VERSION.SDK_INT < 11){
            Util.log("AndroidSDKのバージョンが対応外のため広告表示を終了しました。", LogType.INFO);
            return;
        }

        // The flags are cleared, so any later callback run before a reload finds the metadata
        // unavailable and skips the ad.
        MetadataDto.available = false;
        MetadataDto.enabled = false;
        MetadataDto.dfpUuid = null;
        MetadataDto.androidAdvertisingId = null;
        MetadataDto.uuid = null;

        // ローカルディスク内のdfpUuidを削除する
        Util.setStringToSharedPreferences(activity, "dfpUuid", "");

        // ローカルディスクに保存したキャッシュファイルを削除する。
        deleteMetadataFile(activity);

        // fragmentを削除
        FullScreenAdFragment.removeFragment(activity);

        // 横向き・縦向きの広告キャッシュを削除する。
        FullScreenAd.deleteAdCacheWithOrientaion(activity, 2);
        // Landscape (2) and portrait (1) ad caches are deleted separately, using the same
        // orientation codes as getOrientation.
        FullScreenAd.deleteAdCacheWithOrientaion(activity, 1);

        Metadata.deleteUuidFromExternalStorage(activity);

        // Resets the conversion-check state alongside firstCvCheckedFlg.
        Conversion.CV_CHECK_END_TIME = 0;
        firstCvCheckedFlg = false;

        // Runs last, after the individual keys and files have been cleared above.
        Util.resetSharedPreference(activity);// 全データクリア
    }

}
