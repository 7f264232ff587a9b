/*
 * Fetches a dialog ad from a server in the background and shows it as an AlertDialog, with state
 * kept in one shared instance. show() stops if another ad is on screen, dismisses any earlier
 * dialog, registers a one-shot callback and then starts an AsyncTask. The task sends an HTTP
 * request and stores the raw response in the shared queryStr. onPostExecute passes the activity
 * and a success flag to the callback and then clears it, so a later show() can register again. On
 * the UI thread the callback parses the response and builds a two-button dialog from its fields.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

class DialogAd {
	/**
	 * Guards against overlapping fetches: it is set to StartThread when a fetch begins and to
	 * EndThread or ErrorThread afterwards. A task that finds StartThread returns null, so its
	 * callback is skipped.
	 */
	private AsyncTaskStatus dialogSettingStatus = AsyncTaskStatus.UnKnown;
	private static DialogAd self = null;
	/**
	 * At most one callback is pending: setCallBack refuses while this is non-null, and
	 * onPostExecute clears it.
	 */
	private ThreadCallBack callback = null;
	AlertDialog alertDialog = null;
	/** 広告文字列 */
	String queryStr = null;

	static DialogAd getInstance(){
		if(self == null){self = new DialogAd();}
		return self;
	}
	
	/**
	 * True only when a dialog has been created and is currently on screen.
	 */
	static boolean isAdShowing(){
		final DialogAd dialog = DialogAd.getInstance();
		if(dialog.alertDialog != null && dialog.alertDialog.isShowing()){
			return true;
		}else{
			return false;
		}
	}
	
	static void show(final Activity activity){
		if(activity == null){
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}
		if(Interstitial.isAdShowing(activity)){
			Util.log("広告を表示中のため、ダイアログ広告の処理を中断しました。", LogType.WARN);
			return;
		}

		AlertDialog alertDialog = DialogAd.getInstance().alertDialog;
		if(alertDialog != null){
			if(alertDialog.isShowing()){
				try{
					alertDialog.dismiss();
				}catch(Exception e){
					//Exception握りつぶし
				}
			}
			alertDialog = null;
		}

		// If an earlier fetch still holds the callback, registration fails and no second fetch is
		// started.
		boolean check = setCallBack(new ThreadCallBackForDialogAd());
		if(!check)return;

		// The inner task class needs an enclosing instance, so it is created through the
		// singleton; the activity reaches doInBackground as activity[0].
		DialogAd.getInstance().new DialogDetailAsyncTaskProcess().execute(activity);
	}

	static void hide(){
		AlertDialog alertDialog = DialogAd.getInstance().alertDialog;
		if(DialogAd.isAdShowing()){
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	/**
	 * ダイアログ広告用Callback
	 */
	static class ThreadCallBackForDialogAd implements ThreadCallBack{
		public void execute(final Activity activity, Object result) {
			Boolean success = Util.castBoolean(result);

			// A null or false result means no response was read, so nothing is shown.
			if(success == null || !success)return;

			// サーバーからデータを読み取りに成功している ⇒UIスレッド上で（Runnableクラスで）呼び出し元を更新
			activity.runOnUiThread(new Runnable(){
				// UIスレッドが実行するメソッド ///////
				@Override
				public void run() {
					if(DialogAd.getInstance().queryStr == null){
						Util.log("結果の取得が異常です。", LogType.ERROR);
						Interstitial.checkResultActivity(activity);
						return;
					}
					
					//広告を表示中か検査
					if(Interstitial.isAdShowing(activity)){
						Util.log("広告を表示中のため、ダイアログ広告の処理を中断しました。", LogType.WARN);
						return;
					}
					HashMap<String, String> queryHashMap = Util.getQueryHashMap(DialogAd.getInstance().queryStr, "\t");
					// Only an explicit "false" aborts; a response without a success key still
					// builds the dialog.
					if("false".equals(queryHashMap.get("success"))){
						Util.log("表示できるダイアログ広告が無いため、ダイアログ表示の処理を中断しました。", LogType.INFO);
						Interstitial.checkResultActivity(activity);
						return;
					}

					Util.log("Dialog広告の生成:Start.", LogType.DEBUG);
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
					alertDialogBuilder.setCancelable(false);
					
					alertDialogBuilder.setTitle(queryHashMap.get("title"));
					String body = queryHashMap.get("body");
					Metadata.setDfpUuid(activity, queryHashMap.get("dfpUuid"));
					if(body != null){
						// Each "¥n" marker becomes the platform line separator, and every piece
						// gets a trailing separator, so "a¥nb" becomes "a", separator, "b",
						// separator.
						String[] ary = body.split("\u00a5n");
						body = "";
						for(String str : ary){
							body +=  str+System.getProperty("line.separator");
						}

						// Orientation stays fixed while the dialog is up. Either button releases it
						// when it closes the dialog.
						Interstitial.controlOrientationFix(activity, true);

						final String lul = queryHashMap.get("lul");
						alertDialogBuilder.setMessage(body);
						// The listeners are null here and replaced after show(), because getButton
						// returns the buttons only once the dialog is shown. Listeners set
						// directly on the buttons do not dismiss the dialog by themselves.
						alertDialogBuilder.setPositiveButton(queryHashMap.get("okBtn"), null);
						alertDialogBuilder.setNegativeButton(queryHashMap.get("cancelBtn"), null);
						
						DialogAd.getInstance().alertDialog = alertDialogBuilder.create();
						AlertDialog alertDialog = DialogAd.getInstance().alertDialog;
						alertDialog.show();
						
						Metadata.addShowCount(activity);

						Button buttonOK = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						buttonOK.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Util.log("肯定が採択", LogType.DEBUG);
								// With no lul the positive button does nothing and the dialog
								// stays. If a result activity exists, the dialog also stays open
								// while the click is handled.
								if(lul != null){
									if(!Interstitial.hasResultActivity(activity)){
										DialogAd.hide();
										Interstitial.controlOrientationFix(activity, false);
									}
									Click.doClick(activity, DialogAd.getInstance().queryStr, lul);
								}
							}
						});
						
						Button buttonNG = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
						buttonNG.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Util.log("否定が採択", LogType.DEBUG);
								DialogAd.hide();
								
								Interstitial.controlOrientationFix(activity, false);
								
								Interstitial.checkResultActivity(activity);
							}
						});
						
						Metadata.reloadMiddleServerSettings(activity, true);
						
						Util.log("Dialog広告の生成:End.", LogType.DEBUG);
					}else{
						Util.log("サーバーから受け取った文字列が異常です。", LogType.WARN);
						Interstitial.checkResultActivity(activity);
					}
				}
			});
		}
	}

	
	////////内部ロジック処理///////////
    /**
     * ＜非同期処理＞
     * ダイアログ広告の設定判断作業
     *
     */
	private class DialogDetailAsyncTaskProcess extends AsyncTask<Activity, Integer, Activity>{
		/**
		 * Read by onPostExecute; it becomes true when queryStr is non-null after the request.
		 */
		Boolean result = false;

		@Override
		protected synchronized Activity doInBackground(Activity... activity) {
			Activity data = null;
			Util.log("ダイアログ広告用データ取得:Start.", LogType.DEBUG);
						
			try{
				if(dialogSettingStatus == AsyncTaskStatus.StartThread){
					Util.log("多重起動防止のため、ダイアログ広告情報読み込み処理を中断します。", LogType.WARN);
					return null;
				}
				dialogSettingStatus = AsyncTaskStatus.StartThread;
				
				data = activity[0];
				String url = getDialogDetailUrl(data);
				queryStr = Util.getHTTPRequest(url);

			}catch(Exception e){
				dialogSettingStatus = AsyncTaskStatus.ErrorThread;
				Util.log("Exception:" + e);
			}
			// Keeps ErrorThread from being overwritten, so only a run without an exception ends as
			// EndThread.
			if(dialogSettingStatus != AsyncTaskStatus.ErrorThread){
				dialogSettingStatus = AsyncTaskStatus.EndThread;
			}
			if(queryStr != null){
				result = true;
			}
			Util.log("ダイアログ広告用データ取得:End.", LogType.DEBUG);
			return data;
		}

		/**
		 * Joins the base URL, a fixed path carrying os=android, and the key query string,
		 * unchanged and in that order.
		 */
		private String getDialogDetailUrl(Activity activity){
			String url = "";
			url += Metadata.getMiddleServerBaseUrl();
			url += "/iav1/dialogue?os=android";
			url += Metadata.getKeyQueryString(activity);
			return url;
		}

		 // 処理終了　サーバーからの取得結果を見て適切なメソッドを実行
		protected void onPostExecute(Activity param){
			// A null param comes only from the duplicate-start guard or an exception before the
			// activity was read. The callback is removed in every case.
			if(param != null){
				if(callback != null)callback.execute(param, result);
			}
			DialogAd.removeCallBack();
		}
	}
	
	
    /**
     * 非同期処理でのコールバックの登録
     * @param param 登録するコールバック
     */
	private static boolean setCallBack(ThreadCallBack param){
		if(DialogAd.getInstance().callback == null){
			Util.log("CallBackの登録:Success.");
			DialogAd.getInstance().callback = param;
			return true;
		}else{
			Util.log("CallBackの登録:Failed.");
			return false;
		}
	}

	static void removeCallBack(){
		if(DialogAd.getInstance().callback != null){
			DialogAd.getInstance().callback = null;
			Util.log("CallBackの削除:Success.", LogType.DEBUG);
		}else{
			return;
		}
	}
}
