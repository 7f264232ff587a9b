package com.jalrenor.goodad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AdServer;

/**
 * Runs the SDK in a Robolectric activity against the ad server stand-in, which the JVM's proxy
 * setting points every request at. The SDK keeps its state in static fields; each test starts
 * from the state of a freshly started process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {

    /** Settings that let every ad type show at any time on any day. */
    static final String OPEN_SETTINGS = "success=true,enabled=true,isF=true,movieF=true,alertF=true,"
            + "mondayF=true,tuesdayF=true,wednesdayF=true,thursdayF=true,fridayF=true,saturdayF=true,sundayF=true";

    /**
     * One server serves every test in the JVM; the proxy properties are set only when it starts.
     */
    static AdServer server;

    ActivityController<Activity> app;
    Activity activity;

    @Before
    public void startApp() throws IOException {
        // Only the http proxy is set, so every environment's http URL still reaches the local
        // server.
        if (server == null) {
            server = AdServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        server.reset();
        // The ads depend on the locale; with the US locale the open settings give no ad (see
        // ShowTest).
        Locale.setDefault(Locale.JAPAN);
        // AsyncTask work runs where it is started, so each call has finished when it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Statics are reset before the activity is built, so nothing from the previous test
        // reaches it.
        freshProcess();
        launch();
    }

    void launch() {
        app = Robolectric.buildActivity(Activity.class).setup();
        activity = app.get();
    }

    /** A listener that records the events it hears, set through the app's calls. */
    static List<String> listen() {
        List<String> events = new ArrayList<>();
        // The listener goes in through a GoodAdEventNotify and setNotify, as an app sets it.
        GoodAdEventNotify notify = new GoodAdEventNotify();
        notify.setListener(new GoodAdListener() {
            public void onPlayGoodAdMovie() { events.add("play"); }
            public void onEndedGoodAdMovie() { events.add("ended"); }
            public void onReturnNoAd() { events.add("noAd"); }
        });
        goodADSDK.setNotify(notify);
        return events;
    }

    /** Starts over as a new process of the same app would: no SDK state, no saved data. */
    void restart() {
        // freshProcess resets only statics; preferences and files are cleared next, as a reinstall
        // would clear them.
        freshProcess();
        Util.resetSharedPreference(activity);
        for (String file : activity.fileList()) {
            activity.deleteFile(file);
        }
        // Clears recorded requests and answers, so counts after a restart start from zero.
        server.reset();
        launch();
    }

    /** Installs an app on the device. */
    void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Passing ApplicationInfo.FLAG_SYSTEM marks a system app, which conversions skip.
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The packages the stand-in was sent conversions for, in order. */
    static List<String> conversions() {
        return requests("/iav1/cv").stream().map(u -> param(u, "cvs")).collect(Collectors.toList());
    }

    /** The class of the Activity the SDK started last, forgetting it. */
    String startedActivity() {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // one, or null if there is none.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs what the SDK posted to the UI thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Serves the open settings, with later keys overriding, and a full-screen ad page. */
    static void serveAd(String settings) {
        // settings must start with a comma, e.g. ",maxCount=1", since it is appended to
        // OPEN_SETTINGS.
        server.answer("/iav1/settings", OPEN_SETTINGS + settings);
        server.answer("/iav1/fullscreen", "<html><body>ad</body></html>");
    }

    /** Shows a full-screen ad through the app's call and the page's load. */
    void showAd() {
        serveAd("");
        // idle runs the posted fetch and load; the ad counts as showing only after pageFinished.
        goodADSDK.showInterstitialV2(activity);
        idle();
        pageFinished();
    }

    WebView webView() {
        return FMCommonAdFragment.getInstance(activity, false).webView;
    }

    /** What the WebView does when the page it was given has loaded. */
    void pageFinished() {
        // Reports the last loaded URL as finished; javascript: and null URLs do not count as the
        // ad page finishing.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), shadowOf(webView()).getLastLoadedUrl());
        idle();
    }

    /** What the WebView does when the page follows a link. */
    void follow(String url) {
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
        idle();
    }

    /** Requests the stand-in received whose path ends with the given one, such as "/iav1/settings". */
    static List<URI> requests(String path) {
        // Matched by suffix, so an environment's path prefix before /iav1 still matches.
        return server.requests().stream().filter(u -> u.getPath().endsWith(path)).collect(Collectors.toList());
    }

    /** The first value of a query parameter, decoded. */
    static String param(URI uri, String name) {
        for (String pair : uri.getRawQuery().split("&")) {
            // Values are decoded only after splitting, so an encoded & or = inside a value never
            // splits a pair.
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                // A bare name such as "b" in "a=1&b" gives "", and a name not present gives null.
                return kv.length > 1 ? Uri.decode(kv[1]) : "";
            }
        }
        return null;
    }

    private static void freshProcess() {
        // Each SDK static gets the value a new process starts with; a static not reset here
        // carries its value into the next test.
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
        // Default environment and a 5000 ms timeout, which a non-positive timeout from the server
        // leaves in place.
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
        // true means no ad is open.
        FMCommonAdFragment.closeFlg = true;
        FullScreenAd.nextAdOrientation = 0;
        DialogAd.getInstance().alertDialog = null;
        DialogAd.removeCallBack();
        InterstitialWebViewClient.removeCallBack();
        // null means no listener is set.
        goodADSDK.eventNotify = null;
    }
}
