package com.jalrenor.goodad;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

class InterstitialWebViewClient extends WebViewClient {
	static final String BLANK_PAGE = "about:blank";

	static ThreadCallBack callback = null;
	
	/**
	 * Registers only when the slot is empty and returns false otherwise. A caller can register
	 * again only after removeCallBack or the next finished page.
	 */
	static boolean setCallBack(ThreadCallBack callback) {
		if (InterstitialWebViewClient.callback == null) {
			Util.log("CallBackの登録:Success.", LogType.DEBUG);
			InterstitialWebViewClient.callback = callback;
			return true;
		}
		else {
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
		if (url.startsWith("safety://click")) {
			String queryStr = null;
			try {
				queryStr = url.substring("safety://click(".length(), url.length() - 1);
			} catch (Exception e) {
				Util.log("Exception:" + e, LogType.ERROR);
			}
			queryStr = Uri.decode(queryStr);
			HashMap<String, String> queryHashMap = Util.getQueryHashMap(queryStr, "\t");
			executeJs(getActivity(view), "click();");
			
			Util.log("lul = " + queryHashMap.get("lul"), LogType.DEBUG);
			Util.log("tab = " + Uri.encode("\t"));
			// A click is acted on only when lul is present. The ad is closed first unless a result
			// screen exists.
			if(queryHashMap.get("lul") != null) {
				//クリック処理
				if (Interstitial.hasResultActivity(getActivity(view)) == false) {
					//リザルト画面がない場合は広告を閉じる
					FullScreenAd.closeFullScreenAd(getActivity(view));
				}
				String linkUrl = Uri.decode(queryHashMap.get("lul"));
				Click.doClick(getActivity(view), queryStr, linkUrl);
			}
		}
		if (url.startsWith("safety://close")) {
			FullScreenAd.closeFullScreenAd(getActivity(view));
			Util.log("広告を閉じる", LogType.DEBUG);
		}
		// Returning true for every URL keeps the WebView from loading any of them itself.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Util.log("onPageFinished:" + url, LogType.DEBUG);
		if (url != null && (url.startsWith("javascript") || url.startsWith("JavaScript"))) {
			Util.log("JavaScriptのため、onPageFinishedを回避");
			return;
		}
		if (BLANK_PAGE.equals(url)) {
			return;
		}
		if (url != null) {
			// Keeps an ErrorThread status rather than overwriting it.
			if (FullScreenAd.adCacheLoadingStatus != AsyncTaskStatus.ErrorThread) {
				FullScreenAd.adCacheLoadingStatus = AsyncTaskStatus.EndThread;
			}

			//DFPのUUIDを取得
			String jsString = "javascript:alert(getDfpUuid());";
			executeJs(getActivity(view), jsString);

			if (callback != null) {
				callback.execute(getActivity(view), true);
			}
			removeCallBack();
			Util.log("次回用FullScreen広告反映処理:End", LogType.DEBUG);
		}
	}
	
	/**
	 * Prefixes "javascript:" and loads the string into the fragment's WebView. It only logs when
	 * the activity, string, fragment or WebView is null.
	 */
	static void executeJs(Activity activity, String jsString) {
		if (activity != null && jsString != null) {
			FullScreenAdFragment fragment = FullScreenAdFragment.getInstance(activity, false);
			if (fragment != null && fragment.webView != null) {
				fragment.webView.loadUrl("javascript:" + jsString);
			}
			else {
				Util.log("FragmentもしくはwebViewがnullです。", LogType.ERROR);
			}
		}
		else {
			Util.log("引数が異常です。", LogType.ERROR);
		}
	}
	
	private Activity getActivity(WebView webView) {
		return Util.getActivity(webView);
	}

}
