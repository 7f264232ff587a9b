/*
 * Keeps the ad display settings as static fields that the package reads directly, with Japanese
 * notes on the meaning of some of them. setMetadata copies values from a map of strings into those
 * fields, so a key left out keeps its earlier value or the default. Numbers are parsed with
 * Integer.parseInt and flags with Boolean.parseBoolean. A parse failure stops the copy at that
 * key: keys handled before it stay applied and keys after it are not.
 */
package com.jalrenor.goodad;

import java.util.HashMap;

class MetadataDto {
    // 有効か無効か
    static boolean available = false;
    // インタースティシャル広告を表示可能かどうか
    static boolean success = false;
    static boolean enabled = false;
    static int mci = 0;
    static int mfi = 0;

    static boolean isF = false;
    static boolean movieF = false;
    static boolean alertF = false;
    static int maxCount = 0;

    // 表示時間帯
    static int fromHHMM1 = 0;
    static int toHHMM1 = 0;
    static int fromHHMM2 = 0;
    static int toHHMM2 = 0;

    // 曜日有効フラグ
    static boolean mondayF = false;
    static boolean tuesdayF = false;
    static boolean wednesdayF = false;
    static boolean thursdayF = false;
    static boolean fridayF = false;
    static boolean saturdayF = false;
    static boolean sundayF = false;
    // 表示頻度(X回に一回広告表示するか)
    static int freq = 0;
    // 最低発火回数(X回起動分だけは広告表示しない)
    static int minExecCount = 0;
    // サークルアクセスキー
    static String sak = null;
    // 表示を一時停止するアプリバージョン
    static String pauseAppVer = null;
    // 環境値
    static String env = "REAL";
    // 待ち受け時間(ミリ秒)
    static int timeoutInterval = 5000;
    // 回転制御(AUTO:自動)
    static String rotation = "AUTO";

    // 起動回数
    static int execCount = 0;
    // UUID
    static String uuid = null;
    // Android Advertising Id
    static String androidAdvertisingId = null;
    // 広告追跡制限の有効無効
    static boolean isLAT = false;
    // DFP用ユニーク識別子
    static String dfpUuid = null;
    // サイクル内広告表示回数
    static int showCount = 0;

    static HashMap<String, Object> cvHashMap = new HashMap<String, Object>();
    static HashMap<String, Object> nonCvHashMap = new HashMap<String, Object>();

    /**
     * Returns true both after a full copy and after a caught exception, so the result does not
     * tell the caller whether every key was applied. A null map makes the first get throw, which
     * is caught with nothing changed.
     */
    static boolean setMetadata(HashMap<String, String> hashmap) {
        try {
            // Each key is tested for null before use, so a missing key leaves the field alone
            // instead of resetting it.
            if (hashmap.get("success") != null) {
                // Boolean.parseBoolean never throws. It gives true only for "true" in any letter
                // case, so "1" or "yes" both set false.
                success = Boolean.parseBoolean(hashmap.get("success"));
            }
            if (hashmap.get("enabled") != null) {
                enabled = Boolean.parseBoolean(hashmap.get("enabled"));
            }
            if (hashmap.get("mondayF") != null) {
                mondayF = Boolean.parseBoolean(hashmap.get("mondayF"));
            }
            if (hashmap.get("tuesdayF") != null) {
                tuesdayF = Boolean.parseBoolean(hashmap.get("tuesdayF"));
            }
            if (hashmap.get("wednesdayF") != null) {
                wednesdayF = Boolean.parseBoolean(hashmap.get("wednesdayF"));
            }
            if (hashmap.get("thursdayF") != null) {
                thursdayF = Boolean.parseBoolean(hashmap.get("thursdayF"));
            }
            if (hashmap.get("fridayF") != null) {
                fridayF = Boolean.parseBoolean(hashmap.get("fridayF"));
            }
            if (hashmap.get("saturdayF") != null) {
                saturdayF = Boolean.parseBoolean(hashmap.get("saturdayF"));
            }
            if (hashmap.get("sundayF") != null) {
                sundayF = Boolean.parseBoolean(hashmap.get("sundayF"));
            }
            if (hashmap.get("env") != null) {
                env = hashmap.get("env");
            }
            if (hashmap.get("mci") != null) {
                // Integer.parseInt throws NumberFormatException on text such as "abc" or "" and on
                // values outside the int range. Control then jumps to the catch, and every key
                // after this one in the sequence is left unapplied.
                mci = Integer.parseInt(hashmap.get("mci"));
            }
            if (hashmap.get("mfi") != null) {
                mfi = Integer.parseInt(hashmap.get("mfi"));
            }
            if (hashmap.get("isF") != null) {
                isF = Boolean.parseBoolean(hashmap.get("isF"));
            }
            if (hashmap.get("movieF") != null) {
                movieF = Boolean.parseBoolean(hashmap.get("movieF"));
            }
            if (hashmap.get("alertF") != null) {
                alertF = Boolean.parseBoolean(hashmap.get("alertF"));
            }
            if (hashmap.get("maxCount") != null) {
                maxCount = Integer.parseInt(hashmap.get("maxCount"));
            }
            if (hashmap.get("fromHHMM1") != null) {
                fromHHMM1 = Integer.parseInt(hashmap.get("fromHHMM1"));
            }
            if (hashmap.get("toHHMM1") != null) {
                toHHMM1 = Integer.parseInt(hashmap.get("toHHMM1"));
            }
            if (hashmap.get("fromHHMM2") != null) {
                fromHHMM2 = Integer.parseInt(hashmap.get("fromHHMM2"));
            }
            if (hashmap.get("toHHMM2") != null) {
                toHHMM2 = Integer.parseInt(hashmap.get("toHHMM2"));
            }
            if (hashmap.get("freq") != null) {
                freq = Integer.parseInt(hashmap.get("freq"));
            }
            if (hashmap.get("minExecCount") != null) {
                minExecCount = Integer.parseInt(hashmap.get("minExecCount"));
            }
            if (hashmap.get("sak") != null) {
                sak = hashmap.get("sak");
            }
            if (hashmap.get("pauseAppVer") != null) {
                pauseAppVer = hashmap.get("pauseAppVer");
            }
            if (hashmap.get("timeoutInterval") != null) {
                // A value of zero or less is ignored. For example, "0" or "-1" keeps the current
                // timeout, which is 5000 if it was never set. ProgressDialog uses this value as
                // its auto-hide delay.
                int timeoutIntervalValue = Integer.parseInt(hashmap.get("timeoutInterval"));
                if(timeoutIntervalValue > 0) {
                    timeoutInterval = timeoutIntervalValue;
                }
            }
            if (hashmap.get("rotation") != null) {
                rotation = hashmap.get("rotation");
            }
        } catch (Exception e) {
            // Logs the exception and ends the copy early. Fields set before the failing key keep
            // their new values.
            Util.log("Exception:" + e);
            return true;
        }
        return true;
    }
}
