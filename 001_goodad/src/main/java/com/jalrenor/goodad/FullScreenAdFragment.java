/*
 * Shows ads in a transparent, full-screen WebView with JavaScript on, hosted in a fragment laid
 * over the activity's content area. One static instance, self, is shared by all the static
 * helpers. addFragment attaches it hidden under a per-activity tag. show reveals and focuses it,
 * makes the back key and focus loss close the ad, runs start() in the page and refreshes the ad
 * cache. hide hides it and drops those listeners, and removeFragment takes it off. The static
 * closeFlg is set true by onStop and false by addFragment, and onResume closes the ad while it is
 * true.
 */
package com.jalrenor.goodad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class FullScreenAdFragment extends Fragment {

	//fullscreen identifier
	private static final String IDENTIFICAL_TAG_PRE_CODE = "goodAdFullScreenAdFragment";

	//fragment element
	private static FullScreenAdFragment self = null;

	//webview
	WebView webView = null;
	
	//closeFlg:クローズフラグ
	static boolean closeFlg = true;

	//ブランクページパスの作成
	final static String BLANK_PAGE = "about:blank";

	// インスタンス取得処理
	static FullScreenAdFragment getInstance(final Activity activity,final boolean isCreate) {
		//生成対象外設定でかつmemberがnull→生成しない
		if(isCreate == false && self == null) return null;

		//生成処理
		if (self == null) {
			// A new fragment is made only while self is null; later calls get the same object
			// until onDestroyView or removeInstance clears self.
			self = new FullScreenAdFragment();
			Util.log("FullScreenAdFragmentの生成", LogType.FRAGMENT);
		} else {
			Util.log("FullScreenAdFragment、Fragmentを使いまわす", LogType.FRAGMENT);
		}

		//返す
		return self;
	}

	// インスタンス取得処理
	static FullScreenAdFragment getInstance(final Activity activity) {
		// With isCreate true the result is never null, which show and removeFragment rely on.
		return getInstance(activity,true);
	}

	// ユニークキー取得処理
	static String getFragmentTag(final Activity activity) {
		// activityのチェック処理
		if (activity==null){
			Util.log("activityがnullです。", LogType.ERROR);
			// The early return in addFragment means that path never reaches this empty tag.
			return "";
		}

		// The tag is tied to one Activity object, e.g. hashCode 12345 gives
		// "goodAdFullScreenAdFragment12345", so a recreated activity with another hash will not
		// find the old fragment.
		return IDENTIFICAL_TAG_PRE_CODE + activity.hashCode();
	}

	/**
	 * add処理
	 */
	static void addFragment(final Activity activity){
		// activityのチェック処理
		if (activity==null){
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}

		//TAGの取得
		final String tag = getFragmentTag(activity);

		// 重複してaddされないようにする
		final FragmentManager fm = activity.getFragmentManager();
		// Fragmentに保存したものがあるかをチェック
		final FullScreenAdFragment fragment = (FullScreenAdFragment) fm.findFragmentByTag(tag);
		Util.log("addFragmentの実行:" + (fragment == null), LogType.FRAGMENT);
		// A fragment already registered under this tag becomes the shared instance and no
		// transaction runs, so it is never added twice.
		if (fragment != null) {
			self = fragment;
			Util.log("fragment.isAdded = " + fragment.isAdded(), LogType.FRAGMENT);
			return;
		}

		//add処理
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Fragmentを登録
				Util.log("FullScreenAdFragmentのcontentへの追加:Start.", LogType.DEBUG);
				final FragmentTransaction ft = fm.beginTransaction();
				FullScreenAdFragment fragment = getInstance(activity);
				// 他のActivityに追加済みのインスタンスは使わず、このActivity用に作り直す
				if(fragment.isAdded() && fragment.getActivity() != activity){
					// Clearing self makes the next getInstance build a new, unattached fragment.
					removeInstance();
					fragment = getInstance(activity);
				}
				if(!fragment.isAdded()){
					ft.add(android.R.id.content, fragment, tag);
				}
				// The fragment is hidden at once so nothing is visible until show is called.
				ft.hide(fragment);
				ft.commit();
				// A false flag marks a fresh add, so the next onResume keeps the ad open; onStop
				// sets it back to true.
				closeFlg=false;
				// Running the transaction now means isAdded and getView are already valid for
				// show.
				fm.executePendingTransactions();
				Util.log("FullScreenAdFragmentの追加:End.", LogType.DEBUG);
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		Util.log("onAttach", LogType.FRAGMENT);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Util.log("onCreate", LogType.FRAGMENT);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Util.log("onActivityCreated", LogType.FRAGMENT);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Util.log("onStart", LogType.FRAGMENT);
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		//インスタンスがnullの場合に設定
		if(self == null){
			// A fragment restored by the system is taken as the shared instance when self was
			// lost.
			Util.log("Fragmentの付け直しを行いました。", LogType.FRAGMENT);
			self = this;
		}
		
		Util.log("onResume", LogType.FRAGMENT);
				
		//クローズフラグの値を確認し、バックグラウンドに回っていた場合閉じる処理を行う
		if(closeFlg){
			Util.log("広告がバックグラウンドに回っていたため、広告を閉じます。", LogType.INFO);
			FullScreenAd.closeFullScreenAd(getActivity());
			Conversion.checkConversionOnResume(getActivity());
			Conversion.checkConversionPeriodically(getActivity());
		}
	}

	@Override
	public void onPause() {
		Util.log("onPause", LogType.FRAGMENT);
		super.onPause();
	}

	@Override
	public void onStop() {
		Util.log("onStop", LogType.FRAGMENT);
		super.onStop();
		// Any stop, for instance pressing home while the ad is up, makes the next onResume close
		// the ad.
		closeFlg=true;
	}

	@Override
	public void onDestroyView() {
		Util.log("onDestroyView", LogType.FRAGMENT);
		// Dropping self here means a later getInstance makes a new fragment unless onCreateView or
		// addFragment sets it again.
		super.onDestroyView();

		// オブジェクトをクリア
		self = null;
	}

	@Override
	public void onDestroy() {
		Util.log("onDestroy", LogType.FRAGMENT);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Util.log("onDetach", LogType.FRAGMENT);
		super.onDetach();
		
		//戻却時チェック
		Interstitial.checkResultActivity(getActivity());
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState
	) {
		Util.log("onCreateView",LogType.FRAGMENT);
		// 表示するViewを保持
		final Activity activity = getActivity();
		// self is set on every view creation so the static helpers act on the fragment that
		// actually owns this view.
		self = this;
		// The WebView is the fragment's root view, which show later gets back through getView for
		// focus and key handling.
		webView = createWebView(activity);
		webView.bringToFront();
		return webView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	static WebView createWebView(final Activity activity){
		WebView wv = new WebView(activity);

		// サイズ設定
		wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// 背景を透明にする
		wv.setBackgroundColor(Color.TRANSPARENT);

		// デスクトップ表示
		WebSettings ws = wv.getSettings();
		// A wide viewport with overview mode lays the page out at its declared width and scales it
		// to fit the screen.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		// javascript有効化
		ws.setJavaScriptEnabled(true);

		// webレンダリングキャッシュなし
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// スクロールできるようにする
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Clearing the cache, together with LOAD_NO_CACHE, makes each page load request its
		// content afresh.
		wv.clearCache(true);
		wv.setVerticalScrollbarOverlay(true);

		// フォーカスを受け取れるようにする
		wv.setFocusable(true);
		wv.setFocusableInTouchMode(true);
		// The WebView takes focus so key events and focus changes reach it.
		wv.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);

		wv.setPadding(0, 0, 0, 0);
		
		//Web拡張オブジェクト生成
		//Alert拡張を追加
		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts from the page are not shown; their message is stored by
				// Metadata.setDfpUuid, confirm() lets the script go on, and returning true stops
				// the default dialog.
				Metadata.setDfpUuid(activity, message);
				result.confirm();
				return true;
			}
		});

		//WebViewClient setting
		wv.setWebViewClient(new InterstitialWebViewClient());
		
		return wv;
	}
	
	/**
	 * 広告表示
	 * @param activity activity
	 */
	static void show(final Activity activity) {
		// activityのチェック処理
		if (activity==null){
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}
		
		// インスタンス取得処理
		final FullScreenAdFragment fragment = getInstance(activity);

		// 表示制御処理
		activity.runOnUiThread(new Runnable() {
			// fragment was fetched before this runs; if it is not attached to an activity, show
			// does nothing, so the fragment must already be added.
			public void run() {
				// Activityに紐付いているかをチェックする
				if (fragment.getActivity() == null) return;

				//FragmentManagerの取得
				final FragmentManager fm = activity.getFragmentManager();
				
				//FragmentManagerが取得できない場合、本処理を実行しない
				if (fm == null) return;
				
				//向き制御
				Interstitial.controlOrientationFix(activity,true);
				
				//set up check
				FullScreenAdFragment.addFragment(activity);
				
				//addができているのでFragment表示処理に回る
				FragmentTransaction ft = fm.beginTransaction();
				// Called on the UI thread, addFragment's runOnUiThread runs at once, so the
				// fragment is registered before this show transaction.
				Util.log("Fragment表示",LogType.FRAGMENT);
				ft.show(fragment);
				ft.commit();
				// Running the transaction at once makes sure getView returns the shown WebView for
				// the steps below.
				fm.executePendingTransactions();
				
				//前面に持ってくる
				View view = fragment.getView();
				final View rootView = view.getRootView();
				if (rootView != null) {
					rootView.bringToFront();
				}
				
				// DPADのKEYを通すようにする
				view.requestFocus();

				// OnKeyListener
				view.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode,KeyEvent event) {
						Util.log("ボタンが押下されました。:" + keyCode,LogType.INFO);
						//keycode 4の判定処理
						if (keyCode == KeyEvent.KEYCODE_BACK){
							// Back closes the ad and is consumed; every other key returns false
							// and goes on to normal handling.
							Util.log("BACKボタンが押下されました。", LogType.INFO);
							FullScreenAd.closeFullScreenAd(activity);
							return true;
						}else{
							return false;
						}
					}
				});
				
				// OnFocusChangeListener
				view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						Util.log("FocusChangeを確認しました。", LogType.INFO);
						//focusチェックを行う
						if(hasFocus == true){
							//focusがついている場合は何も行わない
							return;
						}
						//focusが外れたら広告表示を閉じる
						Util.log("focusが外れたため、広告表示を終了します。", LogType.INFO);
						// Losing focus ends the ad in the same way as the back key, then checks
						// the returning activity.
						FullScreenAd.closeFullScreenAd(activity);
						
						//戻却時チェック
						Interstitial.checkResultActivity(activity);
					}
				});
				
				//ShowCount のカウントアップ
				Metadata.addShowCount(activity);

				//start呼び出し
				InterstitialWebViewClient.executeJs(activity,"start();");

				//次回利用の場合に備えて中間サーバから取得しておく
				FullScreenAd.deleteAdCache(activity);
				// The used ad cache is dropped first, then server settings are reloaded and a new
				// cache is built in the background for the next show.
				Util.log("キャッシュを削除",LogType.DEBUG);

				//中間サーバのMeta情報更新
				Metadata.reloadMiddleServerSettings(activity, true);

				//広告キャッシュを作成
				FullScreenAd.getAdCacheByAsyncTask(activity);
			}
		});
	}

	/**
	 * 広告非表示
	 * @param activity activity
	 */
	static void hide(final Activity activity) {
		Util.log("広告の非表示：Start.", LogType.DEBUG);
		// activityのチェック処理
		if (activity==null){
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}

		// インスタンス取得処理
		final FullScreenAdFragment fragment = getInstance(activity,false);
		
		//向き制御解除
		Interstitial.controlOrientationFix(activity,false);

		//広告表示中でない場合は閉じる処理を中断する
		if(FullScreenAd.isAdShowing(activity) == false) {
			// Orientation was already released above, so it is unlocked even when this early
			// return is taken.
			Util.log("広告表示が既に終了しているため、処理を中断しました。", LogType.WARN);
			return;
		}
		
		// 表示制御処理
		activity.runOnUiThread(new Runnable() {
			// getInstance was called with isCreate false, so fragment may be null here if none
			// existed.
			public void run() {
				// 生成済みでActivityに紐付いているかをチェックする
				if (fragment == null || fragment.getActivity() == null) return;

				//FragmentManagerの取得
				final FragmentManager fm = activity.getFragmentManager();

				//FragmentManagerが取得できない場合、本処理を実行しない
				if (fm == null) return;

				//Fragment非表示処理
				FragmentTransaction ft = fm.beginTransaction();
				Util.log("Fragment非表示",LogType.FRAGMENT);
				ft.hide(fragment);
				ft.commit();

				//後続処理の入らないようにするためにRemoveする
				View view = fragment.getView();
				// The listeners are cleared before executePendingTransactions runs the hide, so a
				// focus loss caused by hiding does not call closeFullScreenAd again.
				view.setOnKeyListener(null);
				view.setOnFocusChangeListener(null);
				fm.executePendingTransactions();
			}
		});
		
	}

	/**
	 * remove処理
	 */
	static void removeFragment(final Activity activity){
		// activityのチェック処理
		if (activity==null){
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}

		// 表示制御処理
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// 初期化されているかをチェック
				Util.log("FullScreenAdFragmentの削除:Start.", LogType.DEBUG);
				final FragmentManager fm = activity.getFragmentManager();
				// getInstance creates a fragment if none exists; a new one is not added, so the
				// check below stops the remove.
				FullScreenAdFragment fragment = getInstance(activity);
				
				//initializeが未実行の場合も、処理を中断する
				if(!fragment.isAdded()){
					Util.log("広告表示枠がaddされていないため、対象のremoveを中断しました。",LogType.WARN);
					return;
				}
				
				//removeを実行
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				ft.commit();
				// The remove runs at once, so the fragment is gone from the manager when this
				// runnable ends.
				fm.executePendingTransactions();
				Util.log("FullScreenAdFragmentの削除:End.", LogType.DEBUG);
			}
		});

	}

	static void removeInstance(){
		// Only the static reference is dropped; a fragment already in a FragmentManager stays
		// there.
		self = null;
	}
		
}
