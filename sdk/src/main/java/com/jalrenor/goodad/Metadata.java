/*
 * Gathers SDK settings and device identifiers into the static fields of MetadataDto, which later
 * requests read. setupMetadata fills each missing piece in turn: settings from the bundled
 * properties asset, then the advertising ID, then a UUID kept in shared preferences with a file in
 * the public Downloads directory as backup, then a stored server ID, then today's show count, and
 * finally settings from the middle server. Server settings are first downloaded into a cache file
 * and then parsed back into MetadataDto, so a fetch must always be followed by
 * readSettingFromLocalFile. setupMetadata and loadSettings are static synchronized, so both lock
 * Metadata.class, and the background reload task waits on that lock.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Holds only static members plus a non-static inner AsyncTask, so an instance is created only to
 * build that task.
 */
class Metadata {
    /**
     * 広告サーバーID取得キー:
     */
    static final String DFP_UUID_KEY = "dfpUuid";

    /**
     * UUID保存キー
     */
    private static final String UUID_KEY = "uuid";

    /**
     * 表示回数保存キー
     */
    private static final String SHOW_COUNT_KEY = "showCount";

    /**
     * 表示回数の最終更新日
     */
    private static final String SHOW_COUNT_LAST_UPDATED_DAY_KEY = "showCountLastUpdatedDay";

    /*
     * 設定情報キー
     */
    private static final String SETTING_LAST_UPDATED_TIME_KEY = "settingLastUpdatedTime";


    /**
     * 外部ストレージ上のファイル名(UUID)
     */
    private static String ExternalFileName = "/.goodAD";

    /**
     * 広告表示機能が利用可能状態かどうかの確認
     *
     * @param activity 渡されたアクティビティ
     * @return true: 利用可能
     * false: 利用不可能
     */
    synchronized static boolean setupMetadata(final Activity activity) {
        // Each loader runs only while its MetadataDto field is still null, so later calls skip
        // work that already succeeded. The show count is re-read on every call, so a change of
        // date resets it.
        Util.log("メタファイル読み込み:Start.");
        boolean check = true;

        // ローカルから設定読み込み
        if (MetadataDto.sak == null) {
            Util.log("設定ファイルを読み込みます。", LogType.INFO);
            // A failed asset read stops setup at once, before any identifier or server work is
            // done.
            check = loadLocalSettings(activity);

            if (!check) {
                return false;
            }
        }

        // AdvertisingIdの取得
        if (MetadataDto.androidAdvertisingId == null) {
            Util.log("AdvertisingIdを読み込みます。", LogType.INFO);
            // The boolean result is not checked here. On failure, or with limited ad tracking,
            // androidAdvertisingId stays null and is tried again on the next setup.
            loadAndroidAdvertisingId(activity);
        }

        // KEYファイルを読み込む
        if (MetadataDto.uuid == null) {
            Util.log("保存データを読み込みます。", LogType.INFO);
            getUuid(activity);
        }

        // KEYファイルを読み込む
        if (MetadataDto.dfpUuid == null) {
            Util.log("dfpUuidを読み込みます。", LogType.INFO);
            getDfpUuid(activity);
        }

        // 表示回数読み込み
        MetadataDto.showCount = getShowCount(activity);

        // 中間サーバーから設定値読み込み
        if (!MetadataDto.available || !MetadataDto.enabled) {
            Util.log("中間サーバー設定を読み込みます。", LogType.INFO);
            // When available and enabled are both already true, this is skipped and check keeps
            // its earlier true value. loadSettings runs while this method already holds the class
            // lock, which it may take again.
            check = loadSettings(activity, false);
        }

        if (!check) {
            return false;
        }

        Util.log("メタファイル読み込み:End.", LogType.DEBUG);
        // Set only after every step above has passed. Together with enabled, it decides whether
        // later setups contact the server again.
        MetadataDto.available = true;
        return true;
    }

    /***
     * 広告サーバーIDを取得
     *
     * @param activity 渡されたアクティビティ
     */
    static void getDfpUuid(Activity activity) {
        if (activity == null) {
            return;
        }
        // A missing or empty stored value leaves dfpUuid as it was, so a null on first run is
        // retried on the next setup.
        String dfpUuid = Util.getStringFromSharedPreferences(activity, DFP_UUID_KEY);
        Util.log("保存されていたdfpUuid = " + dfpUuid, LogType.DEBUG);
        if (dfpUuid != null && dfpUuid.length() > 0) {
            MetadataDto.dfpUuid = dfpUuid;
        }
    }

    /**
     * ローカルから設定値読み込み
     *
     * @param activity 渡されたアクティビティ
     * @return true: 読み込みに成功
     */
    static boolean loadLocalSettings(final Activity activity) {
        final HashMap<String, String> metadataHashMap = new HashMap<String, String>();
        // activity must not be null, because this dereference sits outside the try and its
        // exception is not caught below.
        final AssetManager assetManager = activity.getResources().getAssets();
        BufferedReader br = null;
        InputStream is = null;
        try {
            try {
                is = assetManager.open("goodADSDK.properties");
                br = new BufferedReader(new InputStreamReader(is));
                String str = null;
                while ((str = br.readLine()) != null) {
                    // 最初の"="で分け、"="を含まない行(空行など)は格納しない。
                    final String[] arrStr = str.split("=", 2);
                    if (arrStr.length > 1) {
                        // Values are not trimmed, and a later line with the same key overwrites an
                        // earlier one. For example, "k=a=b" stores key "k" with value "a=b".
                        metadataHashMap.put(arrStr[0], arrStr[1]);
                    }
                    Util.log(str);
                }
            } finally {
                // Closing the BufferedReader also closes the reader and asset stream beneath it.
                // If open fails, br is still null and nothing is closed. Any exception, including
                // one from close, returns false and leaves MetadataDto untouched.
                if (br != null) {
                    br.close();
                }
            }
        } catch (final Exception e) {
            Util.log("設定データの読み込みで異常処理です。：" + e, LogType.ERROR);
            return false;
        }


        // Server settings later go through the same setter, so both sources write into the same
        // MetadataDto fields.
        MetadataDto.setMetadata(metadataHashMap);

        return true;
    }

    /**
     * AndroidAdvertisingIdを読み込む
     *
     * @param activity 渡されたアクティビティ
     * @return true: 読み込みに成功
     */
    static boolean loadAndroidAdvertisingId(Activity activity) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // Any failure of the lookup lands in one of the catch blocks. It returns false and
            // leaves isLAT and androidAdvertisingId as they were.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getBaseContext());
            Util.log("androidAdvertisingId:" + MetadataDto.androidAdvertisingId, LogType.DEBUG);

            // トラッキング制限
            MetadataDto.isLAT = adInfo.isLimitAdTrackingEnabled();
            Util.log("isLimitAdTrackingEnabled:" + Boolean.toString(MetadataDto.isLAT), LogType.DEBUG);

            if (!MetadataDto.isLAT) {
                // Only the encrypted form of the ID is kept, and only when ad tracking is not
                // limited.
                MetadataDto.androidAdvertisingId = Util.encryptStr(adInfo.getId());
            } else {
                Util.log("トラッキング制限のため、AdvertisingIdの取得を中断しました。", LogType.INFO);
            }
        } catch (GooglePlayServicesRepairableException e) {
            Util.log("GooglePlayServicesRepairableException:" + e, LogType.ERROR);
            return false;
        } catch (IllegalStateException e) {
            Util.log("IllegalStateException:" + e, LogType.ERROR);
            return false;
        } catch (IOException e) {
            Util.log("IOException:" + e, LogType.ERROR);
            return false;
        } catch (GooglePlayServicesNotAvailableException e) {
            Util.log("GooglePlayServicesNotAvailableException:" + e, LogType.ERROR);
            return false;
        } catch (Exception e) {
            Util.log("Exception:" + e, LogType.ERROR);
            return false;
        }

        return true;
    }

    /**
     * UUIDを読み込む
     *
     * @param activity 渡されたアクティビティ
     */
    static void getUuid(Activity activity) {
        // Preferences are checked first. If nothing is found, the external file or a new random ID
        // is used and written back, so later calls skip external storage.
        String uuid = Util.getStringFromSharedPreferences(activity, UUID_KEY);
        if (uuid == null || uuid.length() == 0) {
            uuid = getUuidFromExternalStorage(activity);
            // アプリ内のSharedPreferencesに保存
            Util.setStringToSharedPreferences(activity, UUID_KEY, uuid);
        }
        MetadataDto.uuid = uuid;
        Util.log("UUID = " + MetadataDto.uuid, LogType.DEBUG);
    }

    /**
     * UUIDを指定の外部ストレージから読み込む
     *
     * @param activity 渡されたアクティビティ
     * @return UUIDを返す
     */
    private static String getUuidFromExternalStorage(Activity activity) {
        String uuid         = null;
        // A new random ID is made and encrypted on every call. It becomes the file content when no
        // file exists, and the fallback when storage is not mounted or the read fails.
        String alterUuid    = UUID.randomUUID().toString();

        // 暗号化
        alterUuid = Util.encryptStr(alterUuid);

        File file;
        String filePath = null;

        String ext = Environment.getExternalStorageState();

        File dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        // The path is the public Downloads directory plus the file name. It is built before the
        // mount state is checked.
        filePath = dir.getAbsolutePath() + ExternalFileName;

        // 状態を取得
        if (ext.equals(Environment.MEDIA_MOUNTED)) {
            // マウントされている場合はファイルを取得

            file = new File(filePath);

            if (file != null && file.exists()) {
                // ファイルがある場合はファイルの情報を読み込む

                // 1度読込済みの場合はそれを使用する
                Util.log("uuidが外部ストレージに存在するため採用", LogType.INFO);

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);

                    // ファイル全体を読み込む
                    byte[] readBytes = new byte[fis.available()];
                    // The whole file content becomes the uuid, with no trimming. An empty file
                    // gives "", not null, so the fallback below does not apply; getUuid then
                    // stores "" and tries again on its next call because the length is 0.
                    fis.read(readBytes);
                    uuid = new String(readBytes);
                } catch (Exception e) {
                    // After a read error, uuid stays null and the fallback below uses alterUuid,
                    // which is not written to the file.
                    Util.log("アクセス権限のため、ID読み込み処理を中断しました。",
                            LogType.ERROR);
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        Util.log("IDの保存領域の読み込み確保に失敗しました。:" + e, LogType.ERROR);
                    }
                }
            } else {
                // ファイルがない場合はファイルに保存

                Util.log("uuidが外部ストレージに存在しないため作成", LogType.INFO);

                // The new ID is returned even if the write below fails.
                uuid                    = alterUuid;
                FileOutputStream fos    = null;

                try {
                    fos = new FileOutputStream(file);

                    // 書き込み処理
                    fos.write(uuid.getBytes());
                } catch (Exception e) {
                    Util.log("アクセス権限のため、ID保存処理を中断しました。",
                            LogType.ERROR);
                } finally {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        Util.log("IDの保存領域の書き込み確保に失敗しました。:" + e, LogType.ERROR);
                    }
                }
            }
        }

        // uuidがnullの場合はランダム値 or 取得に失敗した内部Uuidを使用
        if (uuid == null) {
            // Covers storage that is not mounted and a failed file read.
            uuid = alterUuid;
        }

        return uuid;
    }

    /**
     * ID発行用文字列取得
     *
     * @param activity 広告表示を行うActivity
     * @return ID発行用文字列
     */
    static String getKeyQueryString(final Activity activity) {
        // Every parameter starts with "&", so the result is meant to follow a query that has
        // already begun, as in getSettingsUrl. A null MetadataDto field is added as the text
        // "null". Only the version and Build values go through Uri.encode; for example, a model
        // "Model X" becomes "Model%20X".
        if (activity == null) {
            Util.log("activityがnullです。", LogType.ERROR);
            return null;
        }

        String retStr = "";

        // 広告サーバーKEY
        retStr += "&sak=" + MetadataDto.sak;

        // 端末UUIDキー
        retStr += "&uuid=" + MetadataDto.uuid;

        // 広告ID
        // LAT有効時にけAndroidAdvertisingIDが送信されないようにする
        retStr += "&advid=" + MetadataDto.androidAdvertisingId;

        // 広告サーバーUUID
        retStr += "&dfpUuid=" + MetadataDto.dfpUuid;

        // サービスID
        retStr += "&mci=" + MetadataDto.mci;

        // 広告枠ID
        retStr += "&mfi=" + MetadataDto.mfi;

        // アプリケーションバージョン
        retStr += "&appver=" + Uri.encode(Util.getVersionName(activity));

        // OSバージョン
        retStr += "&osver=" + Uri.encode(Integer.toString(android.os.Build.VERSION.SDK_INT));

        // デバイス情報
        // 基本ボード情報
        Util.log("Build.DEVICE = " + Build.DEVICE, LogType.DEBUG);
        retStr += "&device=" + Uri.encode(Build.DEVICE);
        // ハードウエア情報
        Util.log("Build.HARDWARE = " + Build.HARDWARE, LogType.DEBUG);
        retStr += "&hardware=" + Uri.encode(Build.HARDWARE);
        // 機種情報
        Util.log("Build.MODEL = " + Build.MODEL, LogType.DEBUG);
        retStr += "&model=" + Uri.encode(Build.MODEL);
        // プロダクト名
        Util.log("Build.PRODUCT = " + Build.PRODUCT, LogType.DEBUG);
        retStr += "&product=" + Uri.encode(Build.PRODUCT);

        return retStr;
    }

    /**
     * 中間サーバーから設定値読み込み
     *
     * @param activity 広告表示を行うActivity
     * @param forced   true:強制上書き
     * @return true:取得に成功
     */
    synchronized static boolean loadSettings(Activity activity, boolean forced) {
        // There are three cases: no cache file or forced means a fetch then a parse; a cache file
        // that parses as enabled means success with no network; a cache file that parses as not
        // enabled means one extra fetch and a re-parse. fetched allows at most one fetch per call,
        // so a freshly fetched disabled setting is not requested again. The result reflects only
        // the last fetch; if a refetch fails, the older cache stays loaded but false is returned.
        boolean check = false;
        // 今回中間サーバーから取得したか
        boolean fetched = false;
        File file = activity.getFileStreamPath(goodADSDK.CACHE_FILE_NAME_META);

        if (file != null && !file.exists()) {
            // ファイルが存在しない場合は新規に中間サーバーから取得
            Util.log("中間サーバーから設定データを読み込みます。", LogType.INFO);
            check = getSettingsFromMiddleServer(activity);
            fetched = true;
        } else if (forced) {
            // 強制上書きの場合は中間サーバーから取得
            Util.log("中間サーバーから設定データを読み直します。", LogType.INFO);
            check = getSettingsFromMiddleServer(activity);
            fetched = true;
        }

        // ファイル読み込み
        readSettingFromLocalFile(activity);

        // 表示可能状態でなく、今回まだ取得していない場合は中間サーバーから取得して読み直す
        if (!MetadataDto.enabled && !fetched) {
            check = getSettingsFromMiddleServer(activity);
            if (check) {
                // Re-parses only after a successful download, so on failure the values from the
                // older cache stay in MetadataDto.
                readSettingFromLocalFile(activity);
            }
        } else if (!fetched) {
            check = true;
        }

        if (!check) {
            Util.log("中間サーバーから設定データの取得に失敗しました。", LogType.WARN);
            return false;
        }

        return true;
    }

    /**
     * 設定情報取得URL取得
     *
     * @param activity 広告表示を行うActivity
     * @return 設定情報取得URL
     */
    static String getSettingsUrl(final Activity activity) {
        if (activity == null) {
            Util.log("activityがnullです", LogType.ERROR);
            return null;
        }

        String retUrl = "";
        // The base URL depends on MetadataDto.env, and the key parameters are appended after
        // "?os=android".
        retUrl += getMiddleServerBaseUrl() + "/iav1/settings?os=android";
        retUrl += getKeyQueryString(activity);

        return retUrl;
    }

    /**
     * 中間サーバーから設定情報取得
     *
     * @param activity 広告表示を行うActivity
     * @return true:取得に成功
     */
    static boolean getSettingsFromMiddleServer(Activity activity) {
        if (activity == null) {
            Util.log("activityがnullです。", LogType.ERROR);
            return false;
        }

        // 現在時刻を取得
        int nowTime = Util.getUnixTime(new Date());

        // 中間サーバーから取得してキャッシュに保存
        boolean check = Util.saveCache(getSettingsUrl(activity), goodADSDK.CACHE_FILE_NAME_META, activity);


        if (check) {
            Util.log("中間サーバーから設定データの取得に成功しました。", LogType.INFO);
            // 設定情報最終更新時刻保存
            Util.setIntToSharedPreferences(activity, SETTING_LAST_UPDATED_TIME_KEY, nowTime);
        } else {
            Util.log("設定データの保存に失敗しました。", LogType.ERROR);
            return false;
        }

        Util.log("設定データの保存:Success.", LogType.DEBUG);

        // cvpを読み込み
        Util.log("cvpを読み込みます。", LogType.INFO);
        // A failure here is only logged. The fetch still counts as successful.
        check = Conversion.loadConversionTargetHashMap(activity);
        if (!check) {
            Util.log("cvpの読み込みに失敗しました", LogType.ERROR);
        }

        // 初回CVチェック
        if (!Interstitial.firstCvCheckedFlg) {
            // アプリ初回の場合のみ実行
            Util.log("cvpのチェックを実行します。", LogType.INFO);
            // Interstitial.firstCvCheckedFlg is static, so this check runs after the first
            // successful fetch and not again while the flag stays set.
            Conversion.checkConversion(activity, false);
            Interstitial.firstCvCheckedFlg = true;
        }

        return true;
    }

    /**
     * ファイルから設定値読み込み
     *
     * @param activity 広告表示を行うActivity
     */
    static void readSettingFromLocalFile(Activity activity) {
        // Line breaks are removed entirely and the text is treated as one comma-separated string.
        // For example, "a=1,\r\nb=2" becomes "a=1,b=2" before Util.getQueryHashMap splits it on
        // ",".
        HashMap<String, String> metadataHashMap = new HashMap<String, String>();
        String strBuf = null;

        Util.log("設定保存ファイルの読み込み:Start.", LogType.DEBUG);

        // ストレージの読み込み
        strBuf = Util.readFile(activity, goodADSDK.CACHE_FILE_NAME_META);
        Util.log("キャッシュファイルの内容:" + strBuf, LogType.DEBUG);

        // 改行を削除
        strBuf = strBuf.replaceAll("\r\n", "\n");
        strBuf = strBuf.replaceAll("\n", "");

        // 情報を抽出
        metadataHashMap = Util.getQueryHashMap(strBuf, ",");
        MetadataDto.setMetadata(metadataHashMap);

        Util.log("設定保存ファイルの読み込み:End.", LogType.DEBUG);
    }

    /**
     * 広告サーバーIDを設定
     *
     * @param activity 渡されたアクティビティ
     * @param idStr    設定するID
     */
    static void setDfpUuid(Activity activity, String idStr) {
        // Memory and preferences are updated together, and only for a non-empty ID. A null or
        // empty ID is logged and ignored, so the previous value stays.
        if (activity == null) {
            Util.log("activityがnullです", LogType.ERROR);
        } else if (idStr == null || idStr.length() == 0) {
            Util.log("広告サーバーIDが取得できませんでした。", LogType.WARN);
        } else {
            MetadataDto.dfpUuid = idStr;
            Util.setStringToSharedPreferences(activity, DFP_UUID_KEY, idStr);
        }
    }

    /**
     * 表示回数の加算
     *
     * @param activity 渡されたアクティビティ
     */
    static void addShowCount(Activity activity) {
        if (activity == null) {
            Util.log("activityがnullです", LogType.ERROR);
            return;
        }

        // Reading through getShowCount first applies the daily reset before the increment. For
        // example, 5 stored with yesterday's date gives 0, then 1 is saved. Only the count is
        // written here; the date is written by getShowCount.
        MetadataDto.showCount = getShowCount(activity);
        MetadataDto.showCount++;

        Util.log("本日の広告表示回数:" + MetadataDto.showCount, LogType.INFO);

        Util.setIntToSharedPreferences(activity, SHOW_COUNT_KEY, MetadataDto.showCount);
    }

    /**
     * 表示回数の取得
     *
     * @param activity 渡されたアクティビティ
     * @return 表示回数
     */
    static int getShowCount(Activity activity) {
        if (activity == null) {
            Util.log("activityがnullです", LogType.ERROR);
            return 0;
        }

        // 保存済みの表示回数を取得
        final int savedShowCount = Util.getIntFromSharedPreferences(activity, SHOW_COUNT_KEY);
        // 保存済みの表示回数の最終更新日取得
        final String lastUpdatedDayStr = Util.getStringFromSharedPreferences(activity, SHOW_COUNT_LAST_UPDATED_DAY_KEY);
        // 本日の日付取得
        final String todayStr = Util.getTodayString();
        // On first use no date is stored, so lastUpdatedDayStr is null, equals returns false, and
        // the count is reset to 0 along with today's date.
        if (!todayStr.equals(lastUpdatedDayStr)) {
            // 表示回数の最終更新日が本日ではない場合
            // 表示回数を初期化
            Util.log("日の表示回数をリセットしました。", LogType.INFO);

            Util.setIntToSharedPreferences(activity, SHOW_COUNT_KEY, 0);
            Util.setStringToSharedPreferences(activity, SHOW_COUNT_LAST_UPDATED_DAY_KEY, todayStr);
            return 0;
        } else {
            return savedShowCount;
        }
    }

    /**
     * 設定データをリロード
     *
     * @param activity 渡されたアクティビティ
     * @param access   未使用
     */
    static void reloadMiddleServerSettings(final Activity activity, boolean access) {
        if (activity == null) {
            Util.log("activityがnullです。", LogType.ERROR);
            return;
        }

        // The inner task is not static, so it needs an enclosing Metadata instance. execute only
        // schedules the work, so the log line after it usually runs before the reload has
        // finished.
        new Metadata().new MiddleServerSettingsAsyncTaskProcess().execute(activity);
        Util.log("設定データをリロードします。", LogType.INFO);
    }

    /**
     * 保存されたUUIDを削除
     *
     * @param activity 渡されたアクティビティ
     */
    static void deleteUuidFromExternalStorage(Activity activity) {
        File file;
        String filePath = null;
        String ext = Environment.getExternalStorageState();

        File dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        // Uses the same path as getUuidFromExternalStorage. It removes only the file; the UUID in
        // preferences and in MetadataDto stays in use.
        filePath = dir.getAbsolutePath() + ExternalFileName;


        if (ext.equals(Environment.MEDIA_MOUNTED)) {
            // マウントされている場合はファイルを削除


            file = new File(filePath);
            if (file != null && file.exists()) {
                // ファイルがある場合はファイルを削除
                file.delete();
            }
        }
    }

    /**
     * 中間サーバーへのベースURL取得
     *
     * @return 中間サーバーへのベースURL
     */
    static String getMiddleServerBaseUrl() {
        // equals is called on the literal, so a null or unknown env falls through to the last
        // branch.
        String retStr = null;
        if ("TEST".equals(MetadataDto.env)) {
            retStr = "http://ad.middle-server.example/test";
        } else if ("ER".equals(MetadataDto.env)) {
            retStr = "http://ad.dev.middle-server.example/ad-middle-server";
        } else if ("ER_TEST".equals(MetadataDto.env)) {
            retStr = "http://ad.dev.middle-server.example/ad-middle-server/test";
        } else if ("DEV".equals(MetadataDto.env)) {
            retStr = "http://192.168.11.119:8080/ad-middle-server";
        } else if ("DEV_TEST".equals(MetadataDto.env)) {
            retStr = "http://192.168.11.119:8080/ad-middle-server/test";
        } else {
            retStr = "http://ad.middle-server.example";
        }
        return retStr;
    }

    /**
     * 中間サーバーから設定情報取得の非同期処理クラス
     */
    private class MiddleServerSettingsAsyncTaskProcess extends AsyncTask<Activity, Integer, Activity> {
        @Override
        protected Activity doInBackground(Activity... param) {
            // Runs on the AsyncTask worker thread. It always refetches because forced is true, and
            // it waits for the class lock if setup is running. The boolean result is not used, and
            // the returned activity is not handled further in this class.
            Activity activity = param[0];

            if (activity == null) {
                Util.log("activityがnullのため、中間サーバー設定読み込み処理を中断しました。", LogType.ERROR);
                return null;
            }

            loadSettings(activity, true);
            return activity;
        }

    }
}
