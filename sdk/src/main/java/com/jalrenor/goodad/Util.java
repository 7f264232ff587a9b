/*
 * Gathers static helpers that the SDK's other classes share: level-filtered logging under one tag,
 * query-string parsing, casts that give null instead of throwing, HTTP GET fetching, app-private
 * file caching, and typed reads and writes to one SharedPreferences file named by
 * goodADSDK.SHARED_PREFERENCES_KEY. Network work goes through getHttpURLConnection, which hands
 * saveCache and getHTTPRequest either a connected connection with status 200 or null. Those two
 * callers then read the body line by line, drop empty lines, and close the reader and connection
 * again in finally. Both are static synchronized, so they lock on the Util class and never run at
 * the same time.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;

class Util {

	/**
	 * Every message this class writes to Logcat carries this tag, whatever its level.
	 */
	private static final String LOG_TAG = "goodAd";

	/**
	 * Package-wide monitor object; the synchronized methods below lock on the Util class, not on
	 * this object.
	 */
	static final Object lock = new Object();

	/**
	 * Shorthand for DEBUG level, so the message appears only when goodADSDK.LOG_TRACE enables
	 * debug output.
	 */
	static void log(String string) {
		log(string, LogType.DEBUG);
	}

	/**
	 * Sends a message to the Logcat call for its level, but only when goodADSDK.LOG_TRACE enables
	 * that level. INFO goes out through Log.v, and FRAGMENT uses Log.d under its own switch, so
	 * fragment tracing can be turned on without DEBUG. The exception may be null, as the
	 * two-argument overload passes.
	 */
	static void log(String string, LogType logType, Exception exception) {
		switch (logType) {
		case INFO:
			if (goodADSDK.LOG_TRACE.isInfo()) {
				Log.v(LOG_TAG, string, exception);
			}
			break;
		case DEBUG:
			if (goodADSDK.LOG_TRACE.isDebug()) {
				Log.d(LOG_TAG, string, exception);
			}
			break;
		case WARN:
			if (goodADSDK.LOG_TRACE.isWarn()) {
				Log.w(LOG_TAG, string, exception);
			}
			break;
		case ERROR:
			if (goodADSDK.LOG_TRACE.isError()) {
				Log.e(LOG_TAG, string, exception);
			}
			break;
		case FRAGMENT:
			if (goodADSDK.LOG_TRACE.isFragment()) {
				Log.d(LOG_TAG, string, exception);
			}
			break;
		}
	}

	static void log(String string, LogType logType) {
		Util.log(string, logType, null);
	}

	/**
	 * Splits query on delimiter, then splits each piece at its first '=' only, so a value may
	 * contain further '='. Example with "&": "a=1&b=x=y&c" gives {a=1, b=x=y}, and c is dropped.
	 * The delimiter is a regular expression for String.split, so "|" would need escaping. A later
	 * duplicate key overwrites an earlier one. Null arguments give an empty map, never null.
	 */
	static HashMap<String, String> getQueryHashMap(String query, String delimiter) {
		HashMap<String, String> queryHashMap = new HashMap<String, String>();
		Util.log("HashMap作成:Start.", LogType.DEBUG);
		if (query == null || delimiter == null) {
			Util.log("引数が異常です。", LogType.ERROR);
			return queryHashMap;
		}
		Util.log("baseとなるQuery文字列 :" + query, LogType.DEBUG);
		String[] paramArray = query.split(delimiter);
		for (int i = 0; i < paramArray.length; i++) {
			String[] keyValue = paramArray[i].split("=", 2);
			// "="を含まない要素は格納しない。
			if (keyValue.length > 1) {
				queryHashMap.put(keyValue[0], keyValue[1]);
			}
		}
		Util.log("HashMap作成:End.", LogType.DEBUG);
		return queryHashMap;
	}

	/**
	 * Gives the object as an Activity, or null when it has another type, because the
	 * ClassCastException is caught. A null input also gives null. getActivity relies on this.
	 */
	static Activity castActivity(Object object) {
		Activity activity = null;
		try {
			activity = (Activity) object;
		} catch (Throwable e) {
			activity = null;
		}
		return activity;
	}

	/**
	 * Same pattern as castActivity: a wrong type gives null instead of an exception.
	 */
	static String castString(Object object) {
		String string = null;
		try {
			string = (String) object;
		} catch (Throwable e) {
			string = null;
		}
		return string;
	}

	/**
	 * Same pattern as castActivity: a wrong type gives null instead of an exception.
	 */
	static Date castDate(Object object) {
		Date date = null;
		try {
			date = (Date) object;
		} catch (Throwable e) {
			date = null;
		}
		return date;
	}

	/**
	 * Thrown and caught only inside getHttpURLConnection, so that a non-200 status takes the same
	 * failure path as an I/O error.
	 */
	static class NotCorrectHttpStatusException extends Exception {
	}

	/**
	 * Opens a GET request that follows redirects, sends a Japanese-first Accept-Language and the
	 * device name as User-Agent, and uses MetadataDto.timeoutInterval, in milliseconds, for both
	 * the connect and read timeouts. The live connection is returned only when the status is
	 * exactly 200. Any other status, such as 204 or 304, or any exception sets err, and the
	 * finally block disconnects and nulls the connection. Callers therefore treat null as failure
	 * and must disconnect a non-null result themselves.
	 */
	private static HttpURLConnection getHttpURLConnection(String getURL) {
		HttpURLConnection urlconn = null;
		boolean err = false;
		int statusCode = 0;
		try {
			URL url = new URL(getURL);
			urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setInstanceFollowRedirects(true);
			urlconn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
			Util.log("Build.DEVICE = " + Build.DEVICE, LogType.DEBUG);
			urlconn.setRequestProperty("User-Agent", Build.DEVICE); // 現在のモバイルデバイスの開発元による工業用名称の取得
			urlconn.setConnectTimeout(MetadataDto.timeoutInterval);
			urlconn.setReadTimeout(MetadataDto.timeoutInterval);
			urlconn.setRequestMethod("GET");
			urlconn.connect();

			// httpステータスコードを格納。
			statusCode = urlconn.getResponseCode();
			Util.log("HttpStatusCode = " + statusCode);
			if (statusCode != HttpURLConnection.HTTP_OK) {
				// コネクションのステータスコードが正しくない場合の例外。
				throw new Util.NotCorrectHttpStatusException();
			}
		} catch (Util.NotCorrectHttpStatusException e) {
			// コネクションのステータスコードが正しくない場合の例外。
			Util.log("HTTPStatusが200以外の為(" + statusCode + ")、例外：" + e, LogType.ERROR);
			err = true;
		} catch (MalformedURLException e) {
			Util.log("getHttpURLConnection URLの例外:" + e, LogType.ERROR);
			err = true;
		} catch (IOException e) {
			Util.log("Exception:" + e, LogType.ERROR);
			err = true;
		} catch (Exception e) {
			// 想定外の例外。
			Util.log("getHttpURLConnection 想定外の例外:" + e, LogType.ERROR);
			err = true;
		} finally {
			// The connection is torn down here only on failure; on success it must stay open so
			// the caller can read its body.
			if (err && urlconn != null) {
				urlconn.disconnect();
				urlconn = null;
			}
		}
		return urlconn;
	}

	/**
	 * Downloads urlstr and writes its non-empty lines, each followed by a newline, to the
	 * app-private file cacheName, replacing its earlier content. The result is true only when the
	 * fetch succeeded, no NO_AD marker was met and both streams closed without error. The file is
	 * opened with MODE_PRIVATE before the body is read, so an exception while reading leaves it
	 * empty.
	 */
	static synchronized boolean saveCache(String urlstr, String cacheName, Activity activity) {
		Util.log("Save Cache : Start", LogType.DEBUG);
		Util.log("取得先:" + urlstr, LogType.DEBUG);
		boolean isError = false;
		BufferedWriter out = null;
		HttpURLConnection res = null;
		BufferedReader in = null;
		try {
			// バナー取得（通信）
			res = getHttpURLConnection(urlstr);
			// A null connection already means failure, and getHttpURLConnection has logged the
			// reason.
			if (res != null) {
				StringBuilder sb = new StringBuilder();
				// キャッシュファイルへの出力先を作成します。
				out = new BufferedWriter(new OutputStreamWriter(activity.openFileOutput(cacheName, Context.MODE_PRIVATE)));
				// HTMLを読み出します。
				in = new BufferedReader(new InputStreamReader(res.getInputStream()));
				String readLine = null;
				while ((readLine = in.readLine()) != null) {
					if (readLine.length() > 0) {
						// An empty-ad marker line ends reading at once and sets
						// FMCommonAd.noAdFlg. The lines read before it are still written to the
						// cache, but the result reports failure.
						if (readLine != null && readLine.startsWith("<!-- NO_AD -->")) {
							Util.log("空広告と判断しました。", LogType.INFO);
							isError = true;
							FMCommonAd.noAdFlg = true;
							break;
						}
						// 表示するデータを追加します。
						sb.append(readLine).append("\n");
					}
				}
				// Closing here and again in finally does no harm: BufferedReader.close does
				// nothing on a closed reader, and a second disconnect has no further effect.
				in.close();
				res.disconnect();
				// キャッシュファイルへ書き出します。
				out.write(sb.toString());
				out.flush();
				// ストリームを閉じます。
				out.close();
				sb.setLength(0);
				Util.log("キャッシュへ書き出し完了", LogType.DEBUG);
			} else {
				// 通信エラーによる異常終了。
				isError = true;
				Util.log("通信エラーによる異常終了です。", LogType.ERROR);
			}
		} catch (FileNotFoundException e) {
			Util.log("キャッシュへ書き出しでファイル未検出の例外：" + e, LogType.ERROR);
			isError = true;
		} catch (IOException e) {
			Util.log("キャッシュへ書き出しで例外：" + e, LogType.ERROR);
			isError = true;
		} catch (Exception e) {
			Util.log("キャッシュへ書き出しで想定外の例外：" + e, LogType.ERROR);
			isError = true;
		} finally {
			// Closes whatever was opened, whichever path was taken; a failing close also makes the
			// method return false.
			if (out != null) {
				try {
					// バッファを閉じます。
					out.close();
				} catch (Throwable e) {
					Util.log("out キャッシュファイルの異常終了です。" + e, LogType.ERROR);
					isError = true;
				}
				out = null;
			}
			if (res != null) {
				res.disconnect();
			}
			if (in != null) {
				try {
					// バッファを閉じます。
					in.close();
				} catch (Throwable e) {
					isError = true;
					Util.log("in キャッシュファイルの異常終了です。", LogType.ERROR);
				}
			}
		}
		Util.log("Save Cache : End", LogType.DEBUG);
		return !isError;
	}

	/**
	 * Reads the whole app-private file in one read sized by available() and decodes it with the
	 * platform default charset. A missing or unreadable file gives the empty string, never null.
	 */
	static String readFile(Activity activity, String fileName) {
		String readString = "";
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = activity.openFileInput(fileName);
			byte[] readBytes = new byte[fileInputStream.available()];
			fileInputStream.read(readBytes);
			readString = new String(readBytes);
		} catch (FileNotFoundException e) {
			Util.log("ファイルが見つかりません。:" + e, LogType.ERROR);
		} catch (IOException e) {
			Util.log("ファイルを開けません。:" + e, LogType.ERROR);
		} catch (Exception e) {
			Util.log("異常処理です。:" + e, LogType.ERROR);
		} finally {
			try {
				fileInputStream.close();
			} catch (Exception e) {
				Util.log("Exception:" + e, LogType.ERROR);
			}
		}
		return readString;
	}

	/**
	 * Replaces the content of the app-private file with str, encoded in the platform default
	 * charset. Returns true once the bytes are written and false on any exception, including the
	 * one a null str raises.
	 */
	static boolean writeFile(Activity activity, String filename, String str) {
		FileOutputStream fileOutputStream = null;
		boolean result = false;
		try {
			fileOutputStream = activity.openFileOutput(filename, Context.MODE_PRIVATE);
			fileOutputStream.write(str.getBytes());
			result = true;
		} catch (Exception e) {
			Util.log("Exception:" + e, LogType.ERROR);
		} finally {
			try {
				fileOutputStream.close();
			} catch (Exception e) {
				Util.log("Exception:" + e, LogType.ERROR);
			}
		}
		return result;
	}

	/**
	 * URLから取得したレスポンスを空行を除いて連結した文字列として返します。
	 * 取得した文字列をLogcatに出力します。
	 * 
	 * @param urlString 取得先URL
	 * @return 取得した文字列
	 */
	static synchronized String getHTTPRequest(String urlString) {

		// Unlike saveCache, no file is touched; the joined body is only returned.
		Util.log("GetQueryString:Start.", LogType.DEBUG);
		Util.log("取得先:" + urlString, LogType.DEBUG);
		String result = "";
		HttpURLConnection res = null;
		BufferedReader in = null;
		try {
			res = getHttpURLConnection(urlString);
			if (res != null) {
				StringBuilder sb = new StringBuilder();
				// 文字列を読み込むためのBuffer
				in = new BufferedReader(new InputStreamReader(res.getInputStream()));
				// 1行分の文字列を格納する変数
				String readStr = null;
				// 変数readStrにreadLineで読み込んだ文字列を格納
				while ((readStr = in.readLine()) != null) {
					// 空行以外を溜める
					if (readStr.length() > 0) {
						// Lines are joined with no separator, so a body of "a", an empty line and
						// "b" comes back as "ab", with every line break lost.
						sb.append(readStr);
					}
				}
				// 終わったら閉じる
				in.close();
				// result is set only after the whole body has been read, so an exception part way
				// through leaves it as "".
				result = sb.toString();
				res.disconnect();
				Util.log("結果の取得完了", LogType.DEBUG);
			} else {
				Util.log("通信エラーによる異常終了です。", LogType.ERROR);
			}
		} catch (Exception e) {
			Util.log("Exception:" + e, LogType.ERROR);
		} finally {
			if (res != null) {
				res.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (Throwable t) {
					Util.log("異常終了しました。", LogType.ERROR);
				}
			}
		}

		Util.log("取得した文字列 = " + result, LogType.DEBUG);
		return result;
	}

	// ArrayListの保存
	static boolean setArrayListToSharedPreferences(Activity activity, String key, ArrayList<String> arrayList) {
		// Stores the list as one JSON array string under key, so getArrayListFromSharedPreferences
		// can read it back in the same order. Returns false for a null argument or any exception.
		boolean check = false;
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return false;
		}
		if (key == null) {
			Util.log("keyがnullです。", LogType.ERROR);
			return false;
		}
		if (arrayList == null) {
			Util.log("arrayListがnullです。", LogType.ERROR);
			return false;
		}
		try {
			// リスト→ JSON文字列の変換
			JSONArray jsArray = new JSONArray(arrayList);
			SharedPreferences sharedprefarence =
					activity.getSharedPreferences(goodADSDK.SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedprefarence.edit();
			editor.putString(key, jsArray.toString()).commit();
			check = true;
		} catch (Exception e) {
			Util.log("Exception:" + e);
		}
		return check;
	}

	// ArrayListの取得
	static ArrayList<String> getArrayListFromSharedPreferences(Activity activity, String key) {
		// Returns an empty list for a null argument, a missing key, an empty stored string, or
		// text that does not parse as a JSON array. Each element comes back through getString, in
		// stored order.
		ArrayList<String> arryaList = new ArrayList<String>();
		if (activity == null) {
			Util.log("Activityがnullです。", LogType.ERROR);
			return arryaList;
		}
		if (key == null) {
			Util.log("keyがnullです。", LogType.ERROR);
			return arryaList;
		}

		try {
			SharedPreferences pref =
					activity.getSharedPreferences(goodADSDK.SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
			String jsStr = pref.getString(key, "");
			if (jsStr.length() == 0) {
				return arryaList;
			}
			// JSON文字列 → リストの変換
			JSONArray jsArray = new JSONArray(jsStr);
			for (int i = 0; i < jsArray.length(); i++) {
				arryaList.add(jsArray.getString(i));
			}
		} catch (Exception e) {
			Util.log("Exception:" + e, LogType.ERROR);
		}
		return arryaList;
	}

	/**
	 * Turns the list into a set-like map: each string becomes a key with a fresh placeholder
	 * Object, so callers test membership with containsKey. Duplicates collapse into one key, and
	 * null gives an empty map.
	 */
	static HashMap<String, Object> castHashMap(ArrayList<String> packages) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (packages == null) {
			return hashMap;
		}
		for (String string : packages) {
			hashMap.put(string, new Object());
		}
		return hashMap;
	}

	/**
	 * Copies the set into a new list in the set's iteration order; null gives an empty list.
	 */
	static ArrayList<String> castArrayList(Set<String> packages) {
		ArrayList<String> arrayList = new ArrayList<String>();
		if (packages == null) {
			return arrayList;
		}
		arrayList.addAll(packages);
		return arrayList;
	}

	/**
	 * Splits a comma-separated string into keys with placeholder values, as castHashMap does. No
	 * trimming happens: "a, b" gives keys "a" and " b", and "" gives a single empty key.
	 */
	static HashMap<String, Object> getHashMapFromAppPackageListString(String packageList) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (packageList == null) {
			return hashMap;
		}
		for (String string : packageList.split(",")) {
			hashMap.put(string, new Object());
		}
		return hashMap;
	}

	/**
	 * Returns seconds since the epoch for date, or for the current time when date is null, by
	 * dividing the milliseconds by 1000 and casting to int. Example: 1,500,000,000,123 ms gives
	 * 1,500,000,000.
	 */
	static int getUnixTime(Date date) {
		long unixTime = 0;
		if (date == null) {
			unixTime = System.currentTimeMillis();
		} else {
			unixTime = date.getTime();
		}
		return (int) (unixTime / 1000);
	}

	/**
	 * Unlike the other cast helpers, a wrong type gives Boolean.FALSE instead of null. A null
	 * input still returns null, so a caller that unboxes the result must check for null.
	 */
	static Boolean castBoolean(Object object) {
		Boolean check = null;
		try {
			check = (Boolean) object;
		} catch (Throwable e) {
			check = false;
		}
		return check;
	}

	/**
	 * Reads a flag that defaults to false for a missing key or a null argument.
	 */
	static boolean getBooleanFromSharedPreferences(Activity activity, String key) {
		boolean bool = false;
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return bool;
		}
		if (key == null) {
			Util.log("keyがnullです。", LogType.ERROR);
			return bool;
		}
		SharedPreferences pref =
				activity.getSharedPreferences(goodADSDK.SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		bool = pref.getBoolean(key, false);
		return bool;
	}

	/**
	 * Writes with commit, which is synchronous, so the value is on disk before the method returns.
	 * A null argument is logged and ignored.
	 */
	static void setBooleanToSharedPreferences(Activity activity, String key, boolean bool) {
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}
		if (key == null) {
			Util.log("keyがnullです。", LogType.ERROR);
			return;
		}
		SharedPreferences sharedPreferences =
				activity.getSharedPreferences(goodADSDK.SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, bool).commit();
	}

	/**
	 * Returns "" for a missing key or a null argument, never null.
	 */
	static String getStringFromSharedPreferences(Activity activity, String key) {
		String string = "";
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return string;
		}
		if (key == null) {
			Util.log("keyがnullです。", LogType.ERROR);
			return string;
		}
		SharedPreferences pref =
				activity.getSharedPreferences(goodADSDK.SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		string = pref.getString(key, "");
		return string;
	}

	static void setStringToSharedPreferences(Activity activity, String key, String string) {
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}
		if (key == null) {
			Util.log("keyがnullです。", LogType.ERROR);
			return;
		}
		if (string == null) {
			Util.log("stringがnullです。", LogType.ERROR);
			return;
		}
		SharedPreferences sharedprefarence =
				activity.getSharedPreferences(goodADSDK.SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedprefarence.edit();
		editor.putString(key, string).commit();
	}

	/**
	 * Defaults to 0 for a missing key or a null activity.
	 */
	static int getIntFromSharedPreferences(Activity activity, String key) {
		int value = 0;
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return value;
		}
		SharedPreferences pref =
				activity.getSharedPreferences(goodADSDK.SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		value = pref.getInt(key, 0);
		return value;
	}

	/**
	 * Writes synchronously with commit, like the other setters; a null argument is logged and
	 * ignored.
	 */
	static void setIntToSharedPreferences(Activity activity, String key, int value) {
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}
		if (key == null) {
			Util.log("keyがnullです。", LogType.ERROR);
			return;
		}
		SharedPreferences sharedprefarence =
				activity.getSharedPreferences(goodADSDK.SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedprefarence.edit();
		editor.putInt(key, value).commit();
	}

	/**
	 * Removes every key in the shared file, including lists, flags, strings and ints written by
	 * the setters above.
	 */
	static void resetSharedPreference(Activity activity) {
		if (activity == null) {
			Util.log("activityがnullです。", LogType.ERROR);
			return;
		}
		SharedPreferences pref =
				activity.getSharedPreferences(goodADSDK.SHARED_PREFERENCES_KEY, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear().commit();
		Util.log("SharedPreferenceを初期化しました。", LogType.DEBUG);
	}

	/**
	 * Builds the local date as year-month-day without zero padding. Calendar.MONTH counts from 0,
	 * hence the +1: month index 2 and day 5 in year Y give "Y-3-5".
	 */
	static String getTodayString() {
		Calendar cal = Calendar.getInstance();
		String str = "";
		str += cal.get(Calendar.YEAR) + "-";
		str += (cal.get(Calendar.MONTH) + 1) + "-";
		str += cal.get(Calendar.DAY_OF_MONTH);
		return str;
	}

	/**
	 * Returns the SHA-256 digest of str's default-charset bytes as 64 lowercase hex characters,
	 * two for each of the 32 digest bytes. Each byte is masked with 0xFF to drop the sign, then
	 * padded to two digits, so 0x0A becomes "0a" and -1 becomes "ff".
	 */
	static String encryptStr(String str) {
		//ハッシュを生成したい元の文字列
		String srcStr = str;
		//指定したアルゴリズムのMessageDigestインスタンスを生成
		MessageDigest md = null;

		StringBuffer buffer = new StringBuffer();

		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("指定された暗号化アルゴリズムがありません");
		}

		//byte配列にする
		md.update(srcStr.getBytes());

		//ハッシュを生成
		byte[] valueArray = md.digest();
		for (int i = 0; i < valueArray.length; i++) {
			String tmpStr = Integer.toHexString(valueArray[i] & 0xFF);
			if (tmpStr.length() == 1) {
				buffer.append('0').append(tmpStr);
			} else {
				buffer.append(tmpStr);
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the Activity behind a View's Context, or null for a null view or for a Context that
	 * is not itself an Activity.
	 */
	static Activity getActivity(View view) {
		if (view == null) {
			return null;
		}
		Context context = view.getContext();
		return Util.castActivity(context);
	}

	/**
	 * Reads the app's own versionName from its package info, and returns "" when the package
	 * lookup fails.
	 */
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		String versionName = "";

		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Util.log("バージョン情報関連の例外:" + e, LogType.ERROR);
		}

		return versionName;
	}

}
