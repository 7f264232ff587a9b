/*
 * Decides on the UI thread whether to show an interstitial ad, and which kind, after delivery
 * settings load in the background. showInterstitial and showInterstitialWithSimpleCallBack each
 * record what should happen after the ad: a target Activity class name in shared preferences, or a
 * static SimpleCallBack. Each then packs the caller's flags into a
 * ThreadCallBackForShowInterstitial and hands it to doMetadataAsyncTaskProcess, which updates the
 * launch count on a new launch, claims the single static callback slot and starts
 * MetadataAsyncTaskProcess. When loading ends, onPostExecute runs the callback with the load
 * result; it checks locale and the MetadataDto limits, then shows a movie/full-screen or dialog ad
 * or falls through to checkResultActivity. checkResultActivity removes the ad fragment, releases
 * the orientation lock, and starts the stored Activity or runs the simple callback.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import java.util.Calendar;
import java.util.Locale;

/**
 * Interstitialクラス<br>
 *<p>
 * 全面広告制御クラス
 *<p>
 */
class Interstitial {

    /** Activityの向き格納用キー */
    private static final String ACTIVITY_ORIENTATION_KEY = "activityOrientation";

    /** Activityの要求された向き格納用キー */
    private static final String ACTIVITY_REQUESTED_ORIENTATION_KEY = "activityRequestedOrientationKey";

    /** 外部呼び出し用純粋ActivityStart対象Activityキー */
    static final String RESULT_ACTIVITY_CLASS_KEY = "resultActivityClassKey";

    /** 起動回数チェック用 */
    private static final String FIRST_EXEC_CHECK_KEY = "firstExecKey";

    /** 起動回数格納用 */
    private static final String EXEC_COUNT_KEY = "execCount";

    /** スレッドコールバック */
    private static ThreadCallBack callback = null;

    /** メタデータ読み込み処理の進捗状況 */
    private static AsyncTaskStatus metadataLoadingStatus = AsyncTaskStatus.UnKnown;

    /** 単純コールバック */
    static SimpleCallBack simpleCallBackCls = null;

    /** ラージコンバージョン実行優先フラグ */
    static boolean firstCvCheckedFlg = false;

    /***********************************************************************************************
     * 内部クラス
     **********************************************************************************************/

    /**
     *  ThreadCallBackForShowInterstitialクラス
     */
    static class ThreadCallBackForShowInterstitial implements ThreadCallBack {

        /**
         * When true, the launch-count, frequency, daily-count, time-window and weekday checks are
         * skipped; the enabled check and the paused-version check still apply.
         */
        boolean forced = false;

        /**
         * Caller allows a movie ad; it is picked only if MetadataDto.movieF is also true.
         */
        boolean movie = false;

        /**
         * Caller allows a full-screen ad; it is picked only if MetadataDto.isF is also true.
         */
        boolean fullscreen = false;

        /**
         * Caller allows a dialog ad, which needs MetadataDto.alertF as well; the flag is also
         * passed on to FMCommonAd.show when a movie or full-screen ad wins.
         */
        boolean popup = false;

        /**
         * Passed through unchanged to FMCommonAd.show; the checks here only log it.
         */
        boolean loading = false;

        /**
         * Called on the UI thread from onPostExecute with the settings load result as object. The
         * checks below lower enableFlg one after another instead of returning, so every failing
         * limit is logged before the single decision at the end. A non-true result, a non-Japanese
         * locale or a fetched-but-disabled setting leads to checkResultActivity instead of an ad.
         */
        public void execute(Activity activity, Object object){

            // 判定結果を取得
            Boolean result = Util.castBoolean(object);

            // 端末の言語を考慮した上で表示判定を実行。(resultがtrueの場合のみ)

            // 国コード取得用
            String localeStr = Locale.getDefault().toString();

            // Every branch below uses the Activity, so a null one stops here with neither an ad
            // nor the follow-up transition or callback.
            if (activity == null) {
                Util.log("activityがnullのため中断しました。D", LogType.ERROR);
                return;
            }

            // A null from castBoolean is treated like false: no ad, only the follow-up transition
            // or callback.
            if ((result != null) && result) {
                // Only default locale strings that are exactly ja_JP or ja go on; any other
                // locale, such as en_US, goes straight to checkResultActivity.
                if (("ja_JP".equals(localeStr)) || ("ja".equals(localeStr))) {

                    // 配信設定利用可否のチェック
                    if ((MetadataDto.available == true) && (MetadataDto.enabled == false)) {
                        // 配信設定取得済み かつ 配信設定が有効でない場合は処理を中断
                        Util.log("設定データが有効ではない、もしくは表示が有効ではないため表示を中断しました。", LogType.WARN);

                        // 遷移先Activityがあれば、遷移
                        checkResultActivity(activity);

                        // Returning here also skips the settings reload at the end of this branch,
                        // which every other path in the Japanese-locale branch reaches.
                        return;
                    }

                    // 判定開始
                    Util.log("配信有効判定", LogType.DEBUG);
                    Util.log("available = " + Boolean.toString(MetadataDto.available), LogType.INFO);
                    Util.log("enabled = " + Boolean.toString(MetadataDto.enabled), LogType.INFO);
                    Util.log("loading = " + loading, LogType.INFO);
                    // Delivery starts enabled only when the settings were fetched and switched on;
                    // if available is false the checks below still run and log, but none of them
                    // can set the flag back to true.
                    boolean enableFlg = (MetadataDto.available && MetadataDto.enabled);

                    // 一時停止Ver.判定
                    Util.log("一時停止Ver.判定開始", LogType.DEBUG);
                    // Compares the app's version name with pauseAppVer as exact strings; a null
                    // pauseAppVer means no version is paused.
                    if ((MetadataDto.pauseAppVer != null) && (Util.getVersionName(activity).equals(MetadataDto.pauseAppVer))) {
                        enableFlg = false;
                        Util.log("一時停止Ver.のため表示を中断しました。", LogType.INFO);
                    }

                    // 強制表示フラグがtrueの場合はスルー
                    if (!forced) {
                        // 起動回数判定
                        Util.log("起動回数判定開始", LogType.DEBUG);
                        // An execCount of 0 skips this check. Example: with minExecCount 3,
                        // execCount 2 blocks the ad, and from the third counted launch it passes.
                        if ((MetadataDto.execCount != 0) && (MetadataDto.execCount < MetadataDto.minExecCount)) {
                            enableFlg = false;
                            Util.log("起動回数判定制限のため表示を中断しました。", LogType.INFO);
                        }

                        // フリクエンシー判定
                        Util.log("フリクエンシー判定開始", LogType.DEBUG);
                        if (MetadataDto.freq != 0) {
                            // floor(random * 10000) is a whole number from 0 to 9999, and the ad
                            // passes only when it is a multiple of freq. Example: freq 4 lets 2500
                            // of the 10000 values through, about one call in four; freq 1 always
                            // passes and freq 0 skips the lottery.
                            if ((Math.floor(Math.random() * 10000d) % MetadataDto.freq) != 0) {
                                // Math.random()は0以上、1未満の値を返します。(0.0～0.9999まで)
                                Util.log("フリクエンシー制限のため表示を中断しました。", LogType.INFO);
                                enableFlg = false;
                            }
                        }

                        // 表示回数判定
                        Util.log("表示回数判定開始", LogType.DEBUG);
                        // showCount at or above a non-zero maxCount blocks the ad; maxCount 0
                        // means no daily limit. Example: maxCount 5 blocks once showCount reaches
                        // 5.
                        if ((MetadataDto.maxCount != 0) && (MetadataDto.showCount >= MetadataDto.maxCount)) {
                            Util.log("一日の表示回数制限のため表示を中断しました。", LogType.INFO);
                            enableFlg = false;
                        }

                        // 表示時間判定
                        Util.log("時間判定開始", LogType.DEBUG);
                        // The current time is built into an HHMM integer so it can be compared
                        // directly with the fromHHMM and toHHMM settings.
                        Integer iHH = 0;
                        Integer iMM = 0;
                        String sHHMM = "";
                        boolean chk1 = false;
                        boolean chk2 = false;

                        // 現在時刻を取得
                        Calendar cal1 = Calendar.getInstance();
                        iHH = cal1.get(Calendar.HOUR_OF_DAY);
                        iMM = cal1.get(Calendar.MINUTE);
                        if (iHH < 10) {
                            sHHMM += "0";
                        }
                        // Zero padding keeps two digits per part before parsing: 9:05 gives
                        // "0905", which parseInt turns into 905, and 23:40 gives 2340.
                        sHHMM += iHH;

                        if (iMM < 10) {
                            sHHMM += "0";
                        }
                        sHHMM += iMM;
                        Integer nowTime = Integer.parseInt(sHHMM);

                        // 時間帯１：時間範囲指定内か or 時間範囲不定か
                        if ((MetadataDto.fromHHMM1 < 0) || (MetadataDto.fromHHMM1 > 2359) || (MetadataDto.toHHMM1 <= 0) || (MetadataDto.toHHMM1 > 2359)) {
                            // Window 1 counts as unrestricted when either bound lies outside 0000
                            // to 2359 or toHHMM1 is 0 or less, so an unset window 1 never blocks
                            // the ad.
                            chk1 = true;
                        } else if ((MetadataDto.fromHHMM1 <= nowTime) && (nowTime <= MetadataDto.toHHMM1)) {
                            // Both bounds are inclusive: with 900 to 1800, both 9:00 and 18:00
                            // pass while 18:01 fails.
                            chk1 = true;
                        }

                        // 時間帯２：時間範囲指定内か (時間範囲不定の場合は対象外)
                        if ((MetadataDto.fromHHMM2 < 0) || (MetadataDto.fromHHMM2 > 2359) || (MetadataDto.toHHMM2 <= 0) || (MetadataDto.toHHMM2 > 2359)) {
                            // An unset window 2 never allows the ad on its own, so when only
                            // window 1 is set the result depends on window 1 alone.
                            chk2 = false;
                        } else if ((MetadataDto.fromHHMM2 <= nowTime) && (nowTime <= MetadataDto.toHHMM2)) {
                            chk2 = true;
                        }

                        // 時間の判定結果
                        if (!chk1 && !chk2) {
                            // The ad is blocked only when the time falls in neither window.
                            // Example: window 1 set to 900..1200 and window 2 set to 1800..2100
                            // let 10:00 and 19:00 through but block 15:00.
                            enableFlg = false;
                            Util.log("表示時間帯制限のため表示を中断しました。", LogType.INFO);
                        }

                        // 曜日判定
                        Util.log("曜日判定開始", LogType.DEBUG);

                        // 現在日時
                        Calendar cal2 = Calendar.getInstance();
                        // Final locals set from the Calendar constants are compile-time constants,
                        // which lets them serve as the case labels below.
                        final int DOW_SUNDAY = Calendar.SUNDAY;
                        final int DOW_MONDAY = Calendar.MONDAY;
                        final int DOW_TUESDAY = Calendar.TUESDAY;
                        final int DOW_WEDNESDAY = Calendar.WEDNESDAY;
                        final int DOW_THURSDAY = Calendar.THURSDAY;
                        final int DOW_FRIDAY = Calendar.FRIDAY;
                        final int DOW_SATURDAY = Calendar.SATURDAY;

                        // 現在日時から曜日を取得
                        int iDOW = cal2.get(Calendar.DAY_OF_WEEK);

                        // Each weekday has its own MetadataDto flag, and only today's flag is
                        // consulted; a false flag for today blocks the ad.
                        switch (iDOW) {
                            case DOW_SUNDAY:
                                if (!MetadataDto.sundayF) {
                                    Util.log("sundayF:false", LogType.DEBUG);
                                    enableFlg = false;
                                    Util.log("曜日制限のため表示を中断しました。(Sunday)", LogType.INFO);
                                }
                                break;
                            case DOW_MONDAY:
                                if (!MetadataDto.mondayF) {
                                    Util.log("mondayF:false", LogType.DEBUG);
                                    enableFlg = false;
                                    Util.log("曜日制限のため表示を中断しました。(Monday)", LogType.INFO);
                                }
                                break;
                            case DOW_TUESDAY:
                                if (!MetadataDto.tuesdayF) {
                                    Util.log("tuesdayF:false", LogType.DEBUG);
                                    enableFlg = false;
                                    Util.log("曜日制限のため表示を中断しました。(TuesDay)", LogType.INFO);
                                }
                                break;
                            case DOW_WEDNESDAY:
                                if (!MetadataDto.wednesdayF) {
                                    Util.log("wednesdayF:false", LogType.DEBUG);
                                    enableFlg = false;
                                    Util.log("曜日制限のため表示を中断しました。(Wednesday)", LogType.INFO);
                                }
                                break;
                            case DOW_THURSDAY:
                                if (!MetadataDto.thursdayF) {
                                    Util.log("thursdayF:false", LogType.DEBUG);
                                    enableFlg = false;
                                    Util.log("曜日制限のため表示を中断しました。(Thursday)", LogType.INFO);
                                }
                                break;
                            case DOW_FRIDAY:
                                if (!MetadataDto.fridayF) {
                                    Util.log("fridayF:false", LogType.DEBUG);
                                    enableFlg = false;
                                    Util.log("曜日制限のため表示を中断しました。(Friday)", LogType.INFO);
                                }
                                break;
                            case DOW_SATURDAY:
                                if (!MetadataDto.saturdayF) {
                                    Util.log("saturdayF:false", LogType.DEBUG);
                                    enableFlg = false;
                                    Util.log("曜日制限のため表示を中断しました。(Saturday)", LogType.INFO);
                                }
                                break;
                        }
                    }

                    // Even with delivery enabled, no new ad starts while a movie, full-screen or
                    // dialog ad is already up, and in that case checkResultActivity is not called
                    // either.
                    if (enableFlg) {
                        // 配信有効
                        if (!isAdShowing(activity)) {
                            // Movie and full-screen are decided separately, each needing both the
                            // caller's flag and the matching settings flag.
                            boolean adTypeFlag_movie = false;
                            boolean adTypeFlag_fullscreen = false;

                            // 動画・フルスクリーン広告優先パターン
                            if (movie && MetadataDto.movieF) {
                                adTypeFlag_movie = true;
                            }

                            if (fullscreen && MetadataDto.isF) {
                                adTypeFlag_fullscreen = true;
                            }

                            // If movie or full-screen qualifies, it wins over the dialog ad, and
                            // both flags go to FMCommonAd together, so when both qualify it
                            // receives true for each.
                            if (adTypeFlag_movie || adTypeFlag_fullscreen) {
                                Util.log("動画・フルスクリーン広告を採用しました。" + "[ movie = " + adTypeFlag_movie + ", fullscreen = " + adTypeFlag_fullscreen + ". ]", LogType.WARN);
                                FMCommonAd.show(activity, loading, adTypeFlag_movie, adTypeFlag_fullscreen, popup);

                            }
                            // ダイアログ広告パターン
                            else if (popup && MetadataDto.alertF) {
                                Util.log("ダイアログ広告を採用しました。", LogType.INFO);
                                // The dialog ad is reached only when neither movie nor full-screen
                                // qualified.
                                DialogAd.show(activity);

                            } else {
                                // 広告が一つも採択されなかった場合、遷移先Activityがあれば遷移
                                Util.log("広告が採択されませんでした。", LogType.INFO);
                                // With no ad type chosen, the follow-up still runs so the caller's
                                // transition or callback is not lost.
                                checkResultActivity(activity);
                            }
                        } else {
                            // 既に広告を表示しているときは広告を表示しない
                            Util.log("広告を表示中のため、処理を中断しました。", LogType.INFO);
                        }
                    } else {
                        // 配信有効判定が有効以外の場合は、遷移処理を実行。
                        checkResultActivity(activity);
                    }
                    // 最新の設定を再度取得する
                    Metadata.reloadMiddleServerSettings(activity, true);
                } else {
                    // それ以外
                    // 遷移先Activityがあれば、遷移
                    checkResultActivity(activity);
                    return;
                }
            } else {
                // 判定結果が不正の場合は、遷移先Activityがあれば、遷移
                checkResultActivity(activity);
                return;
            }
            return;
        }
    }

    /**
     * MetadataAsyncTaskProcessクラス<br>
     * 設定ファイル読み込み処理
     */
    private class MetadataAsyncTaskProcess extends AsyncTask<Activity, Integer, Activity> {

        /**
         * Load outcome carried from doInBackground to onPostExecute; it stays false when the task
         * stops early because another load is running.
         */
        Boolean result = false;

        /**
         * Runs on a background thread. The static metadataLoadingStatus guards against overlapping
         * loads: a task that sees StartThread returns null at once instead of loading.
         */
        @Override
        protected Activity doInBackground(Activity... params) {

            Util.log("メタデータ読み込み関連処理:Start.", LogType.DEBUG);

            Activity activity = null;
            boolean check = false;

            // 任意のActivityを取得。
            activity = params[0];

            if (Interstitial.metadataLoadingStatus == AsyncTaskStatus.StartThread) {
                Util.log("多重起動防止のため、設定ファイル読み込み処理を中断しました。", LogType.WARN);
                // A null return makes onPostExecute skip the callback, though it still clears
                // whatever callback is registered at that moment.
                return null;
            }
            // ステータスを実行中に更新
            Interstitial.metadataLoadingStatus = AsyncTaskStatus.StartThread;

            // 設定データを読み込む
            check = Metadata.setupMetadata(activity);

            // result simply mirrors the boolean returned by setupMetadata.
            if (!check) {
                Util.log("設定データの読み込みに失敗しました。", LogType.WARN);
                result = false;
            } else {
                result = true;
            }

            // ステータスの更新。(エラー以外の場合は完了にする)
            if (!(Interstitial.metadataLoadingStatus == AsyncTaskStatus.ErrorThread)) {
                // Any state other than ErrorThread becomes EndThread, which lets the next task
                // pass the guard; an ErrorThread state is left as it is.
                Interstitial.metadataLoadingStatus = AsyncTaskStatus.EndThread;
            }

            Util.log("メタデータ読み込み関連処理:End.", LogType.DEBUG);
            // Returning the Activity hands it to onPostExecute, which needs it to run the
            // callback.
            return activity;
        }

        /**
         * Runs on the UI thread, where the callback shows ads and starts Activities. The callback
         * slot is cleared afterwards in every case, including a null Activity, so the next
         * doMetadataAsyncTaskProcess call can register a new one.
         */
        @Override
        protected void onPostExecute(Activity activity) {

            // UIスレッド内での実行が必要
            if ((activity != null) && (Interstitial.callback != null)) {
                Interstitial.callback.execute(activity, result);
            }

            // コールバックを削除してメモリリークを回避
            Interstitial.removeCallBack();
        }
    }

    /***********************************************************************************************
     * 以下Interstitialクラスのメソッド
     **********************************************************************************************/

    /**
     * initInterstitialメソッド<br>
     *<p>
     * 配信設定を読み込む処理を開始
     *<p>
     * @param activity 設定ファイル読み込み開始させたい({@link android.app.Activity})
     */
    static void initInterstitial(Activity activity) {

        // AndroidのSDKバージョンが対応外の場合は終了
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Util.log("AndroidSDKのバージョンが対応外のため広告表示を終了しました。", LogType.INFO);
            return;
        }

        // MetadataAsyncTaskProcess is a non-static inner class, so an Interstitial instance is
        // created only to construct it. No callback is registered here, so when the load ends
        // onPostExecute runs only a callback that some other call registered.
        Interstitial obj = new Interstitial();
        obj.new MetadataAsyncTaskProcess().execute(activity);
    }

    /**
     * showIntersititalメソッド<br>
     *<p>
     * フルスクリーン広告を表示させる
     *<p>
     * @param activity 表示させたい({@link android.app.Activity})
     * @param resultActivityCls 遷移させたいActivityクラス（{@link java.lang.Class}}
     * @param forced 強制表示フラグ(true = 強制表示), (false = 抽選)
     * @param loading ローディング表示フラグ
     * @param movie 動画広告を採択可能にするフラグ(true = 採択対象), (false = 採択対象外)
     * @param fullscreen フルスクリーン広告を採択可能にするフラグ(true = 採択対象), (false = 採択対象外)
     * @param popup ダイアログ広告を採択可能にするフラグ(true = 採択対象), (false = 採択対象外)
     */
    static void showInterstitial(Activity activity, Class<?> resultActivityCls, boolean forced, boolean loading, boolean movie, boolean fullscreen, boolean popup) {

        Util.log("showInterstitial()", LogType.DEBUG);

        // Activityに空広告フラグが設定されている場合は解除しておく。
        FMCommonAd.noAdFlg = false;

        // simpleCallBackClsを初期化
        simpleCallBackCls = null;

        // 遷移先Activityクラスが指定されていれば、クラス名を設定。
        String clsName = "";
        // With simpleCallBackCls cleared above, a null class leaves an empty name, and
        // checkResultActivity then has neither a transition nor a callback to run after the ad.
        if (resultActivityCls != null) {
            clsName = resultActivityCls.getName();    // フルネーム(パス含む)でクラス取得。

        }
        // Stored before the SDK check, so the old-SDK path and the ad path work from the same
        // target; checkResultActivity reads it later and clears it after starting the Activity.
        Util.setStringToSharedPreferences(activity, RESULT_ACTIVITY_CLASS_KEY, clsName);

        // AndroidのSDKバージョンが対応外の場合は終了
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Below Honeycomb no ad is shown; the caller's target Activity, if given, is started
            // directly on the UI thread instead.
            Util.log("AndroidSDKのバージョンが対応外のため広告表示を終了しました。", LogType.INFO);
            if ((resultActivityCls != null) && (activity != null)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intentObj = new Intent(activity, resultActivityCls);
                        activity.startActivity(intentObj);
                    }
                });
            }
            return;
        }

        // 処理実行
        ThreadCallBackForShowInterstitial callBack = new ThreadCallBackForShowInterstitial();
        // The caller's flags travel inside the callback object because the decision runs later, on
        // the UI thread, after the settings load.
        callBack.forced = forced;
        callBack.loading = loading;
        callBack.movie = movie;
        callBack.fullscreen = fullscreen;
        callBack.popup = popup;
        // If another callback already holds the slot, this request is dropped and no load starts;
        // the boolean result is not used here.
        Interstitial.doMetadataAsyncTaskProcess(activity, callBack);
    }

    /**
     * showInterstitialWithSimpleCallBackメソッド<br>
     *<p>
     * フルスクリーン広告を表示させる
     *<p>
     * @param activity 表示させたい({@link android.app.Activity})
     * @param callBack 広告表示の表示完了後に実行されるクラス（純粋Activityの場合にのみ実行される)({@link SimpleCallBack})
     * @param forced 強制表示フラグ(true = 強制表示), (false = 抽選)
     * @param loading ローディング表示フラグ
     * @param movie 動画広告を採択可能にするフラグ(true = 採択対象), (false = 採択対象外)
     * @param fullscreen フルスクリーン広告を採択可能にするフラグ(true = 採択対象), (false = 採択対象外)
     * @param popup ダイアログ広告を採択可能にするフラグ(true = 採択対象), (false = 採択対象外)
     */
    static void showInterstitialWithSimpleCallBack(Activity activity, SimpleCallBack callBack, boolean forced, boolean loading, boolean movie, boolean fullscreen, boolean popup) {

        Util.log("showInterstitialWithSimpleCallBack()", LogType.DEBUG);
        // Activityに空広告フラグが設定されている場合は解除しておく。
        FMCommonAd.noAdFlg = false;

        // The simple callback is a single static slot, so this replaces any callback left from an
        // earlier call.
        simpleCallBackCls = callBack;

        // resultActivityClassKeyを空文字に設定しておく。(遷移なしの意味)
        Util.setStringToSharedPreferences(activity, RESULT_ACTIVITY_CLASS_KEY, "");

        // AndroidのSDKバージョンが対応外の場合は終了
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Below Honeycomb the simple callback runs straight away on the UI thread, without any
            // ad.
            Util.log("AndroidSDKのバージョンが対応外のため広告表示を終了しました。", LogType.INFO);
            if ((simpleCallBackCls != null) && (activity != null)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // simpleCallBackCls is read when the Runnable runs, and this path leaves
                        // it set until another show call replaces it or checkResultActivity runs
                        // and clears it.
                        simpleCallBackCls.execute(activity);
                    }
                });
            }
            return;
        }

        // 処理実行
        ThreadCallBackForShowInterstitial threadCallBack = new ThreadCallBackForShowInterstitial();
        // The same flag hand-off as showInterstitial; the empty target stored above makes
        // checkResultActivity take the callback path.
        threadCallBack.forced = forced;
        threadCallBack.loading = loading;
        threadCallBack.movie = movie;
        threadCallBack.fullscreen = fullscreen;
        threadCallBack.popup = popup;
        Interstitial.doMetadataAsyncTaskProcess(activity, threadCallBack);

    }

    /**
     * resetSettingsメソッド<br>
     *<p>
     * キャッシュファイルを初期化。<br>
     *<p>
     * @param activity 初期化させたい({@link android.app.Activity})
     */
    static void resetSettings(Activity activity) {

        // AndroidのSDKバージョンが対応外の場合は終了
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Util.log("AndroidSDKのバージョンが対応外のため広告表示を終了しました。", LogType.INFO);
            return;
        }

        // The in-memory settings flags and IDs are cleared first, so until settings are loaded
        // again the ad decision sees available false and cannot enable delivery.
        MetadataDto.available = false;
        MetadataDto.enabled = false;
        MetadataDto.dfpUuid = null;
        MetadataDto.androidAdvertisingId = null;
        MetadataDto.uuid = null;

        // Then the stored DFP UUID, the cached settings file, the ad fragment and the cached
        // full-screen ads for both orientations are removed.
        Util.setStringToSharedPreferences(activity, Metadata.DFP_UUID_KEY, "");
        deleteMetadataFile(activity);
        FMCommonAdFragment.removeFragment(activity);
        FullScreenAd.deleteAdCacheWithOrientaion(activity, Configuration.ORIENTATION_LANDSCAPE);
        FullScreenAd.deleteAdCacheWithOrientaion(activity, Configuration.ORIENTATION_PORTRAIT);

        Metadata.deleteUuidFromExternalStorage(activity);

        // コンバージョン算出用変数をリセット。(共有プリファレンス以外の)
        Conversion.CV_CHECK_END_TIME = 0;

        // ラージコンバージョン用変数を初期化
        firstCvCheckedFlg = false;

        // 共有プリファレンスをリセット
        Util.resetSharedPreference(activity);
    }

    /**
     * deleteMetadataFileメソッド<br>
     *<p>
     * 設定データのキャッシュファイルを削除<br>
     *<p>
     * @param activity 削除させたい({@link android.app.Activity})
     */
    static void deleteMetadataFile(Activity activity) {

        // getFileStreamPath resolves the name inside the app's private files directory; nothing
        // happens when the file does not exist.
        if (activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_META).exists()) {
            Util.log("削除 Cache File=" + activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_META).getAbsolutePath());
            activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_META).delete();
        }
    }

    /**
     * METADATAを読み込むAsyncTaskProcessクラスを起動するメソッド<br>
     * <p>
     * アプリの初期起動時は起動回数等を更新した上で、<br>
     * コールバックの登録に成功した場合のみ設定ファイル読み込み処理を実行する。
     *<p>
     * @param activity 参照させたい({@link android.app.Activity})
     * @param callBack 読み込み完了後に実行させたいThreadCallBack({@link ThreadCallBack})
     * @return 読み込み処理を開始した場合はtrue
     */
    static boolean doMetadataAsyncTaskProcess(Activity activity, ThreadCallBack callBack) {

        boolean check = false;

        // アプリの初期起動かを判定
        int nowHashCode = activity.getApplicationInfo().hashCode();
        // A new launch is detected by comparing the current ApplicationInfo hashCode with the
        // value saved when the last launch was detected; any difference runs this block and saves
        // the new value, so later calls with the same hash skip it.
        int hashCode = Util.getIntFromSharedPreferences(activity, FIRST_EXEC_CHECK_KEY);
        if (nowHashCode != hashCode) {

            Util.log("アプリの初期起動処理", LogType.DEBUG);

            // 一旦コールバック削除
            Interstitial.removeCallBack();

            // 各プロセスに対するコールバックを削除
            DialogAd.removeCallBack();
            FMCommonAd.removeCallBack();

            // 起動回数をチェック
            MetadataDto.execCount = Util.getIntFromSharedPreferences(activity, EXEC_COUNT_KEY) + 1;    // 1加算。
            // Example: a stored count of 2 becomes 3, which is saved and also read by the
            // launch-count check in the ad decision.
            Util.log("アプリの起動回数：" + MetadataDto.execCount, LogType.INFO);
            Util.setIntToSharedPreferences(activity, EXEC_COUNT_KEY, MetadataDto.execCount);
            Util.setIntToSharedPreferences(activity, FIRST_EXEC_CHECK_KEY, nowHashCode);

            // アプリの起動時のorientationの詳細を取得
            int orientaion = activity.getRequestedOrientation();
            // This launch-time requested orientation is what controlOrientationFix(activity,
            // false) restores, unless a later fix has saved another value.
            Util.setIntToSharedPreferences(activity, ACTIVITY_REQUESTED_ORIENTATION_KEY, orientaion);
        }

        // With a null callBack nothing is registered, check stays false and no load starts.
        if (callBack != null) {
            // コールバックが未登録の場合に登録。登録されている場合は、何もしない。
            check = Interstitial.setCallBack(callBack);
        }

        // A request made while another callback holds the slot returns false here and starts
        // nothing.
        if (check) {
            Interstitial obj = new Interstitial();
            obj.new MetadataAsyncTaskProcess().execute(activity);
        }

        return check;
    }

    /**
     * setCallBackメソッド<br>
     * <p>
     * 先にコールバックをセットした方のみ登録する。<br>
     * それ以外は何もしない。
     *
     * @param callBack Interstitialに実行させたいThreadCallBack({@link ThreadCallBack})
     * @return 登録できた場合はtrue、それ以外はfalse
     */
    private static boolean setCallBack(ThreadCallBack callBack) {

        // The static callback field is a single slot: the first caller wins, and later callers get
        // false until removeCallBack clears it, which onPostExecute and a new launch both do.
        if (Interstitial.callback == null) {
            Util.log("CallBackの登録:Success.", LogType.DEBUG);
            Interstitial.callback = callBack;
            return true;
        }

        Util.log("CallBackの登録:Failed.", LogType.DEBUG);
        return false;
    }

    /**
     * removeCallBackメソッド<br>
     * <p>
     * 登録されているコールバックを削除する。
     */
    private static void removeCallBack() {

        // Calling this with no callback registered does nothing and logs nothing.
        if (Interstitial.callback != null) {
            Interstitial.callback = null;
            Util.log("CallBackの削除:Success.", LogType.DEBUG);
        }
    }

    /**
     * checkResultActivityメソッド<br>
     * <p>
     *遷移先Activityチェック。
     *<p>
     * @param activity 遷移先Activityチェックさせたい({@link android.app.Activity})
     */
    static void checkResultActivity(Activity activity) {

        Util.log("遷移先Activityがあれば遷移", LogType.DEBUG);

        // A null Activity returns without removing the fragment, restoring orientation, starting
        // the target or running the callback.
        if (activity == null) {
            Util.log("activityがnullの為中断しました。", LogType.ERROR);
            return;
        }

        // 起動用 Fragment の破棄
        FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(activity, false);
        // The fragment is looked up with false and removed only if it exists and is attached, so a
        // call made when no ad ran leaves fragments alone.
        if ((fragment != null) && fragment.isAdded()) {
            // Fragmentがactivityに追加されている場合は削除
            FMCommonAdFragment.removeFragment(activity);
        }

        // スクリーンの向き固定解除。
        // ※ 処理経路(ダイアログ広告採択時など)によってはフルスクリーン広告表示処理側で
        // 解除されない場合があるため、ここでも実行する。
        controlOrientationFix(activity, false);

        // 外部で利用した画面遷移処理
        String resultActivityClsName = Util.getStringFromSharedPreferences(activity, RESULT_ACTIVITY_CLASS_KEY);
        // A non-empty class name means a transition; otherwise the simple callback path runs. Each
        // show method sets only one of the two, so a single follow-up runs.
        if (resultActivityClsName.length() > 0) {
            Util.log("activityの遷移を実行します。", LogType.INFO);
            final Activity parentActivity = activity;
            parentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (parentActivity != null) {
                        Class<?> nextActivityCls = null;
                        try {
                            // The class is resolved by its stored fully qualified name; if it
                            // cannot be found the error is logged and no Activity starts, but the
                            // stored name is still cleared below.
                            nextActivityCls = Class.forName(resultActivityClsName);
                        } catch (ClassNotFoundException e) {
                            Util.log("Exception:" + e);
                        }
                        if (nextActivityCls != null) {
                            Intent intent = new Intent(parentActivity, nextActivityCls);
                            parentActivity.startActivity(intent);
                        }
                    }

                    // 遷移を実行したあとは、プリファレンスの遷移先Activityは削除しておく。
                    Util.setStringToSharedPreferences(parentActivity, RESULT_ACTIVITY_CLASS_KEY, "");
                }
            });
        } else {
            Util.log("callBackを実行します。", LogType.INFO);

            final Activity parentActivity = activity;
            parentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The static field is read when the Runnable runs, so a callback already
                    // cleared or never set means nothing runs.
                    if ((parentActivity != null) && (simpleCallBackCls != null)) {
                        // 実行したコールバックは破棄しておく。(Fragment削除時の再実行を防ぐ)
                        SimpleCallBack callBack = simpleCallBackCls;
                        simpleCallBackCls = null;
                        callBack.execute(parentActivity);
                    }
                }
            });
        }
    }

    /**
     * getOrientationメソッド<br>
     * <p>
     *orientationを取得。
     *<p>
     * @param activity 判定させたいActivity({@link android.app.Activity})
     * @param forcedSetting 設定データの向き指定を優先する場合はtrue
     */
    static int getOrientation(Activity activity, boolean forcedSetting) {

        // Starts from ORIENTATION_UNDEFINED, which a null Activity gets back without anything
        // being stored.
        int activityOrientation = Configuration.ORIENTATION_UNDEFINED;

        if (activity == null) {
            Util.log("Activityがnullです", LogType.ERROR);
            return activityOrientation;
        }

        // 現在の向きを取得する。
        Configuration conf = activity.getResources().getConfiguration();

        activityOrientation = conf.orientation;

        // With forcedSetting, a rotation setting of exactly LANDSCAPE or PORTRAIT overrides the
        // device's value; any other value, or null, keeps it.
        if (forcedSetting) {
            // 強制指定
            if ("LANDSCAPE".equals(MetadataDto.rotation)) {
                activityOrientation = Configuration.ORIENTATION_LANDSCAPE;
            }
            // 強制指定
            else if ("PORTRAIT".equals(MetadataDto.rotation)) {
                activityOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }

        // orientation。
        Util.setIntToSharedPreferences(activity, ACTIVITY_ORIENTATION_KEY, activityOrientation);

        // The result is saved under the orientation key on every non-null call, whether or not it
        // was overridden.
        Util.log("activityOrientation = " + activityOrientation);

        return activityOrientation;
    }

    /**
     * controlOrientationFixメソッド<br>
     * <p>
     *Orientationを制御。
     *<p>
     * @param activity 制御させたいActivity({@link android.app.Activity})
     * @param fixOrient 画面の自動回転を固定させたい場合「true」, 未指定の場合「false」。
     */
    static void controlOrientationFix(Activity activity, boolean fixOrient) {

        int activityOrientation = Configuration.ORIENTATION_UNDEFINED;

        if (activity == null) {
            Util.log("activityがnullです。", LogType.ERROR);
            return;
        }

        // Fix and release work as a pair: fixing saves the Activity's current requested
        // orientation, and releasing restores whatever value was saved last under that key.
        if (fixOrient) {
            // 画面の自動回転を固定させたい場合
            activityOrientation = getOrientation(activity, false);

            // Android SDK 9 以降のAPIを利用している場合のみ
            boolean fixRotate = false;

            // Display rotation tells whether the device is turned the other way round, which the
            // configuration orientation alone does not show.
            Display dObj = activity.getWindowManager().getDefaultDisplay();
            int rotation = dObj.getRotation();

            // Surface Rotation Reverse Landscape or Portrait・・・・(SDK 9, 2.3 以降)
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_180)) {
                // Example: landscape with ROTATION_270 becomes
                // SCREEN_ORIENTATION_REVERSE_LANDSCAPE, landscape with ROTATION_90 becomes
                // SCREEN_ORIENTATION_LANDSCAPE, and portrait with ROTATION_180 becomes
                // SCREEN_ORIENTATION_REVERSE_PORTRAIT.
                fixRotate = true;
            }

            if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (fixRotate) {
                    activityOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    activityOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            } else if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (fixRotate) {
                    activityOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    activityOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }

            // 固定前のorientationの詳細を保存
            int requestedOrientation = activity.getRequestedOrientation();
            // The previous request is saved before the lock is applied, so the release branch can
            // return to it.
            Util.setIntToSharedPreferences(activity, ACTIVITY_REQUESTED_ORIENTATION_KEY, requestedOrientation);
            activity.setRequestedOrientation(activityOrientation);
        } else {
            // 画面の自動回転の固定を解除する場合
            activityOrientation = Util.getIntFromSharedPreferences(activity, ACTIVITY_REQUESTED_ORIENTATION_KEY);

            // Restores the saved request, whether it came from the last fix or from the
            // launch-time save in doMetadataAsyncTaskProcess.
            activity.setRequestedOrientation(activityOrientation);
        }
    }

    /**
     * isAdShowingメソッド<br>
     * <p>
     *各種広告表示状態判定メソッド
     *<p>
     * @param activity 判定元Activity({@link android.app.Activity})
     *@return 表示状態の場合はtrue、それ以外はfalse。
     */
    static boolean isAdShowing(Activity activity) {

        // The movie and full-screen state is checked first, then the dialog state; either one
        // being up counts as showing.
        if (FMCommonAd.isAdShowing(activity)) {
            Util.log("動画・フルスクリーン広告を表示中です。", LogType.INFO);
            return true;
        } else if (DialogAd.isAdShowing()) {
            Util.log("Dialog広告を表示中です。", LogType.INFO);
            return true;
        } else {
            return false;
        }
    }

    /**
     * hasResultActivityメソッド<br>
     * <p>
     * 遷移先Activityが設定されているかを判定。</br>
     *<p>
     *@return true:遷移先Activityあり
     *        false:遷移先Activityなし
     */
    static boolean hasResultActivity(Activity activity) {

        boolean check = false;
        String resultActivityCls = Util.getStringFromSharedPreferences(activity, RESULT_ACTIVITY_CLASS_KEY);
        // An empty stored name means no target; showInterstitialWithSimpleCallBack stores it
        // empty, and checkResultActivity empties it after a transition.
        if (resultActivityCls.length() > 0) {
            check = true;
        } else {
            check = false;
        }
        return check;
    }
}
