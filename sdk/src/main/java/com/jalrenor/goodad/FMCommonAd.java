/*
 * Shows a full-screen ad in a WebView that belongs to a fragment attached to the activity. show
 * checks the activity, stops if an ad is already on screen, adds the fragment, and only carries on
 * when that fragment's WebView is blank. It then shows a progress dialog, registers callbacks and
 * starts a background task. The task reuses a cache file for the current orientation or downloads
 * the ad page to a temporary file. Its result reaches the single static callback, which loads a
 * cache file into the WebView or falls back to a dialog ad or Interstitial.checkResultActivity.
 * closeAd hides the ad and reloads about:blank, so the blank check passes again for the next ad.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

class FMCommonAd
{

    /**
     * Loaded by closeAd; isBlankOnWebView treats a WebView whose original URL is null or equal to
     * this as free to take a new ad file.
     */
    static final String BLANK_PAGE = "about:blank";

    /**
     * When the stored preference under this key is true, getCacheFile skips the download and
     * reports success at once.
     */
    static final String AD_CACHE_FILE_ENABLED_KEY = "cacheFileEnabled";  //広告画像のキャッシュの有効性

    /**
     * Shared by every AdCacheAsyncTaskProcess instance; doInBackground reads it to refuse a second
     * fetch while one is running.
     */
    static AsyncTaskStatus adCacheGettingStatus = AsyncTaskStatus.UnKnown;
    /**
     * Guards loadAdCache against re-entry: it is StartThread only while a cache path is looked up
     * and handed to the WebView, then EndThread.
     */
    static AsyncTaskStatus adCacheLoadingStatus = AsyncTaskStatus.UnKnown;

    /**
     * Read and cleared by the fetch-result callback to pick the dialog-ad fallback; deleteAdCache
     * also resets it.
     */
    static boolean noAdFlg = false;

    /**
     * Holds at most one pending result handler; onPostExecute runs it and then empties the slot.
     */
    private static ThreadCallBack callback = null;

    /**
     * Fills the slot only when it is empty. A second registration before the task finishes returns
     * false and leaves the earlier callback in place.
     */
    static boolean setCallBack(final ThreadCallBack fMCommonCallback)
    {
        if (callback == null)
        {
            Util.log("CallBackの登録:Success.", LogType.DEBUG);

            callback = fMCommonCallback;
            return true;
        }

        Util.log("CallBackの登録:Failed.", LogType.DEBUG);
        return false;
    }

    /**
     * Empties the slot so the next showAdWithLoading can register its handler; does nothing when
     * the slot is already empty.
     */
    static void removeCallBack()
    {
        if (callback != null)
        {
            Util.log("CallBackの削除:Success.", LogType.DEBUG);
            callback = null;
            return;
        }
    }

    /**
     * 広告表示処理
     * @param isLoadingTime: ローディング表示 有効/無効
     */
    static synchronized void show(
        final Activity activity,
        final boolean isLoadingTime,
        final boolean movieDistributionFlag,
        final boolean isDistributionFlag,
        final boolean async)
    {
        if (activity == null)
        {
            Util.log("activityがnullです。", LogType.ERROR);
            return;
        }

        //広告表示中の場合は何もせずに抜ける。
        if (Interstitial.isAdShowing(activity))
        {
            Util.log("広告を表示中なので処理を中断しました。", LogType.WARN);
            return;
        }

        //フラグメントを追加
        FMCommonAdFragment.addFragment(activity);

        // isLoadingTime only reaches this log line; nothing below branches on it.
        Util.log("広告の準備と表示を開始します。" + "(loading = " + isLoadingTime + ")" , LogType.INFO);

        // isDisplayable requires the fragment to be added to this same activity with a blank
        // WebView. Otherwise no progress dialog or fetch happens, and the result-activity check
        // runs at once.
        if(isDisplayable(activity))
        {
            showAdWithLoading(activity, movieDistributionFlag, isDistributionFlag, async);
        }
        else
        {
            Interstitial.checkResultActivity( activity);
        }
    }

    /**
     * Order matters: the progress dialog is shown and both callbacks are registered before the
     * task starts, so the handler is in place by the time onPostExecute runs.
     */
    private static void showAdWithLoading(final Activity activity,
        final boolean movieDistributionFlag, final boolean isDistributionFlag, final boolean async)
    {
        Util.log("広告表示", LogType.INFO);

        //Progress表示
        ProgressDialog.show(activity);

        //Preload Callback
        InterstitialWebViewClient.setCallBack(new ThreadCallBack()
        {
            @Override
            public void execute(final Activity activity, final Object o)
            {
                // A null from castBoolean ends this preload callback without showing the fragment;
                // only a true value shows it.
                Boolean bool = Util.castBoolean(o);
                if (bool == null) return;

                if (bool)
                {
                    FMCommonAdFragment.show(activity);
                }
            }
        });

        // Runs on the UI thread from onPostExecute with the task's result. Example: result true
        // but loadAdCache returns false because the fragment is already visible, so the negation
        // is true and the failure path runs. Only a true result with a successful load leaves the
        // progress dialog up.
        setCallBack(new ThreadCallBack()
        {
            @Override
            public void execute(final Activity activity, final Object o)
            {
                Boolean bool = Util.castBoolean(o);

                if (!(bool != null && bool && FMCommonAd.loadAdCache(activity)))
                {
                    //Progress非表示
                    ProgressDialog.hide(activity);

                    if(noAdFlg)
                    {
                        noAdFlg = false;
                        Util.log("NO_AD です！", LogType.INFO);

                        // Only here does async take effect: the dialog ad is used only when async
                        // is set and MetadataDto.alertF is true.
                        if (async && MetadataDto.alertF)
                        {
                            //dialog広告
                            Util.log("ダイアログ広告を読み込みます。", LogType.INFO);
                            DialogAd.show(activity);
                        }
                        else
                        {
                            Interstitial.checkResultActivity( activity);
                        }
                    }
                    else
                    {
                        Interstitial.checkResultActivity( activity);
                    }
                }
            }
        });

        //キャッシュファイルが存在するかチェック
        boolean isAdCacheFileAvailable = false;

        //縦横方向の取得
        int tmpOrientation  = Interstitial.getOrientation(activity, true); //1, 2

        // Each cache file counts only for its own orientation and only when it is non-empty.
        // Example: in landscape with only the portrait file present, both tests fail, the flag
        // stays false and the task downloads.
        try
        {
            //縦横方向のキャッシュファイル存在チェック
            if (activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_P).exists()
                && (activity.getFileStreamPath(
                        goodADSDK.CACHE_FILE_NAME_P).length() > 0)
                && (tmpOrientation == Configuration.ORIENTATION_PORTRAIT))
            {
                isAdCacheFileAvailable = true;
            }

            if (activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_L).exists()
                && (activity.getFileStreamPath(
                        goodADSDK.CACHE_FILE_NAME_L).length() > 0)
                && (tmpOrientation == Configuration.ORIENTATION_LANDSCAPE))
            {
                isAdCacheFileAvailable = true;
            }
        }
        catch (Exception e)
        {
            // An exception leaves the flag false, so the task falls back to downloading.
            Util.log("キャッシュ確認時の例外です:" + e, LogType.ERROR);
        }

        //後に広告情報をweb経由で取得
        getAdCacheByAsyncTask(activity, movieDistributionFlag, isDistributionFlag, isAdCacheFileAvailable);
    }

    /**
     * The inner task class needs an enclosing instance, hence the throwaway FMCommonAd. The four
     * arguments travel as an Object array and are read back by index 0 to 3, so their order must
     * match.
     */
    static void getAdCacheByAsyncTask(final Activity activity,
        final boolean movieDistributionFlag, final boolean isDistributionFlag, final boolean isAdCacheFileAvailable)
    {
        AdCacheAsyncTaskProcess adCacheProcess = (new FMCommonAd()).new AdCacheAsyncTaskProcess();
        adCacheProcess.execute(activity, movieDistributionFlag, isDistributionFlag, isAdCacheFileAvailable);
    }

    /**
     * result is written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute
     * after doInBackground returns.
     */
    private class AdCacheAsyncTaskProcess extends AsyncTask<Object, Integer, Activity>
    {
        Boolean result = false;

        @Override
        protected Activity doInBackground(Object... objs)
        {
            Util.log("広告キャッシュ取得処理:Start");

            // A fetch sets the status to StartThread before getCacheFile, which sets EndThread or
            // ErrorThread. A skipped run returns null, so onPostExecute neither runs the callback
            // nor keeps it.
            if(adCacheGettingStatus == AsyncTaskStatus.StartThread)
            {
                Util.log("多重起動防止のため、処理を終了します。", LogType.WARN);
            }
            else
            {
                Activity activity = Util.castActivity(objs[0]);
                // These assign into primitive booleans, so a null from castBoolean would throw on
                // unboxing.
                boolean movieDistributionFlag =Util.castBoolean(objs[1]);
                boolean isDistributionFlag = Util.castBoolean(objs[2]);
                boolean isAdCacheFileAvailable = Util.castBoolean(objs[3]);

                // With a usable cache file, no download happens and adCacheGettingStatus is left
                // unchanged.
                if (isAdCacheFileAvailable)
                {
                    Util.log("過去のキャッシュがあるため使用", LogType.WARN);
                    result = true;
                }
                else
                {

                    //広告のキャッシュを取得する。
                    adCacheGettingStatus = AsyncTaskStatus.StartThread;
                    result = getCacheFile(activity, movieDistributionFlag, isDistributionFlag);
                }

                return activity;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Activity activity)
        {
            if(activity != null && callback != null)
            {
                callback.execute(activity, result);
            }

            // Runs after every finished task, so the slot is free for the next show.
            removeCallBack();
        }

    }

    /**
     * Downloads the ad page into the temporary cache file while holding Util.lock, the same lock
     * loadFileOnWebView takes. Returns true on success or when the preference says a cache already
     * exists. Sets adCacheGettingStatus to EndThread or ErrorThread.
     */
    static boolean getCacheFile(
        Activity activity, boolean movieDistributionFlag, boolean isDistributionFlag)
    {
        boolean result = false;

        String url = null;

        Util.log("広告キャッシュの取得:Start.", LogType.DEBUG);

        synchronized (Util.lock)
        {
            //縦横方向の取得
            int tmpOrientation  = Interstitial.getOrientation(activity, true); //1 or 2

            // Landscape maps to screenId 1 and anything else to 2. Example: landscape gives
            // getAdCacheUrl(activity, 1, ...) followed by "&screenId=1".
            if (tmpOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                url = getAdCacheUrl(activity, 1, movieDistributionFlag, isDistributionFlag) + "&screenId=1";
            }
            else
            {
                url = getAdCacheUrl(activity, 2, movieDistributionFlag, isDistributionFlag) + "&screenId=2";
            }

            // saveCache writes the response to TMP_CACHE_FILE_NAME; its boolean becomes the task's
            // result.
            if (!Util.getBooleanFromSharedPreferences(activity, AD_CACHE_FILE_ENABLED_KEY))
            {
                result = Util.saveCache(url, goodADSDK.TMP_CACHE_FILE_NAME, activity);
            }
            else
            {
                Util.log("既にキャッシュ取得済みのため、取得を回避しました。"
                    + "(TMP_CACHE_FILE_NAME)", LogType.INFO);
                result = true;
            }

            if(result)
            {
                Util.log("ADのキャッシュに成功しました。", LogType.INFO);
                Util.log("Cache取得元 URL: " + url, LogType.DEBUG);

                adCacheGettingStatus = AsyncTaskStatus.EndThread;
            }
            else
            {
                // On failure the app's listener, if one is set, gets returnNoAd before the status
                // becomes ErrorThread.
                if (goodADSDK.eventNotify != null)
                {
                    goodADSDK.eventNotify.returnNoAd();
                }
                Util.log("通信エラー、または空広告が返却されました。", LogType.DEBUG);
                Util.log("ADのキャッシュに失敗しました。", LogType.WARN);

                adCacheGettingStatus = AsyncTaskStatus.ErrorThread;
            }
        }

        Util.log("広告キャッシュの取得:End.", LogType.DEBUG);

        return result;
    }

    /**
     * 広告表示可能判定
     * @param activity, FragmentはActivityの子なのでActivityがとれれば十分？
     * @return true: 表示可能 , false: 表示不可能
     */
    static boolean isDisplayable(final Activity activity)
    {
        // Checks run in order, and the first failure returns false: activity present, fragment
        // found, fragment added, fragment attached to this activity, and WebView blank.
        if (activity == null)
        {
            Util.log("activityがnullです。", LogType.ERROR);
            return false;
        }

        FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(activity);
        if (fragment == null)
        {
            Util.log("fragmentがnullです。", LogType.ERROR);
            return false;
        }

        if (!fragment.isAdded())
        {
            Util.log("fragment no added", LogType.ERROR);
            return false;
        }

        // Compares hashCodes of the two activities to decide whether the fragment belongs to the
        // caller.
        if (fragment.getActivity() == null || fragment.getActivity().hashCode() != activity.hashCode())
        {
            Util.log("fragment different", LogType.ERROR);
            return false;
        }

        if (!isBlankOnWebView(activity))
        {
            Util.log("webview error", LogType.ERROR);
            return false;
        }

        return true;
    }

    /**
     * An ad counts as showing only when the fragment, found through getInstance or by its tag in
     * the FragmentManager, is added and visible and isCloseFlg returns false.
     */
    static boolean isAdShowing(final Activity activity)
    {
        FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(activity, false);
        if (fragment == null)
        {
            //通知前にApp側でfragmentがやられてる可能性もある。
            String tag = FMCommonAdFragment.getFragmentTag(activity);
            FragmentManager fm = activity.getFragmentManager();
            fragment = (FMCommonAdFragment) fm.findFragmentByTag(tag);
        }

        //Fragmentが取得できた場合は（どこかに存在してるはず）、表示中か判断する。
        if (fragment != null
                && fragment.isAdded()
                && fragment.isVisible()
                && !FMCommonAdFragment.isCloseFlg())
        {
            return true;
        }
        return false;
    }

    /**
     * Builds the request as base URL, path with both flags, key query string, then screenId,
     * density, width and height when an activity is given. Without an activity, only the first
     * part is returned.
     */
    static String getAdCacheUrl(Activity activity, int screenId,
        boolean movieDistributionFlag, boolean isDistributionFlag)
    {
        String url = "";

        //Real Url
        url += Metadata.getMiddleServerBaseUrl();
        url += "/iav1/fullscreen?os=android" + "&movieDistributionFlag=" + movieDistributionFlag
                + "&isDistributionFlag=" + isDistributionFlag;
        url += Metadata.getKeyQueryString(activity);

        if (activity != null)
        {
            url += "&screenId=" + screenId;

            DisplayMetrics dm = new DisplayMetrics();
            // width and height are the raw display metrics; only height is adjusted below.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            //width, height取得
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            //density取得
            float density = dm.density;

            url += "&density=" + density;
            Util.log("density = " + density);
            Util.log("width = " + width, LogType.DEBUG);
            Util.log("height = " + height, LogType.DEBUG);

            url += "&width=" + width;

            // Subtracts the visible frame's top and the content view's top when either is
            // positive. Example: heightPixels 1920, frame top 72, content top 0 gives height 1848.
            // An exception keeps whatever was subtracted before it.
            try
            {
                Rect rectgle = new Rect();
                Window window = activity.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
                int statusBarHeight = rectgle.top;
                if (statusBarHeight > 0)
                {
                    height -= statusBarHeight;
                }

                int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                if (contentViewTop > 0)
                {
                    height -= contentViewTop;
                }
            }
            catch (Exception e)
            {
                Util.log("Exception:"+e);
            }

            url += "&height=" + height;
        }

        return url;
    }

    static boolean loadFileOnWebView(Activity activity, String path)
    {
        Util.log("loadCache:Start.");
        // WebViewへ読み込みを渡せたか
        boolean result = false;

        synchronized (Util.lock)
        {
            FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(activity, false);
            if (fragment != null && fragment.webView !=null)
            {
                //多重読み込みのチェック
                if (isBlankOnWebView(activity))
                {
                    fragment.webView.loadUrl("file://" + path);
                    Util.log( "file://" + path,  LogType.DEBUG);
                    result = true;
                }
                else
                {
                    Util.log("webViewへの多重読み込みです。", LogType.WARN);
                }
            }
            else
            {
                Util.log("WebViewもしくはFragmentがnullです。", LogType.WARN);
            }
        }

        Util.log("loadCache:End.");

        // False when nothing was loaded because the WebView was busy or missing.
        return result;
    }

    /**
     * Any original URL other than null or about:blank means an ad page is loaded or loading. A
     * missing activity, fragment or WebView also counts as not blank.
     */
    private static boolean isBlankOnWebView(final Activity activity)
    {
        if (activity == null)
        {
            Util.log("activityがnullです。", LogType.ERROR);
            return false;
        }

        FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(activity, false);
        if (fragment == null)
        {
            Util.log("Fragmentがnullです。", LogType.ERROR);
            return false;
        }

        if (fragment.webView == null)
        {
            Util.log("WebViewがnullです。", LogType.ERROR);
            return false;
        }

        //ほぼ大丈夫
        if (fragment.webView.getOriginalUrl() == null)
        {
            return true;
        }

        //これで確実に大丈夫
        if (BLANK_PAGE.equals(fragment.webView.getOriginalUrl()))
        {
            return true;
        }

        return false;
    }

    /**
     * 広告終了通知処理
     * @param activity
     */
    static void closeAd(final Activity activity)
    {
        if (activity == null)
        {
            Util.log("activityがnullです。", LogType.ERROR);
            return;
        }

        //Fragment取得
        FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(activity, false);
        // When getInstance finds nothing, a lookup by the fragment tag in the FragmentManager is
        // tried. If that also fails, the method returns without touching orientation or state.
        if (fragment == null)
        {
            //通知前にApp側でfragmentがやられてる可能性もある。
            String tag = FMCommonAdFragment.getFragmentTag(activity);
            FragmentManager fm = activity.getFragmentManager();
            fragment = (FMCommonAdFragment) fm.findFragmentByTag(tag);
        }

        //それでもnullの場合は一度通知、もしくは失敗してる可能性ある
        if (fragment == null)
        {
            Util.log("closeAd : 既に広告終了処理が行われていた為、処理を中断しました。", LogType.WARN);
            return;
        }

        //非表示
        if (fragment != null && fragment.webView != null)
        {
            // The WebView is made invisible first, then the orientation lock is released and the
            // fragment hidden.
            fragment.webView.setVisibility(View.INVISIBLE);
        }

        //縦固定解除要求
        Interstitial.controlOrientationFix(activity, false);

        //広告 & Progressを非表示
        FMCommonAdFragment.hide(activity);

        //表示中のフラグfalse
        FMCommonAdFragment.closeFlg = false;
        // Loading about:blank last makes isBlankOnWebView true again, which isDisplayable and
        // loadFileOnWebView need before the next ad.
        if (fragment != null && fragment.webView != null)
        {
            Util.log("BLANKの読み込み", LogType.DEBUG);
            fragment.webView.loadUrl(BLANK_PAGE);
        }
    }

    /**
     * フルスクリーン広告のキャッシュ削除処理
     *
     * @param activity
     * @return void
     */
    static void deleteAdCache(final Activity activity)
    {
        // noAdFlg is reset before the null check, so it is cleared even when there is no activity.
        noAdFlg = false;

        if (activity == null){

            Util.log("activityがnullです", LogType.ERROR);

            return;
        }

        // Each call removes one thing: the temporary cache file if it exists, otherwise whatever
        // FullScreenAd.deleteAdCache removes.
        if (activity.getFileStreamPath(goodADSDK.TMP_CACHE_FILE_NAME).exists()){
            Util.log("削除 Cache File=" + activity.getFileStreamPath(goodADSDK.TMP_CACHE_FILE_NAME).getAbsolutePath(),
                LogType.INFO);

            //広告キャッシュファイル削除
            activity.getFileStreamPath(goodADSDK.TMP_CACHE_FILE_NAME).delete();
        }
        else
        {
            //除々に削除
            FullScreenAd.deleteAdCache(activity);
        }
    }

    /**
     * Returns false without loading when the fragment is missing or already visible, or when
     * another load holds adCacheLoadingStatus. Otherwise it returns whether loadFileOnWebView
     * accepted the file; a missing path gives false.
     */
    static boolean loadAdCache(final Activity activity)
    {
        boolean isResult = false;

        Util.log("広告を表示:Start.", LogType.DEBUG);

        //広告が表示済みかどうかの確認
        FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(activity);
        if (fragment == null || fragment.isVisible())
        {
            Util.log("広告がない、もしくは表示中のため終了しました。", LogType.WARN);
            return false;
        }

        if(FMCommonAd.adCacheLoadingStatus == AsyncTaskStatus.StartThread)
        {
            Util.log("広告反映処理の多重起動を回避しました。", LogType.WARN);
            return false;
        }
        else
        {
            // Set before the path lookup and reset to EndThread afterwards, even when no path was
            // found, so one failed attempt does not block the next.
            FMCommonAd.adCacheLoadingStatus = AsyncTaskStatus.StartThread;
            String path = null;

            if (activity != null)
            {
                //キャッシュファイルの確認
                path = getCacheFilePath(activity);
            }

            if (path != null)
            {
                //表示
                isResult = loadFileOnWebView(activity, path);
            }
            else
            {
                Util.log("表示できる広告がありません。", LogType.WARN);
            }

            FMCommonAd.adCacheLoadingStatus = AsyncTaskStatus.EndThread;
        }

        Util.log("広告を表示:End.", LogType.DEBUG);

        return isResult;
    }

    /**
     * 広告キャッシュファイルパス取得処理
     *
     * @param activity
     * @return キャッシュファイルパス
     */
    static String getCacheFilePath(final Activity activity)
    {
        // Picks the cache file matching the current orientation and records that orientation in
        // FullScreenAd.nextAdOrientation. It falls back to the temporary file, which needs only to
        // exist, with no size check. Returns null when nothing is found or an exception occurs
        // before any path is set.
        Util.log("getCacheFilePath:Start.", LogType.DEBUG);

        String result = null;

        //縦横方向の取得
        int tmpOrientation  = Interstitial.getOrientation(activity, true);  //1 or 2

        try
        {
            //縦方向のキャッシュ存在チェック
            if (activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_P).exists()
                && (activity.getFileStreamPath(
                        goodADSDK.CACHE_FILE_NAME_P).length() > 0)
                && (tmpOrientation == Configuration.ORIENTATION_PORTRAIT))
            {
                result = activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_P).getPath();
            }

            //横方向のキャッシュ存在チェック
            if (activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_L).exists()
                && (activity.getFileStreamPath(
                        goodADSDK.CACHE_FILE_NAME_L).length() > 0)
                && (tmpOrientation == Configuration.ORIENTATION_LANDSCAPE))
            {
                result = activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_L).getPath();
            }

            //次回起動も考慮し書き込み
            FullScreenAd.nextAdOrientation = tmpOrientation;

            // Example: portrait with only the landscape file and the temporary file present.
            // Neither orientation test matches, so the temporary file's path is returned.
            if (result == null || result.isEmpty())
            {
                //一時キャッシュファイルが存在すれば取得
                if (activity.getFileStreamPath(goodADSDK.TMP_CACHE_FILE_NAME).exists())
                {
                    result = activity.getFileStreamPath(goodADSDK.TMP_CACHE_FILE_NAME).getPath();
                }
            }
        }
        catch (Exception e)
        {
            Util.log("キャッシュ読込み時の例外です:" + e, LogType.ERROR);
        }

        Util.log("getCacheFilePath:End.");

        return result;
    }

}
