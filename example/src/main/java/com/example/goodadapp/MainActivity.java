/*
 * Builds the example screen: a listener that only logs the SDK's three events is wrapped in a
 * GoodAdEventNotify and handed to goodADSDK, full-screen ads are initialised for this activity,
 * and one button asks the SDK to show an ad.
 */
package com.example.goodadapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.jalrenor.goodad.GoodAdEventNotify;
import com.jalrenor.goodad.GoodAdListener;
import com.jalrenor.goodad.goodADSDK;

/** An app's screen that shows goodAD ads. */
public class MainActivity extends Activity {

    static final String TAG = "ExampleApp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoodAdEventNotify notify = new GoodAdEventNotify();
        notify.setListener(new GoodAdListener() {
            @Override
            public void onPlayGoodAdMovie() {
                Log.i(TAG, "movie started");
            }

            @Override
            public void onEndedGoodAdMovie() {
                Log.i(TAG, "movie ended");
            }

            @Override
            public void onReturnNoAd() {
                Log.i(TAG, "no ad");
            }
        });
        goodADSDK.setNotify(notify);
        goodADSDK.initInterstitial(this);

        Button showAd = new Button(this);
        showAd.setText("Show ad");
        showAd.setOnClickListener(v -> goodADSDK.showInterstitialV2(this));
        // The button is the whole content view, which RunExample relies on when it clicks the
        // content's first child.
        setContentView(showAd);
    }
}
