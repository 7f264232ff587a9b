/*
 * Detects whether apps from a server-supplied target list are installed after a click, and reports
 * each one once as a conversion. setConversionTargetHashMap fetches that list and compares it with
 * the installed packages and the stored converted list. It rebuilds MetadataDto.nonCvHashMap with
 * the pending packages and saves both maps to SharedPreferences. checkConversion starts one
 * ConversionAsyncTaskProcess for each installed pending package. A successful report moves that
 * package from the pending map to the converted map. checkConversion runs every 10 seconds on the
 * shared cvTimer until CV_CHECK_END_TIME after a click, and once per
 * goodADSDK.CV_HASHMAP_UPDATE_TERM when the app resumes.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * CV測定に関して
 *
 *
 */
class Conversion {

	/**
	 * Length of the check window, added to Util.getUnixTime when a click sets CV_CHECK_END_TIME.
	 */
	private static final int CV_CHECK_TERM = 1800;
	/**
	 * Period in milliseconds for scheduleAtFixedRate, so a check runs every 10 seconds after a
	 * click.
	 */
	private static final int CV_CHECK_EXEC_TERM = 10000;
	/**
	 * One timer is shared by every click; a window's end cancels it and puts a new one in its place.
	 */
	private static Timer cvTimer = new Timer();

	/**
	 * Stored list of packages already reported as converted.
	 */
	static final String CV_LIST_KEY ="cvListKey";
	/**
	 * Stored list of target packages that are installed but not yet converted.
	 */
	static final String NON_CV_LIST_KEY ="nonCvListKey";
	/**
	 * Time of the last successful target-list refresh, written by setConversionTargetHashMap.
	 */
	static final String CV_HASHMAP_LAST_UPDATED_KEY ="cvHashmapLastUpdatedTime";
	/**
	 * Time of the last resume-triggered check, used by checkConversionPeriodically.
	 */
	static final String CV_CHECK_UPDATED_TIME_THEN_BACK_KEY ="cvCheckUpdatedTimeThenBack";
	/**
	 * Each click overwrites this value, so a later click also extends the window for tasks that
	 * earlier clicks scheduled on the shared timer.
	 */
	static int CV_CHECK_END_TIME = 0;

	/**
	 * CV対象を回収してSharedPreferenceから復元する。<br>
	 *
	 * ・CV対象リストを取得して内部HashMapにセット<br>
	 * ・HashMapが未設定の場合はSharedPreferenceから復元<br>
	 *
	 * @param activity
	 * @return isSuccess
	 */
	static boolean loadConversionTargetHashMap(Activity activity) {

		// This makes a blocking HTTP request. If it fails, the in-memory maps are left as they
		// were, and any map that is still null is restored from SharedPreferences below.
		setConversionTargetHashMap(activity);

		if (MetadataDto.cvHashMap == null) {
			ArrayList<String> cvArrayList = Util.getArrayListFromSharedPreferences(activity, Conversion.CV_LIST_KEY);
			MetadataDto.cvHashMap = Util.castHashMap(cvArrayList);
		}
		if (MetadataDto.nonCvHashMap == null) {
			ArrayList<String> nonCvArrayList = Util.getArrayListFromSharedPreferences(activity, Conversion.NON_CV_LIST_KEY);
			MetadataDto.nonCvHashMap = Util.castHashMap(nonCvArrayList);
		}
		// Returns true on every path, including when the refresh failed.
		return true;
	}

	/**
	 * CVの対象となるパッケージ名のHashMapをセットします。<br>
	 * 回収した対象のパッケージリストで内部のHashMapをアップデートします。<br>
	 * （nonCVのHashMapはリセットされます）<br>
	 * また、SharedPreferenceのnonCV、CV対象のリストもアップデートされます。<br>
	 *
	 * ・nonCVHashMap初期化 <br>
	 * ・SharedPreferenceのCV済みリストを回収しCVHashMapにセット <br>
	 * ・インストール済みでCV対象リストにあり、CVHashMapに無いパッケージ名をnonCVHashMapに追加 <br>
	 * ・nonCVHashMap、CVHashMapの内容をSharedPreferenceに格納 <br>
	 * ・更新日を現在日時に <br>
	 *
	 * @param activity
	 */
	static void setConversionTargetHashMap(Activity activity){
		
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}

		// The time is taken before the request, so the stored update time marks the start of the
		// refresh.
		long now = Util.getUnixTime(new Date());
		String appStr = Util.getHTTPRequest(getAppPackageListUrl(activity));
		
		// Any reply that does not begin with "success" leaves every map and stored list untouched.
		if(appStr == null || !appStr.startsWith("success")){
			Util.log("CVリストの取得文字列が異常です。" , LogType.ERROR);
			return;
		}
		HashMap<String,Object> cvTargetPackageHashMap = Util.getHashMapFromAppPackageListString(appStr);
		// The pending map is rebuilt from scratch on every successful refresh.
		MetadataDto.nonCvHashMap.clear();
		
		// The converted map is reloaded from the stored list, so stored conversions decide what
		// counts as done.
		ArrayList<String> cvArrayList = Util.getArrayListFromSharedPreferences(activity, Conversion.CV_LIST_KEY);
		MetadataDto.cvHashMap = Util.castHashMap(cvArrayList);

		PackageManager pm = activity.getPackageManager();
		
		// Example: targets {a, b}, installed {a, b, c}, converted {a}. Then a is skipped as
		// converted, c as not a target, and the pending map becomes {b}.
		for (ApplicationInfo appInfo : pm.getInstalledApplications(0)) {
			String appPackageName = appInfo.packageName;
			
			// ホワイトリストに存在しなければスキップ、キャッシュにあっても次へ
			if(cvTargetPackageHashMap.get(appPackageName) == null || MetadataDto.cvHashMap.get(appPackageName) != null){
				continue;
			}
			Util.log("未CVPackage:" + appPackageName , LogType.DEBUG);
			MetadataDto.nonCvHashMap.put(appPackageName, new Object());
		}
		updateCvSharedPreferences(activity);
		// The time is stored as an int to match the int-based preference helpers.
		Util.setIntToSharedPreferences(activity, Conversion.CV_HASHMAP_LAST_UPDATED_KEY, (int)now);
	}

	
	/**
	 * Saves the key sets of both maps. A null map leaves its stored list unchanged.
	 */
	private static void updateCvSharedPreferences(Activity activity) {
		
		Util.log("SharedPreferencesの更新", LogType.DEBUG);
		if(MetadataDto.cvHashMap != null){
			ArrayList<String> cvArrayList = Util.castArrayList(MetadataDto.cvHashMap.keySet());
			Util.setArrayListToSharedPreferences(activity, Conversion.CV_LIST_KEY, cvArrayList);
		}
		if(MetadataDto.nonCvHashMap != null){
			ArrayList<String> nonCvArrayList = Util.castArrayList(MetadataDto.nonCvHashMap.keySet());
			Util.setArrayListToSharedPreferences(activity, Conversion.NON_CV_LIST_KEY, nonCvArrayList);
		}
	}

	/**
	 * CVリスト取得URL生成<br>
	 *
	 * 引数:activity<br>
	 * ・CVリスト取得URL生成 <br>
	 *
	 * @param activity
	 * @return
	 */
	private static String getAppPackageListUrl(Activity activity) {
		
		// Target-list endpoint followed by the SDK key query.
		String url = "";

		url += Metadata.getMiddleServerBaseUrl();
		url += "/iav1/cvurlscheme?os=android";
		url += Metadata.getKeyQueryString(activity);

		return url;
	}	
	
	/**
	 * CV計測をします。 <br>
	 *
	 * 引数:activity<br>
	 * ・systemでないAllPackageでnonCvHashMapとマッチを検索 <br>
	 * ・マッチがあればcvTask実行 <br>
	 *
	 * @param activity
	 * @param loop
	 *            タイマータスク内部からの呼び出しか外部からの判定 <br>
	 *            true ・・・・・ タイマー内から呼ばれたため チェック処理実施 <br>
	 *            false・・・・・ 外部から呼ばれたためチェック処理を行わず即送信 <br>
	 */
	static synchronized void checkConversion(Activity activity, boolean loop) {

		Util.log("CV計測:Start.", LogType.DEBUG);

		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}

		// Only timer runs enforce the window. Calls made when the app resumes check at once.
		if (loop) {
			Util.log("CVチェック：" + CV_CHECK_END_TIME + " <= " + Util.getUnixTime(new Date()), LogType.DEBUG);
			if (CV_CHECK_END_TIME <= Util.getUnixTime(new Date())) {
				// Timerタスクの停止(次回のクリック用にTimerを作り直す)
				cvTimer.cancel();
				cvTimer = new Timer();
				Util.log("CVチェック終了時刻を過ぎているので終了", LogType.DEBUG);
				Util.log(CV_CHECK_END_TIME + "", LogType.DEBUG);
				return;
			}
		}

		PackageManager pm = activity.getPackageManager();

		for (ApplicationInfo appInfo : pm.getInstalledApplications(0)) {
			// FLAG_SYSTEM has the value 1, so this test skips system apps.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				continue;
			}
			String appPackageName = appInfo.packageName;
			// Only packages still pending are reported. Converted and non-target packages are
			// skipped.
			if (MetadataDto.nonCvHashMap.get(appPackageName) == null) {
				continue;
			}
			Util.log("CV送信:" + appPackageName , LogType.DEBUG);
			(new Conversion()).new ConversionAsyncTaskProcess().execute(activity, appPackageName);
		}
		Util.log("CV計測:End.", LogType.DEBUG);
	}

	/**
	 * Conversion endpoint with the package name appended as cvs, without encoding.
	 */
	static String getConversionUrl(Activity activity, String packageName) {

		String url = "";

		url += Metadata.getMiddleServerBaseUrl();
		url += "/iav1/cv?os=android";
		url += Metadata.getKeyQueryString(activity);
		url += "&cvs=" + packageName;

		return url;
	}

	/**
	 * クリック後にCV回収タイマーをセットするメソッド
	 *
	 * @param activity
	 */
	static void setConversionTimerThenClick(Activity activity){

		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}

		// CV取得しtimerにセット
		if (cvTimer == null) {
			return;
		}

		// CV計測用
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// CV取得
				Conversion.checkConversion(activity, true);
			}
		};
		// Example: if the click happens at time T, checks stop once the time reaches T + 1800.
		CV_CHECK_END_TIME = Util.getUnixTime(new Date()) + Conversion.CV_CHECK_TERM;
		try{
			// A delay of 0 runs the first check at once on the timer thread. If the timer was
			// already cancelled, scheduling throws, the error is only logged, and no check runs
			// for this click.
			cvTimer.scheduleAtFixedRate(task, 0, Conversion.CV_CHECK_EXEC_TERM);
		} catch (Exception e) {
			Util.log("Timer例外を観測しました。",LogType.ERROR);
		}
	}

	/**
	 * CV判定のインターバルを考慮したチェック。 <br>
	 * このメソッドを起動時onResumeで呼ぶ。 <br>
	 *
	 * 引数:activity <br>
	 *
	 * @param activity
	 */
	static synchronized void checkConversionPeriodically(Activity activity) {
		if (activity == null) {
			Util.log("activityがnullのため処理を中断しました。", LogType.ERROR);
			return;
		}

		// Example: if the last check was at 1000, the next one runs only once nowTime reaches 1000
		// + CV_HASHMAP_UPDATE_TERM.
		int lastUpdatedTime = Util.getIntFromSharedPreferences(activity, Conversion.CV_CHECK_UPDATED_TIME_THEN_BACK_KEY);
		int nowTime = Util.getUnixTime(new Date());
		// 前回チェックから1日（秒単位）経過していなければ何もしない
		if (!(lastUpdatedTime + goodADSDK.CV_HASHMAP_UPDATE_TERM <= nowTime)) {
			return;
		}

		// The check time is saved even when nothing is sent, which starts a new interval.
		checkConversion(activity, false);
		Util.setIntToSharedPreferences(activity, Conversion.CV_CHECK_UPDATED_TIME_THEN_BACK_KEY, nowTime);
	}

	/**
	 * onResumeコール時に呼出される。
	 *
	 * 非同期で実行する処理：
	 * ・checkConversionPeriodically
	 *
	 * @param activity
	 */
	static void checkConversionOnResume(Activity activity) {

		if (activity == null) {
			Util.log("activityがnullのため処理を中断しました。", LogType.ERROR);
			return;
		}

		(new Conversion()).new ConversionAsyncTaskOnResume().execute(activity);
	}

	/**
	 * checkConversionPeriodicallyを非同期実行するためのAsyncTask<br>
	 * <br>
	 * ・checkConversionPeriodically
	 */
	private class ConversionAsyncTaskOnResume extends AsyncTask<Object, Integer, Activity> {

		/**
		 * Runs checkConversionPeriodically off the UI thread. That method and checkConversion are
		 * static synchronized, so runs from here and from the timer thread do not overlap.
		 */
		@Override
		protected Activity doInBackground(Object... params) {

			Activity activity = Util.castActivity(params[0]);

			if (activity == null) {
				Util.log("activityがnullのため処理を中断しました", LogType.ERROR);
				return null;
			}

			Conversion.checkConversionPeriodically(activity);

			return activity;
		}
	}

	/**
	 * 本線処理をバックグランドで行う非同期処理。<br>
	 * <br>
	 * ・checkConversion内部からのCV流入 <br>
	 * ・packageNameに対してのCV試行 <br>
	 * ・成功ならCVしたパッケージを記録し、未CVのHashMapから削除 <br>
	 */
	private class ConversionAsyncTaskProcess extends AsyncTask<Object, Integer, Activity> {
		@Override
		protected Activity doInBackground(Object... params) {

			String cvResultStr;
			// One task runs for each pending package found by checkConversion.
			Util.log("CV送信:Start.");

			Activity activity = Util.castActivity(params[0]);
			String appPackageName = Util.castString(params[1]);

			if (activity == null || appPackageName == null) {
				return null;
			}

			String url = Conversion.getConversionUrl(activity, appPackageName);
			cvResultStr = Util.getHTTPRequest(url);
			Util.log("Conversion送信", LogType.DEBUG);

			// A null or empty reply counts as a failure, and the package stays pending for a later
			// check.
			if (cvResultStr == null || cvResultStr.length() == 0){
				Util.log("Conversion送信に失敗");
				return activity;
			}

			// Any non-empty reply counts as success, and its content is not examined.
			MetadataDto.cvHashMap.put(appPackageName, new Object());
			MetadataDto.nonCvHashMap.remove(appPackageName);
			// Saves the change at once, so the conversion is not sent again after a restart.
			Conversion.updateCvSharedPreferences(activity);
			Util.log("CV送信:End.", LogType.DEBUG);
			return activity;
		}
	}
}
