/*
 * Reports an ad click to the middle server and then sends the user to the ad's link. doClick
 * checks its three arguments and then calls sendClick, which builds the click URL from the
 * tab-separated query data and runs the GET request on an AsyncTask. doClick then starts the
 * conversion-check timer in Conversion and opens linkUrl with an ACTION_VIEW intent.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * クリックに関して
 *
 *
 */
class Click {

	/**
	 * クリックデータを送信し,遷移先にリダイレクトさせる<br>
	 * <br>
	 *
	 * 引数:activity,queryStr,linkUrl  <br>
	 * ・クリックデータ送信タスクをキック <br>
	 * ・CV回収タイマーをセット <br>
	 * ・リダイレクト <br>
	 *
	 * @param activity
	 * @param queryStr
	 * @param linkUrl
	 */
	static void doClick(Activity activity, String queryStr, String linkUrl) {

		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}
		if (queryStr == null) {
			Util.log("パラメータ文字列がnullです。", LogType.ERROR);
			return;
		}
		if (linkUrl == null) {
			Util.log("linkUrlがnullです。", LogType.ERROR);
			return;
		}

		// The report is only queued here, so the redirect below does not wait on the network.
		sendClick(activity , queryStr, linkUrl);

		// CV回収インターバルの設定
		Conversion.setConversionTimerThenClick(activity);

		// インテントを使って指定のURLにリダイレクトする
		Uri uri = Uri.parse(linkUrl);
		Util.log("遷移先URL = " + uri.toString(), LogType.DEBUG);
		// ACTION_VIEW lets the system pick whichever app handles the link, for example a browser
		// or a store page.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	/**
	 * クリックの単独送信に必要な処理を行います。
	 *
	 * 引数:activity,queryStr,linkUrl  <br>
	 * ・クリックデータ送信タスクをキック <br>
	 *
	 * @param activity
	 * @param queryStr
	 * @param linkUrl
	 */
	static void sendClick(Activity activity, String queryStr, String linkUrl) {

		if (activity == null || queryStr == null) {
			Util.log("引数の値がnullです。", LogType.ERROR);
			return;
		}
		String url = "";
		// queryStr is split with a tab as the separator into key/value pairs that are read below.
		HashMap<String, String> queryHashMap = Util.getQueryHashMap(queryStr, "\t");

		url += Metadata.getMiddleServerBaseUrl();
		url += "/iav1/click?os=android";
		url += Metadata.getKeyQueryString(activity);
		// dcul and lul hold URLs, so they are URI-encoded. The other values are added as they are,
		// and a missing key becomes the text "null" through string concatenation.
		url += "&dcul=" + Uri.encode(queryHashMap.get("dcul"));
		url += "&cid=" + queryHashMap.get("cid");
		url += "&ck=" + queryHashMap.get("ck");
		url += "&ccrid=" + queryHashMap.get("ccrid");
		url += "&pid=" + queryHashMap.get("pid");
		url += "&ax=" + queryHashMap.get("ax");
		url += "&lul=" + Uri.encode(linkUrl);

		// クリック送信タスクキック
		(new Click()).new ClickAsyncTaskProcess().execute(activity, url);
	}

	/**
	 * 本線処理をバックグランドで行う非同期処理。 <br>
	 * ・クリックデータ送信 <br>
	 */
	private class ClickAsyncTaskProcess extends AsyncTask<Object, Integer, Activity> {
		/**
		 * Performs background<br>
		 */
		@Override
		protected Activity doInBackground(Object... params) {

			Util.log("クリックを送信:Start.", LogType.DEBUG);
			// The parameter order follows execute(activity, url) in sendClick.
			Activity activity = Util.castActivity(params[0]);
			String url = Util.castString(params[1]);

			if (activity == null || url == null) {
				Util.log("引数の値がnullです。", LogType.ERROR);
				return null;
			}
			// The response body is ignored, so the click is reported only once and never retried.
			Util.getHTTPRequest(url);
			Util.log("クリックを送信:End.", LogType.DEBUG);
			return activity;
		}
	}

}
