/*
 * Receives the activity; ShowTest sees it called after a failed fetch.
 */
package com.jalrenor.goodad;

import android.app.Activity;

/**
 * 広告の処理終了後に実行されるコールバック
 */
public interface SimpleCallBack {
    void execute(Activity activity);
}
