package com.jalrenor.goodad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AdServer;

/**
 * Runs the SDK in a Robolectric activity against the ad server stand-in, which the JVM's proxy
 * setting points every request at. The SDK keeps its state in static fields; each test starts
 * from the state of a freshly started process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {

    static AdServer server;

    Activity activity;

    @Before
    public void startApp() throws IOException {
        if (server == null) {
            server = AdServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        server.reset();
        Locale.setDefault(Locale.JAPAN);
        // AsyncTask work runs where it is started, so each call has finished when it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs what the SDK posted to the UI thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests the stand-in received whose path ends with the given one, such as "/iav1/settings". */
    static List<URI> requests(String path) {
        return server.requests().stream().filter(u -> u.getPath().endsWith(path)).collect(Collectors.toList());
    }

    /** The first value of a query parameter, decoded. */
    static String param(URI uri, String name) {
        for (String pair : uri.getQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return kv.length > 1 ? kv[1] : "";
            }
        }
        return null;
    }

    private static void freshProcess() {
        MetadataDto.available = false;
        MetadataDto.success = false;
        MetadataDto.enabled = false;
        MetadataDto.mci = 0;
        MetadataDto.mfi = 0;
        MetadataDto.isF = false;
        MetadataDto.movieF = false;
        MetadataDto.alertF = false;
        MetadataDto.maxCount = 0;
        MetadataDto.fromHHMM1 = 0;
        MetadataDto.toHHMM1 = 0;
        MetadataDto.fromHHMM2 = 0;
        MetadataDto.toHHMM2 = 0;
        MetadataDto.mondayF = false;
        MetadataDto.tuesdayF = false;
        MetadataDto.wednesdayF = false;
        MetadataDto.thursdayF = false;
        MetadataDto.fridayF = false;
        MetadataDto.saturdayF = false;
        MetadataDto.sundayF = false;
        MetadataDto.freq = 0;
        MetadataDto.minExecCount = 0;
        MetadataDto.sak = null;
        MetadataDto.pauseAppVer = null;
        MetadataDto.env = "REAL";
        MetadataDto.timeoutInterval = 5000;
        MetadataDto.rotation = "AUTO";
        MetadataDto.execCount = 0;
        MetadataDto.uuid = null;
        MetadataDto.androidAdvertisingId = null;
        MetadataDto.isLAT = false;
        MetadataDto.dfpUuid = null;
        MetadataDto.showCount = 0;
        MetadataDto.cvHashMap.clear();
        MetadataDto.nonCvHashMap.clear();
        Interstitial.simpleCallBackCls = null;
        Interstitial.firstCvCheckedFlg = false;
        FMCommonAd.noAdFlg = false;
        FMCommonAd.adCacheGettingStatus = AsyncTaskStatus.UnKnown;
        FMCommonAd.adCacheLoadingStatus = AsyncTaskStatus.UnKnown;
        FMCommonAdFragment.removeInstance();
        FMCommonAdFragment.closeFlg = true;
        FullScreenAd.nextAdOrientation = 0;
        DialogAd.getInstance().alertDialog = null;
        DialogAd.removeCallBack();
        InterstitialWebViewClient.removeCallBack();
        goodADSDK.eventNotify = null;
    }
}
