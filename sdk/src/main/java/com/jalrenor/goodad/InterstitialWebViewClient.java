package com.jalrenor.goodad;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

class InterstitialWebViewClient extends WebViewClient {

    static final String BLANK_PAGE = "about:blank";
    /**
     * Holds at most one pending callback; onPageFinished runs it once and then clears it.
     */
    static ThreadCallBack callback = null;

    /**
     * The first registration wins: while a callback is pending, a new one is refused and false is
     * returned.
     */
    static boolean setCallBack(ThreadCallBack callback) {
        if (InterstitialWebViewClient.callback == null) {
            Util.log("CallBackの登録:Success.", LogType.DEBUG);
            InterstitialWebViewClient.callback = callback;
            return true;
        } else {
            Util.log("CallBackの登録:Failed.", LogType.DEBUG);
            return false;
        }
    }

    static void removeCallBack() {
        if (callback != null) {
            Util.log("CallBackの削除:Success.", LogType.DEBUG);
            callback = null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        Util.log("shouldOverrideUrlLoading interstitial : url = " + url);
        // クリック処理
        if (url.startsWith("safety://click") || url.startsWith("safety://clickVideo")) {
            String queryStr = null;
            try {
                // 生文字列で受け取る
                queryStr = url.substring(url.indexOf("(") + 1, url.length() - 1);
            } catch (Exception e) {
                Util.log("Exception:" + e, LogType.ERROR);
            }
            // 元に戻す
            queryStr = Uri.decode(queryStr);
            // The decoded query is split into key/value pairs using tab as the separator.
            HashMap<String, String> queryHashMap = Util.getQueryHashMap(queryStr, "\t");
            InterstitialWebViewClient.executeJs(getActivity(view), "click();");
            Util.log("lul = " + queryHashMap.get("lul"), LogType.DEBUG);
            Util.log("tab = " + Uri.encode("\t"));
            // Nothing is opened, and the ad is not closed, unless the query carries a "lul" value.
            if (queryHashMap.get("lul") != null) {
                // リダイレクト画面が非表示のときだけ、HTMLを閉じる
                if (!Interstitial.hasResultActivity(getActivity(view))) {
                    InterstitialWebViewClient.executeJs(getActivity(view), "close();");
                    FMCommonAd.closeAd(getActivity(view));
                    if(url.startsWith("safety://clickVideo") && goodADSDK.eventNotify != null){
                        goodADSDK.eventNotify.endMovieAd();
                    }
                }
                // The "lul" value is decoded once more before it is passed to Click.doClick along
                // with the decoded query.
                String adUrl = Uri.decode(queryHashMap.get("lul"));
                Click.doClick(getActivity(view), queryStr, adUrl);
            }
        }
        // 閉じる処理(動画広告は下で閉じる)
        if (url.startsWith("safety://close") && !url.startsWith("safety://closeVideo")) {
            InterstitialWebViewClient.executeJs(getActivity(view), "close();");
            FMCommonAd.closeAd(getActivity(view));
            Util.log("広告を閉じる", LogType.DEBUG);
        }
        //動画広告閉じる処理
        if(url.startsWith("safety://closeVideo")) {
            InterstitialWebViewClient.executeJs(getActivity(view), "close();");
            FMCommonAd.closeAd(getActivity(view));
            if (goodADSDK.eventNotify != null) {
                goodADSDK.eventNotify.endMovieAd();
            }
            Util.log("広告を閉じる", LogType.DEBUG);
        }
        //動画広告表示処理
        if(url.startsWith("safety://goodAdMovieStart")) {
            if (goodADSDK.eventNotify != null) {
                goodADSDK.eventNotify.startMovieAd();
            }
            Util.log("動画広告が返却されました", LogType.DEBUG);
        }

        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Util.log("onPageFinished:" + url, LogType.DEBUG);
        // Scripts run through executeJs with loadUrl can also reach onPageFinished; they are
        // ignored here.
        if (url != null && (url.startsWith("javascript") || url.startsWith("JavaScript"))) {
            // JavaScriptのため回避
            Util.log("JavaScriptのため、onPageFinishedを回避");
            return;
        }
        if (BLANK_PAGE.equals(url)) {
            return;
        }
        // 広告表示の画面固定より先に、プログレス表示の画面固定を解除する。
        ProgressDialog.hide(getActivity(view));
        if (url != null) {
            // An ErrorThread status is kept, so a later page finish does not hide an earlier load
            // error.
            if (FMCommonAd.adCacheLoadingStatus != AsyncTaskStatus.ErrorThread) {
                FMCommonAd.adCacheLoadingStatus = AsyncTaskStatus.EndThread;
            }
            // The alert is caught by the WebChromeClient in FMCommonAdFragment, which stores the
            // message as the DFP uuid.
            String jsString = "alert(getDfpUuid());";
            InterstitialWebViewClient.executeJs(getActivity(view), jsString);
            if (callback != null) {
                callback.execute(getActivity(view), true);
            }
            // The slot is cleared after each finished page, so the next setCallBack call succeeds.
            removeCallBack();
        }
    }

    /**
     * 存在するHTMLに引数のJavaScriptを実行
     */
    static void executeJs(Activity activity, String jsString) {
        if (activity == null || jsString == null) {
            Util.log("引数が異常です。", LogType.ERROR);
            return;
        }
        // Passing false keeps executeJs from creating a fragment; with no shared instance, the
        // script is dropped.
        FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(activity, false);
        if (fragment == null) {
            Util.log("Fragmentがnullです。", LogType.ERROR);
            return;
        }
        if(fragment.webView==null){
            Util.log("webViewがnullです。", LogType.ERROR);
            return;
        }
        // Only KitKat uses evaluateJavascript; every other level uses loadUrl with the javascript:
        // scheme.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            fragment.webView.evaluateJavascript("javascript:"+jsString, null);
        }else {
            fragment.webView.loadUrl("javascript:" + jsString);
        }
    }

    /**
     * Resolves the hosting activity from the WebView through Util.
     */
    private Activity getActivity(WebView webView) {
        return Util.getActivity(webView);
    }
}
