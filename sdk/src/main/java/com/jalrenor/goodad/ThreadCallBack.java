package com.jalrenor.goodad;

import android.app.Activity;

/**
 * Callback run with the activity and an untyped result chosen by the caller.
 */
interface ThreadCallBack {
    void execute(Activity activity, Object result);
}
