/*
 * Checks what the SDK does when a shown full-screen ad's page follows safety: links, raises a
 * script alert or gets the back key, and when the app closes the ad itself. Each test shows an ad
 * through AdTestBase.showAd, drives the WebView client through follow, then reads the requests the
 * local server received, the WebView's last loaded URL, started activities, the requested
 * orientation and isShowing.
 */
package com.jalrenor.goodad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AdPageTest extends AdTestBase {

    @Test
    public void clickSendsTheClickClosesTheAdAndOpensTheLink() {
        showAd();

        // The click argument is one encoded string of tab-separated key=value pairs; each value
        // must come back as a query parameter of the click request.
        follow("safety://click(" + Uri.encode("lul=http://adv.example/lp?a=1\tdcul=http://d.example/x\tcid=7\tck=k1\tccrid=c2\tpid=p3\tax=a4") + ")");

        URI click = requests("/iav1/click").get(0);
        assertEquals("7", param(click, "cid"));
        assertEquals("k1", param(click, "ck"));
        assertEquals("c2", param(click, "ccrid"));
        assertEquals("p3", param(click, "pid"));
        assertEquals("a4", param(click, "ax"));
        assertEquals("http://d.example/x", param(click, "dcul"));
        assertEquals("http://adv.example/lp?a=1", param(click, "lul"));
        // sak is not in the link: the SDK adds the app's key to the request.
        assertEquals("testsak", param(click, "sak"));
        assertFalse(goodADSDK.isShowing(activity));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://adv.example/lp?a=1", view.getDataString());
        // A click pushes the conversion check window's end past the current Unix time.
        assertTrue(Conversion.CV_CHECK_END_TIME > Util.getUnixTime(null));
    }

    @Test
    public void movieClickWithTheLinkFirstIsSentAndEndsTheMovie() {
        List<String> events = listen();
        showAd();

        follow("safety://clickVideo(" + Uri.encode("lul=http://adv.example/movie\tcid=9") + ")");

        assertEquals("9", param(requests("/iav1/click").get(0), "cid"));
        assertEquals("http://adv.example/movie", param(requests("/iav1/click").get(0), "lul"));
        assertFalse(goodADSDK.isShowing(activity));
        // The movie click raises ended even though no play event came before it.
        assertEquals(Arrays.asList("ended"), events);
    }

    @Test
    public void clickWithoutLinkOnlyTellsThePage() {
        showAd();

        follow("safety://click(" + Uri.encode("cid=7") + ")");

        // Without lul the SDK only calls the page's click function: the ad stays up and nothing is
        // sent or opened.
        assertEquals("javascript:click();", shadowOf(webView()).getLastLoadedUrl());
        assertTrue(goodADSDK.isShowing(activity));
        assertTrue(requests("/iav1/click").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeLinkHidesTheAdBlanksThePageAndReleasesTheOrientation() {
        showAd();
        // While the ad shows, the activity is held in portrait; closing hands orientation back as
        // UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        follow("safety://close");

        assertFalse(goodADSDK.isShowing(activity));
        // about:blank as the last loaded URL shows the page was blanked on close, here and in the
        // tests below.
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void movieCloseLinkHidesTheAdWithNoNotifySet() {
        showAd();

        // No listener is set here, so closeVideo has to hide the ad without one.
        follow("safety://closeVideo");

        assertFalse(goodADSDK.isShowing(activity));
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void backKeyOnTheAdClosesIt() {
        showAd();

        // The key reaches the listener of the ad's view, as the focused view's would on a device.
        View view = FMCommonAdFragment.getInstance(activity, false).getView();
        // Robolectric does not route the key, so the ad view's key listener is read from View's
        // private listener fields by reflection.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();

        assertFalse(goodADSDK.isShowing(activity));
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void appClosesTheAdAndIsShowingFollowsIt() {
        assertFalse(goodADSDK.isShowing(activity));
        showAd();
        assertTrue(goodADSDK.isShowing(activity));
        // A null activity is never reported as showing, and closeInterstitial(null) is called
        // first and must not throw.
        assertFalse(goodADSDK.isShowing(null));

        goodADSDK.closeInterstitial(null);
        goodADSDK.closeInterstitial(activity);
        idle();

        assertFalse(goodADSDK.isShowing(activity));
        assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void movieEventsReachTheListenerUntilRemoved() {
        List<String> events = listen();
        showAd();

        follow("safety://goodAdMovieStart");
        follow("safety://closeVideo");
        // Removing the listener, and later the notify, each stop later events, so only the first
        // play and the ended remain.
        goodADSDK.eventNotify.removeListener();
        follow("safety://goodAdMovieStart");
        goodADSDK.removeNotify();
        follow("safety://goodAdMovieStart");

        assertEquals(Arrays.asList("play", "ended"), events);
    }

    @Test
    public void pageAlertGivesTheAdServerIdForLaterRequests() {
        showAd();

        // The page's alert text is kept as its ad server id and sent as dfpUuid with the next
        // click.
        shadowOf(webView()).getWebChromeClient().onJsAlert(webView(), "file://ad", "dfp-42", new JsResult(result -> { }));
        follow("safety://click(" + Uri.encode("lul=http://adv.example/lp") + ")");

        assertEquals("dfp-42", param(requests("/iav1/click").get(0), "dfpUuid"));
    }

    @Test
    public void clickStartsTheConversionTimer() throws InterruptedException {
        install("com.example.game", 0);
        server.answer("/iav1/cvurlscheme", "success,com.example.game");
        showAd();
        // Showing the ad already sent one conversion for the installed, listed app.
        assertEquals(1, conversions().size());

        follow("safety://click(" + Uri.encode("lul=http://adv.example/lp") + ")");

        // The timer's first check runs at once on the timer's own thread.
        for (int i = 0; i < 100 && conversions().size() < 2; i++) {
            // Polls up to 100 times at 50 ms, about five seconds, for the second conversion.
            Thread.sleep(50);
        }
        assertEquals("com.example.game", conversions().get(1));

        // The window ends and its check stops the timer; a click on a later ad checks again.
        Conversion.CV_CHECK_END_TIME = 0;
        // With the window end at zero, this check finds the window passed and stops the timer.
        Conversion.checkConversion(activity, true);
        showAd();
        follow("safety://click(" + Uri.encode("lul=http://adv.example/lp") + ")");
        for (int i = 0; i < 100 && conversions().size() < 3; i++) {
            Thread.sleep(50);
        }
        // A third conversion shows the later click started the timer again.
        assertEquals(3, conversions().size());
    }
}
