/*
 * Runs MainActivity under Robolectric inside a JUnit run started from main, with HTTP requests
 * sent through the JVM proxy settings to a local AdServer that answers the settings, full-screen
 * page and cvurlscheme paths. The App test taps the button, then plays the WebView's part: it
 * calls the client's onPageFinished and then shouldOverrideUrlLoading with the close link,
 * printing isShowing after each step. main then prints the requests the server received and any
 * failure traces, and exits with a status taken from the JUnit result.
 */
package com.example.goodadapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrenor.goodad.goodADSDK;

import java.net.URI;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AdServer;

/**
 * Runs the example app in Robolectric, the Android host here, against the ad server stand-in,
 * and does the host's part: taps "Show ad", then does what the WebView would when the ad page
 * has loaded and when the page's close link is followed.
 */
public class RunExample {

    /** Settings that let a full-screen ad show at any time on any day. */
    static final String SETTINGS = "success=true,enabled=true,isF=true,"
            + "mondayF=true,tuesdayF=true,wednesdayF=true,thursdayF=true,fridayF=true,saturdayF=true,sundayF=true";

    /**
     * Page served as the full-screen ad: it defines as empty the script functions the SDK's
     * javascript: URLs call, and holds a click link and a close link in the safety scheme. The
     * click link's argument is percent-encoded, and the link value inside it is encoded once more.
     */
    static final String AD_PAGE = "<html><head><script>"
            + "function start() {} function click() {} function close() {} function getDfpUuid() { return ''; }"
            + "</script></head><body>"
            + "<a href=\"safety://click(lul%3Dhttp%253A%252F%252Fadvertiser.example%252F)\">Visit</a>"
            + "<a href=\"safety://close\">Close</a>"
            + "</body></html>";

    public static void main(String[] args) throws Exception {
        AdServer server = AdServer.start();
        server.answer("/iav1/settings", SETTINGS);
        server.answer("/iav1/fullscreen", AD_PAGE);
        server.answer("/iav1/cvurlscheme", "success");
        // Plain http requests of the JVM, the SDK's included, go to the local server as proxy, so
        // its answers are what the SDK sees whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));

        // The Robolectric class runs inside this JUnit run, so the server answers and proxy
        // settings above are in place before the activity starts.
        Result result = new JUnitCore().run(App.class);

        System.out.println("Requests the ad server stand-in received:");
        for (URI request : server.requests()) {
            System.out.println("  " + request);
        }
        server.stop();
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit status follows the JUnit result: 0 only when the run had no failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's run in Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    public static class App {

        @Test
        public void run() {
            // The locale is set before the SDK runs; with the US locale ShowTest expects no ad to
            // be fetched.
            Locale.setDefault(Locale.JAPAN);
            // AsyncTask work runs on the calling thread, so each SDK request has finished before
            // the next step reads its effects.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Activity app = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs whatever setup posted to the main looper before isShowing is read.
            idle();
            System.out.println("isShowing before \"Show ad\": " + goodADSDK.isShowing(app));

            ViewGroup content = app.findViewById(android.R.id.content);
            // The content's first child is MainActivity's button; its click calls
            // showInterstitialV2.
            content.getChildAt(0).performClick();
            idle();
            WebView page = findWebView(content);
            WebViewClient client = shadowOf(page).getWebViewClient();
            // Reports the page's load to the SDK's own client, with the URL the SDK last loaded;
            // AdTestBase.pageFinished does the same.
            client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            idle();
            System.out.println("isShowing after the page loaded: " + goodADSDK.isShowing(app));

            // Follows the page's close link as the WebView would when the link is tapped.
            client.shouldOverrideUrlLoading(page, "safety://close");
            idle();
            System.out.println("isShowing after the page's close link: " + goodADSDK.isShowing(app));

            System.out.println("SDK log:");
            ShadowLog.getLogsForTag("goodAd").forEach(log -> System.out.println("  " + log.msg));
            System.out.println("Listener events:");
            ShadowLog.getLogsForTag(MainActivity.TAG).forEach(log -> System.out.println("  " + log.msg));
            // An empty log under the app's tag means the listener heard no event during the run.
            if (ShadowLog.getLogsForTag(MainActivity.TAG).isEmpty()) {
                System.out.println("  (none: a full-screen ad's close link fires no movie event)");
            }
        }

        static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * Depth-first search of the view tree; returns the first WebView in child order, or null
         * when there is none.
         */
        static WebView findWebView(View view) {
            if (view instanceof WebView) {
                return (WebView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
