/*
 * Fetches a full-screen web ad and shows it in a fragment's WebView. An AsyncTask downloads an
 * HTML page for the current orientation into an app-private cache file, and the file is then
 * loaded into the hidden WebView so that show() can display it at once later. The methods share
 * static state: a single callback slot that the task's onPostExecute runs and then clears, status
 * flags that stop overlapping downloads and loads, SharedPreferences flags that record which cache
 * file is valid, and nextAdOrientation, which names the file fetched last. prepareNextAdShowing
 * (or show with loading) fetches and loads an ad, show displays it once isDisplayable holds, and
 * closeFullScreenAd reloads about:blank so the next cached ad can be loaded.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

/**
 * このクラスではフルスクリーン広告の表示に関わる処理を一手に引き受けます。
 */
class FullScreenAd {

	/**
	 * SharedPreferences flag marking interstitialCache.2.html, the file used for orientation 2, as
	 * downloaded. getCacheFile skips the download while it is true, and getCacheFilePath clears it
	 * when the file is missing or empty.
	 */
	static final String AD_CACHE_FILE_ENABLED_L_KEY = "cacheFileEnabledL";
	/**
	 * Same flag for interstitialCache.1.html, the file used for orientation 1.
	 */
	static final String AD_CACHE_FILE_ENABLED_P_KEY = "cacheFileEnabledP";

	/**
	 * Guards the download task: StartThread while a fetch runs, then set to EndThread or
	 * ErrorThread by getCacheFile.
	 */
	static AsyncTaskStatus adCacheGettingStatus = AsyncTaskStatus.UnKnown;
	/**
	 * Guards loadAdCache against overlapping loads; it is StartThread only between the check and
	 * the end of that method.
	 */
	static AsyncTaskStatus adCacheLoadingStatus = AsyncTaskStatus.UnKnown;

	/**
	 * A WebView that has never loaded a page (null original URL) and one showing this page both
	 * count as empty. Loading this page on close therefore frees the WebView for the next cached
	 * ad.
	 */
	static final String BLANK_PAGE = "about:blank";
	/**
	 * If this is true when a loading fetch fails, the error dialog is shown instead of the result
	 * activity, and the flag is reset.
	 */
	static boolean noAdFlg = false;
	/**
	 * Single slot that AdCacheAsyncTaskProcess.onPostExecute runs and then clears.
	 */
	private static ThreadCallBack callback = null;

	/**
	 * Registers only into an empty slot. With a callback already set, it returns false and keeps
	 * the existing one, so a caller that wants to replace it must call removeCallBack first.
	 */
	static boolean setCallBack(ThreadCallBack callback) {
		if (FullScreenAd.callback == null) {
			Util.log("CallBackの登録:Success.", LogType.DEBUG);
			FullScreenAd.callback = callback;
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

	/**
	 * Synchronized on the class, so overlapping show calls run one at a time. There are three
	 * outcomes. A ready ad is shown. With loading true, the fragment is added and a fetch starts
	 * behind a progress dialog. Otherwise the result activity is checked, or, if there is none,
	 * the fragment is added and the next ad is prepared without being shown.
	 */
	static synchronized void show(final Activity activity, final boolean loading) {
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}

		if (Interstitial.isAdShowing(activity)) {
			Util.log("広告を表示中なのでフルスクリーン広告表示処理を中断しました。", LogType.WARN);
			return;
		}

		// ADの表示チェック
		if (FullScreenAd.isDisplayable(activity)) {
			FullScreenAdFragment.show(activity);
		} else if (loading) {
			// 広告が起動してないうちは、リクエストを送信して広告起動を予約します。
			FullScreenAdFragment.addFragment(activity);

			Util.log(new StringBuilder("フルスクリーン広告の準備と表示を開始します。(loading = ").append(loading).append(")")
					.toString(), LogType.INFO);

			FullScreenAd.showAdWithLoading(activity);
		} else {
			// 表示出来なかった場合はresultActivityを表示する。
			if (Interstitial.hasResultActivity(activity)) {
				Interstitial.checkResultActivity(activity);
			} else {
				FullScreenAdFragment.addFragment(activity);

				FullScreenAd.prepareNextAdShowing(activity);
			}
		}

	}

	/**
	 * Two callbacks work in sequence. The FullScreenAd callback runs when the download finishes
	 * and hands the cache file to the WebView. The InterstitialWebViewClient callback then gets
	 * the page-load result, hides the progress dialog and shows the fragment on success. If no
	 * file could be handed over, the first callback hides the dialog itself, since no page load
	 * was started.
	 */
	private static void showAdWithLoading(final Activity activity) {
		Util.log("loading付き広告表示", LogType.DEBUG);
		ProgressDialog.show(activity);

		InterstitialWebViewClient.setCallBack(new ThreadCallBack() {
			@Override
			public void execute(Activity activity, Object retObject) {
				ProgressDialog.hide(activity);

				Boolean ret = Util.castBoolean(retObject);
				// A null or false result counts as failure: the dialog is already hidden and
				// nothing is shown.
				if (ret == null || ret == false) {
					return;
				}

				FullScreenAdFragment.show(activity);
			}
		});

		// A callback still pending from preparing the next ad is replaced, so the fetch that ends
		// first runs this one; onPostExecute removes it after one run.
		FullScreenAd.removeCallBack();
		FullScreenAd.setCallBack(new ThreadCallBack() {
			@Override
			public void execute(Activity activity, Object retObject) {
				// 成功していれば、loadCacheしておく(表示はしない)
				Boolean ret = Util.castBoolean(retObject);
				boolean adDisplayed = false;
				if (ret == null || ret == false) {
					// 広告ロード失敗
					adDisplayed = false;
				} else {
					// True here only means the file was handed to the WebView; actual display
					// waits for the WebView callback above.
					adDisplayed = loadAdCache(activity);
				}

				if (adDisplayed == false) {
					ProgressDialog.hide(activity);

					if (FullScreenAd.noAdFlg) {
						FullScreenAd.noAdFlg = false;
						// エラーダイアログが表示される
						DialogAd.show(activity);
					} else {
						// 表示出来なかった場合はresultActivityを表示する。
						Interstitial.checkResultActivity(activity);
					}
				}
			}
		});

		FullScreenAd.getAdCacheByAsyncTask(activity);
	}

	/**
	 * フルスクリーン広告が表示可能かどうかチェックします。
	 *
	 * @return true: 広告を表示可能 / false: 広告を表示不可
	 */
	static boolean isDisplayable(final Activity activity) {
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return false;
		}

		// An attached fragment is not enough: its WebView must also hold a loaded page, or the
		// fetch has not placed an ad yet.
		FullScreenAdFragment fullScreenAdFragment = FullScreenAdFragment.getInstance(activity, false);

		if (fullScreenAdFragment == null) {
			// fragmentが存在しなければ表示もしていない
			return false;
		} else if (!fullScreenAdFragment.isAdded()) {
			// 広告フラグメントが追加されていない
			return false;
		} else if (fullScreenAdFragment.getActivity() == null
				|| fullScreenAdFragment.getActivity().hashCode() != activity.hashCode()) {
			// A fragment attached to a different Activity instance fails the hashCode comparison,
			// so it is not displayable for this one.
			return false;
		} else if (FullScreenAd.isBlankOnWebView(activity)) {
			// WebViewにもなんも読まれてない
			return false;
		}
		return true;
	}

	static boolean isAdShowing(final Activity activity) {
		// Falls back to a FragmentManager lookup by tag when getInstance returns null. Showing
		// means the fragment is both added and visible, whatever the WebView contains.
		FullScreenAdFragment fullScreenAdFragment = FullScreenAdFragment.getInstance(activity, false);

		if (fullScreenAdFragment == null) {
			String tag = FullScreenAdFragment.getFragmentTag(activity);
			FragmentManager fragmentManager = activity.getFragmentManager();
			fullScreenAdFragment = (FullScreenAdFragment) fragmentManager.findFragmentByTag(tag);
		}

		if (fullScreenAdFragment == null || !fullScreenAdFragment.isAdded()) {
			// 広告フラグメントが追加されていない
			return false;
		} else if (!fullScreenAdFragment.isVisible()) {
			// 広告フラグメントを表示していない
			return false;
		} else {
			// 何か表示中
			return true;
		}
	}

	/**
	 * フルスクリーン広告表示の準備をします。
	 */
	static void prepareNextAdShowing(final Activity activity) {
		if (activity == null) {
			Util.log("activityがnullです", LogType.ERROR);
			return;
		}

		// setCallBack refuses while a callback is registered, so this branch leaves the pending
		// one (such as the loading callback from showAdWithLoading) in place and only starts
		// another fetch.
		if (FullScreenAd.callback != null) {
			FullScreenAd.setCallBack(FullScreenAd.callback);
		} else {
			FullScreenAd.setCallBack(new ThreadCallBack() {
				@Override
				public void execute(Activity activity, Object retObject) {
					Boolean ret = Util.castBoolean(retObject);
					if (ret == null || ret == false) {
						return;
					}

					// Loads the downloaded page into the hidden WebView ahead of time, then
					// refreshes the server settings; nothing is shown here.
					FullScreenAd.loadAdCache(activity);

					Metadata.reloadMiddleServerSettings(activity, true);
				}
			});
		}

		FullScreenAd.getAdCacheByAsyncTask(activity);

		Util.log("次回用フルスクリーン広告の準備", LogType.DEBUG);
	}

	static boolean getCacheFile(final Activity activity) {
		boolean result = false;
		String adCacheUrl = null;
		Util.log("広告キャッシュの取得:Start.", LogType.DEBUG);

		// Holds Util.lock for the whole download, so loadFileOnWebView, which takes the same lock,
		// waits until the file is saved.
		synchronized (Util.lock) {
			int previousOrientation = Interstitial.getOrientation(activity, true);
			int actualNextOritation = 0;

			// 2: 横向き
			if (previousOrientation == 2) {
				// The orientation-2 branch requests screenId 1, writes interstitialCache.2.html
				// and records 2. The other branch requests screenId 2, writes
				// interstitialCache.1.html and records 1.
				adCacheUrl = getAdCacheUrl(activity, 1);
				adCacheUrl = adCacheUrl + "&screenId=1";

				// キャッシュファイルがなければキャッシュファイルを取得
				if (Util.getBooleanFromSharedPreferences(activity,
						AD_CACHE_FILE_ENABLED_L_KEY) == false) {
					result = Util.saveCache(adCacheUrl, "interstitialCache.2.html",
							activity);
				} else {
					Util.log("既にキャッシュ取得済みのため、取得を回避しました。(CACHE_FILE_NAME_L)", LogType.INFO);
					result = true;
				}

				// A new download and an existing valid cache both set the flag. A failed download
				// clears it, so the next call retries.
				if (result == true) {
					Util.setBooleanToSharedPreferences(activity, AD_CACHE_FILE_ENABLED_L_KEY, true);
					actualNextOritation = 2;
				} else {
					Util.setBooleanToSharedPreferences(activity, AD_CACHE_FILE_ENABLED_L_KEY, false);
				}
			} else {
				adCacheUrl = getAdCacheUrl(activity, 2);
				adCacheUrl = adCacheUrl + "&screenId=2";

				// キャッシュファイルがなければキャッシュファイルを取得
				if (Util.getBooleanFromSharedPreferences(activity,
						AD_CACHE_FILE_ENABLED_P_KEY) == false) {
					result = Util.saveCache(adCacheUrl, "interstitialCache.1.html",
							activity);
				} else {
					Util.log("既にキャッシュ取得済みのため、取得を回避しました。(CACHE_FILE_NAME_P)", LogType.INFO);
					result = true;
				}

				if (result == true) {
					Util.setBooleanToSharedPreferences(activity, AD_CACHE_FILE_ENABLED_P_KEY, true);
					actualNextOritation = 1;
				} else {
					Util.setBooleanToSharedPreferences(activity, AD_CACHE_FILE_ENABLED_P_KEY, false);
				}
			}

			if (result) {
				Util.log("画像のキャッシュに成功しました。", LogType.WARN);
				Util.log(new StringBuilder("Cache取得元 URL: ").append(adCacheUrl).toString(),
						LogType.DEBUG);
				// Resetting the status here releases the duplicate-start guard in
				// AdCacheAsyncTaskProcess.
				adCacheGettingStatus = AsyncTaskStatus.EndThread;
			} else {
				// キャッシュ失敗
				Util.log("画像のキャッシュに失敗しました。", LogType.WARN);
				adCacheGettingStatus = AsyncTaskStatus.ErrorThread;
			}

			// Stays 0 on failure, and deleteAdCache then targets the portrait file, since it
			// treats every value other than 2 that way.
			FullScreenAd.nextAdOrientation = actualNextOritation;
		}
		Util.log("広告キャッシュの取得:End.", LogType.DEBUG);
		return result;
	}

	/**
	 * Builds the URL from the server base URL, the fixed path and the key query. Only when
	 * activity is non-null does it add the screen id, density and usable size. Example: a
	 * 1080x1920 display whose visible frame starts at 72 px sends width=1080 and height=1848; if
	 * reading the frame throws, the full 1920 is sent.
	 */
	static String getAdCacheUrl(final Activity activity, int screenId) {
		String adCacheUrl = "";

		adCacheUrl = adCacheUrl + Metadata.getMiddleServerBaseUrl();
		adCacheUrl = adCacheUrl + "/iav1/fullscreen?os=android";
		adCacheUrl = adCacheUrl + Metadata.getKeyQueryString(activity);

		if (activity != null) {
			// 縦横か
			adCacheUrl = adCacheUrl + "&screenId=" + screenId;

			// dpiか
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			float density = metrics.density;

			adCacheUrl = adCacheUrl + "&density=" + density;
			Util.log("density = " + density);
			Util.log("width = " + width, LogType.DEBUG);
			Util.log("height = " + height, LogType.DEBUG);
			adCacheUrl = adCacheUrl + "&width=" + width;

			// height
			// ステータスバーがあるかどうか判定して、ステータスバーがあれば高さを削る
			try {
				Rect rect = new Rect();
				Window win = activity.getWindow(); // Get the Window
				win.getDecorView().getWindowVisibleDisplayFrame(rect);
				// The top of the visible display frame is taken as the status bar height; 0 leaves
				// the height unchanged.
				int statusBarHeight = rect.top;
				if (statusBarHeight > 0) {
					height = height - statusBarHeight;
				}
			} catch (Exception e) {
				Util.log(new StringBuilder("Exception:").append(e).toString());
			}
			adCacheUrl = adCacheUrl + "&height=" + height;
		}

		return adCacheUrl;
	}

	static void getAdCacheByAsyncTask(final Activity activity) {
		new AdCacheAsyncTaskProcess().execute(activity);
	}

	/**
	 * Returns true only when a cache file was handed to the WebView. It returns without touching
	 * the status when no fragment exists or the ad is already visible, so a showing ad is not
	 * replaced.
	 */
	static boolean loadAdCache(final Activity activity) {
		boolean result = false;
		Util.log("次の広告を裏で表示:Start.", LogType.DEBUG);

		FullScreenAdFragment fullScreenAdFragment = FullScreenAdFragment.getInstance(activity);

		if (fullScreenAdFragment == null || fullScreenAdFragment.isVisible()) {
			Util.log("フルスクリーン広告がない、もしくはフルスクリーン広告の表示中のため終了しました。", LogType.WARN);
			return false;
		}

		// キャッシュ広告ロード多重起動を阻止
		if (FullScreenAd.adCacheLoadingStatus == AsyncTaskStatus.StartThread) {
			Util.log("広告反映処理の多重起動を回避しました。", LogType.WARN);
			return false;
		}
		// No step between here and the reset below returns, so the status goes back to EndThread
		// on every path.
		FullScreenAd.adCacheLoadingStatus = AsyncTaskStatus.StartThread;

		String fileName = null;
		if (activity != null) {
			fileName = FullScreenAd.getCacheFilePath(activity);
		}

		if (fileName != null) {
			Util.log(new StringBuilder("キャッシュがあるので表示: ").append(fileName).toString(), LogType.DEBUG);
			result = FullScreenAd.loadFileOnWebView(activity, fileName);
		} else {
			Util.log("表示できる広告キャッシュがありません。", LogType.INFO);
		}
		FullScreenAd.adCacheLoadingStatus = AsyncTaskStatus.EndThread;

		Util.log("次の広告を裏で表示:End.", LogType.DEBUG);
		return result;
	}

	static boolean loadFileOnWebView(Activity activity, String filePath) {
		Util.log("loadCache:Start.");
		// WebViewへ読み込みを渡せたか
		boolean result = false;

		// 下記の処理はWebViewの操作なので、同期処理で行う
		synchronized (Util.lock) {
			// Only an empty WebView (null URL or about:blank) receives the file, so a second load
			// cannot replace an ad already placed there. closeFullScreenAd restores the blank page
			// so the next ad can be loaded.
			FullScreenAdFragment fullScreenAdFragment = FullScreenAdFragment.getInstance(activity, false);
			if (fullScreenAdFragment == null || fullScreenAdFragment.webView == null) {
				// WebViewもしくはFragmentがnullなので表示出来ない
				Util.log("fullScreenWebViewもしくはFragmentがnullです。", LogType.WARN);
			} else if (FullScreenAd.isBlankOnWebView(activity)) {
				fullScreenAdFragment.webView.loadUrl("file://" + filePath);
				result = true;
			} else {
				// WebViewへ多重で読み込みが行われたので無視
				Util.log("webViewへの多重読み込みです。", LogType.WARN);
			}
		}

		Util.log("loadCache:End.");
		return result;
	}

	/**
	 * Returns false, not true, when the activity, the fragment or the WebView is missing, so
	 * callers treat an absent WebView as unusable rather than empty.
	 */
	private static boolean isBlankOnWebView(Activity activity) {
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return false;
		}

		FullScreenAdFragment fullScreenAdFragment = FullScreenAdFragment.getInstance(activity, false);
		if (fullScreenAdFragment == null) {
			Util.log("Fragmentがnullです。", LogType.ERROR);
			return false;
		}

		if (fullScreenAdFragment.webView == null) {
			Util.log("WebViewがnullです。", LogType.ERROR);
			return false;
		} else if (fullScreenAdFragment.webView.getOriginalUrl() == null) {
			return true;
		} else if (BLANK_PAGE.equals(fullScreenAdFragment.webView.getOriginalUrl())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks both cache files and repairs the flags: a flag whose file is missing or empty is set
	 * to false even when the orientation does not match. A path is returned only for the file
	 * matching the current orientation. With orientation 1, a valid .1 file gives its path, but a
	 * valid .2 file alone gives null. An exception is logged and yields null.
	 */
	static String getCacheFilePath(Activity activity) {
		Util.log("getCacheFilePath:Start.", LogType.DEBUG);

		String fileName = null;
		int actualOrientation = Interstitial.getOrientation(activity, true);

		try {
			if (Util.getBooleanFromSharedPreferences(activity, AD_CACHE_FILE_ENABLED_P_KEY) == true
					&& activity.getFileStreamPath("interstitialCache.1.html").exists() == true
					&& activity.getFileStreamPath("interstitialCache.1.html").length() > 0) {
				if (actualOrientation == 1) {
					// 実際の画面の向きと期待値が合ってればファイル名設定
					fileName = activity.getFileStreamPath("interstitialCache.1.html")
							.getPath();
				}
			} else {
				Util.log("CACHE_FILE_NAME_P: unabled", LogType.INFO);
				Util.setBooleanToSharedPreferences(activity, AD_CACHE_FILE_ENABLED_P_KEY, false);
			}

			if (Util.getBooleanFromSharedPreferences(activity, AD_CACHE_FILE_ENABLED_L_KEY) == true
					&& activity.getFileStreamPath("interstitialCache.2.html").exists() == true
					&& activity.getFileStreamPath("interstitialCache.2.html")
					.length() > 0) {
				if (actualOrientation == 2) {
					// 実際の画面の向きと期待値が合ってればファイル名設定
					fileName = activity.getFileStreamPath("interstitialCache.2.html")
							.getPath();
				}
			} else {
				Util.log("CACHE_FILE_NAME_L: unabled", LogType.INFO);
				Util.setBooleanToSharedPreferences(activity, AD_CACHE_FILE_ENABLED_L_KEY, false);
			}
		} catch (Exception e) {
			Util.log(new StringBuilder("キャッシュ読込み時の例外です:").append(e).toString(),
					LogType.ERROR);
		}

		Util.log("getCacheFilePath:End.");
		return fileName;
	}

	/**
	 * Orientation of the file saved by the last getCacheFile: 1 for the .1 file, 2 for the .2
	 * file, 0 after a failed fetch or after deleteAdCache.
	 */
	static int nextAdOrientation = 0;

	/**
	 * 次回広告の向きの画像キャッシュファイルを削除する
	 */
	static void deleteAdCache(final Activity activity) {
		if (activity == null) {
			Util.log("activityがnullです", LogType.ERROR);
			return;
		}

		int targetOrientation = FullScreenAd.nextAdOrientation;

		FullScreenAd.deleteAdCacheWithOrientaion(activity, targetOrientation);

		FullScreenAd.nextAdOrientation = 0;
	}

	/**
	 * 画像キャッシュファイルを削除する
	 */
	static void deleteAdCacheWithOrientaion(final Activity activity, final int orientation) {
		// Every value other than 2, including 0, selects the .1 file. The matching flag is cleared
		// along with the file, so the next getCacheFile downloads it again.
		if (orientation == 2) {
			if (activity.getFileStreamPath("interstitialCache.2.html").exists()) {
				Util.log(new StringBuilder("削除 Cache File=").append(
						activity.getFileStreamPath("interstitialCache.2.html")
						.getAbsolutePath()).toString(), LogType.DEBUG);

				activity.getFileStreamPath("interstitialCache.2.html").delete();
				Util.setBooleanToSharedPreferences(activity, AD_CACHE_FILE_ENABLED_L_KEY, false);
			}
		} else {
			if (activity.getFileStreamPath("interstitialCache.1.html").exists()) {
				Util.log(new StringBuilder("削除 Cache File=").append(
						activity.getFileStreamPath("interstitialCache.1.html")
						.getAbsolutePath()).toString(), LogType.DEBUG);

				activity.getFileStreamPath("interstitialCache.1.html").delete();
				Util.setBooleanToSharedPreferences(activity, AD_CACHE_FILE_ENABLED_P_KEY, false);
			}
		}
	}

	/**
	 * フルスクリーン広告を終了します。
	 */
	static void closeFullScreenAd(final Activity activity) {
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}

		FullScreenAdFragment fullScreenAdFragment = FullScreenAdFragment.getInstance(activity, false);

		if (fullScreenAdFragment == null) {
			String tag = FullScreenAdFragment.getFragmentTag(activity);
			FragmentManager fragmentManager = activity.getFragmentManager();
			fullScreenAdFragment = (FullScreenAdFragment) fragmentManager.findFragmentByTag(tag);
		}

		// A fragment found neither way means closing already happened, so a repeated call does
		// nothing.
		if (fullScreenAdFragment == null) {
			// 既に他の処理でcloseFullScreenAdが呼ばれている場合
			Util.log("既に広告終了処理が行われていた為、処理を中断しました。", LogType.WARN);
			return;
		}

		if (fullScreenAdFragment.webView != null) {
			fullScreenAdFragment.webView.setVisibility(View.INVISIBLE);
		}

		// 画面方向の固定を解除
		Interstitial.controlOrientationFix(activity, false);

		// Fragment 消す
		FullScreenAdFragment.hide(activity);

		if (fullScreenAdFragment != null && fullScreenAdFragment.webView != null) {
			Util.log("BLANKの読み込み", LogType.DEBUG);
			// Loading the blank page last marks the WebView empty again, which lets
			// loadFileOnWebView accept the next cached ad.
			fullScreenAdFragment.webView.loadUrl(FullScreenAd.BLANK_PAGE);
		}
	}

	/**
	 * Downloads the cache file off the main thread and runs the registered callback with the
	 * Boolean result in onPostExecute on the main thread.
	 */
	private static class AdCacheAsyncTaskProcess extends AsyncTask<Activity, Integer, Activity> {
		/**
		 * Holds getCacheFile's result for the callback; a skipped run leaves it false.
		 */
		Boolean result = false;

		@Override
		protected Activity doInBackground(Activity... params) {
			Util.log("広告キャッシュ取得処理:Start");

			// 多重起動防止
			if (FullScreenAd.adCacheGettingStatus == AsyncTaskStatus.StartThread) {
				Util.log("多重起動防止のため、処理を終了します。", LogType.WARN);
				return null;
			}
			FullScreenAd.adCacheGettingStatus = AsyncTaskStatus.StartThread;

			Activity activity = Util.castActivity(params[0]);
			result = getCacheFile(activity);

			// A skipped run returns null, and onPostExecute runs the callback only for a non-null
			// activity.
			return activity;
		}

		@Override
		protected void onPostExecute(Activity activity) {
			if (activity != null && FullScreenAd.callback != null) {
				FullScreenAd.callback.execute(activity, result);
			}

			// Cleared after each task whether or not the callback ran, so a registration serves at
			// most one finished fetch.
			removeCallBack();
		}
	}
}
