/*
 * Checks when and how the SDK shows a full-screen ad: the fetch request's flags, showing only
 * after the page has loaded, per-activity fragments, the cached page, the daily limit, each
 * display rule, the ad type flags, and what happens when no ad comes (listener event, simple
 * callback, result activity, dialog fallback). Most tests serve settings through serveAd with one
 * rule appended, call a show method, idle the main looper, and count fullscreen requests.
 */
package com.jalrenor.goodad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ShowTest extends AdTestBase {

    @Test
    public void fullScreenAdLoadsThePageAndShowsItWhenLoaded() {
        showAd();

        URI fetch = requests("/iav1/fullscreen").get(0);
        assertEquals("true", param(fetch, "isDistributionFlag"));
        assertEquals("true", param(fetch, "movieDistributionFlag"));
        assertEquals("testsak", param(fetch, "sak"));
        assertTrue(goodADSDK.isShowing(activity));
        // Once the page has loaded the SDK calls its start function, and it has already deleted
        // the temporary page file.
        assertEquals("javascript:start();", shadowOf(webView()).getLastLoadedUrl());
        assertFalse(activity.getFileStreamPath("adTmpCache.html").exists());
        assertEquals(1, Util.getIntFromSharedPreferences(activity, "showCount"));
    }

    @Test
    public void scriptAndEmptyUrlsDoNotFinishTheAdPage() {
        serveAd("");
        goodADSDK.showInterstitialV2(activity);
        idle();

        // A javascript: URL or a null URL is not the ad page, so neither may show the ad.
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "javascript:alert(getDfpUuid());");
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), null);
        idle();
        assertFalse(goodADSDK.isShowing(activity));

        pageFinished();
        assertTrue(goodADSDK.isShowing(activity));
    }

    @Test
    public void secondActivityShowsItsOwnAdWhileTheFirstStays() {
        showAd();
        follow("safety://close");
        // A second activity gets its own fragment and fetch, loaded from adTmpCache.html.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();

        goodADSDK.showInterstitialV2(second);
        idle();

        assertEquals(2, requests("/iav1/fullscreen").size());
        FMCommonAdFragment fragment = FMCommonAdFragment.getInstance(second, false);
        assertSame(second, fragment.getActivity());
        assertTrue(shadowOf(fragment.webView).getLastLoadedUrl().endsWith("/adTmpCache.html"));
    }

    @Test
    public void dailyLimitCountsOnlyTodaysShows() {
        Calendar now = Calendar.getInstance();
        // Day stamp as year-month-day without zero padding, the form this test stores under
        // showCountLastUpdatedDay.
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        serveAd(",maxCount=1");
        Util.setIntToSharedPreferences(activity, "showCount", 1);
        // An earlier day's stamp makes the stored count stale, so the ad is fetched despite
        // maxCount=1.
        Util.setStringToSharedPreferences(activity, "showCountLastUpdatedDay", "1-2-5");

        goodADSDK.showInterstitialV2(activity);
        idle();
        assertEquals("the limit reached on an earlier day", 1, requests("/iav1/fullscreen").size());

        Util.setIntToSharedPreferences(activity, "showCount", 1);
        // Today's stamp with a count of 1 meets maxCount=1, so no second fetch is made.
        Util.setStringToSharedPreferences(activity, "showCountLastUpdatedDay", today);
        goodADSDK.showInterstitialV2(activity);
        idle();
        assertEquals("the limit reached today", 1, requests("/iav1/fullscreen").size());
    }

    @Test
    public void noAdWithPopupFallsBackToTheDialogWhenNoNotifyIsSet() {
        serveAd("");
        // The NO_AD comment as the page tells the SDK there is no ad.
        server.answer("/iav1/fullscreen", "<!-- NO_AD -->");
        server.answer("/iav1/dialogue", "success=false");

        goodADSDK.showInterstitial(activity);
        idle();

        // With no notify set, the no-ad answer falls back to asking for a dialog.
        assertEquals(1, requests("/iav1/dialogue").size());
        assertFalse(goodADSDK.isShowing(activity));
    }

    @Test
    public void orientationCacheIsShownInsteadOfFetching() {
        serveAd("");
        // A cached page is loaded from its file instead of fetching, and the file is deleted once
        // shown.
        Util.writeFile(activity, "interstitialCache.1.html", "<html><body>cached</body></html>");

        goodADSDK.showInterstitialV2(activity);
        idle();

        assertTrue(requests("/iav1/fullscreen").isEmpty());
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("/interstitialCache.1.html"));
        pageFinished();
        assertTrue(goodADSDK.isShowing(activity));
        assertFalse(activity.getFileStreamPath("interstitialCache.1.html").exists());
    }

    @Test
    public void eachDisplayRuleBlocksTheAd() {
        Calendar now = Calendar.getInstance();
        int hhmm = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        // A window that excludes now: at 09:30 hhmm is 930, giving 1300 to 2300; from noon on,
        // 0001 to 1100.
        String outside = hhmm < 1200 ? "1300,toHHMM1=2300" : "1,toHHMM1=1100";
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the array starting with
        // sundayF.
        String today = new String[] {"sundayF", "mondayF", "tuesdayF", "wednesdayF", "thursdayF", "fridayF", "saturdayF"}[now.get(Calendar.DAY_OF_WEEK) - 1];
        // Each rule alone must stop the fetch: disabled, a pauseAppVer value, too few launches,
        // outside the time window, or today's day turned off.
        String[] rules = {",enabled=false", ",pauseAppVer=1.0", ",minExecCount=2", ",fromHHMM1=" + outside, "," + today + "=false"};
        for (String rule : rules) {
            restart();
            serveAd(rule);
            goodADSDK.showInterstitialV2(activity);
            idle();
            assertTrue(rule, requests("/iav1/fullscreen").isEmpty());
        }

        restart();
        // A second window of 0000 to 2359 lets the ad through even though the first excludes now.
        serveAd(",fromHHMM1=" + outside + ",fromHHMM2=0,toHHMM2=2359");
        goodADSDK.showInterstitialV2(activity);
        idle();
        assertEquals("the second window opens", 1, requests("/iav1/fullscreen").size());

        restart();
        serveAd(",minExecCount=2,fromHHMM1=" + outside + "," + today + "=false");
        // This overload forces the show past the launch count, time window and day rules.
        goodADSDK.showInterstitial(activity, null, true, true, false, true, false);
        idle();
        assertEquals("forced", 1, requests("/iav1/fullscreen").size());
    }

    @Test
    public void adTypeNeedsTheCallersFlagAndTheServersFlag() {
        serveAd(",movieF=false");
        // The server's movieF=false together with the caller's false flag leaves no ad type, so
        // nothing is fetched and the result activity starts.
        goodADSDK.showInterstitialV2(activity, ResultActivity.class, true, false);
        idle();
        assertTrue(requests("/iav1/fullscreen").isEmpty());
        assertEquals("no ad type chosen", ResultActivity.class.getName(), startedActivity());

        restart();
        serveAd(",isF=false");
        goodADSDK.showInterstitialV2(activity, null, true, true);
        idle();
        URI fetch = requests("/iav1/fullscreen").get(0);
        assertEquals("true", param(fetch, "movieDistributionFlag"));
        // A type goes into the fetch only when caller and server both allow it: the server's
        // isF=false turns isDistributionFlag off.
        assertEquals("false", param(fetch, "isDistributionFlag"));
    }

    @Test
    public void resultActivityStartsOnceWhenTheRulesGiveNoAd() {
        // With the US locale the rules give no ad, so no fetch is made.
        Locale.setDefault(Locale.US);
        serveAd("");

        goodADSDK.showInterstitialV2(activity, ResultActivity.class, true, true);
        idle();

        assertTrue(requests("/iav1/fullscreen").isEmpty());
        assertEquals(ResultActivity.class.getName(), startedActivity());
        // The result activity is started once and then no longer held.
        assertFalse(Interstitial.hasResultActivity(activity));
    }

    @Test
    public void failedFetchTellsTheListenerAndRunsTheSimpleCallBack() {
        List<String> events = listen();
        List<Activity> called = new ArrayList<>();
        serveAd("");
        // The fetch gets no page, which the SDK takes as a failed fetch.
        server.answer("/iav1/fullscreen", null);

        goodADSDK.showInterstitialWithSimpleCallBackV2(activity, called::add, false, true);
        idle();

        assertEquals(Arrays.asList("noAd"), events);
        assertEquals(Arrays.asList(activity), called);
        // The latest dialog the SDK opened must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(goodADSDK.isShowing(activity));
    }

    @Test
    public void noAdWithoutTheDialogAllowedStartsTheResultActivity() {
        List<String> events = listen();
        serveAd(",alertF=false");
        server.answer("/iav1/fullscreen", "<!-- NO_AD -->");

        goodADSDK.showInterstitial(activity, ResultActivity.class, true, true);
        idle();

        assertEquals(Arrays.asList("noAd"), events);
        // alertF=false keeps the SDK from asking for a dialog, so it starts the result activity
        // instead.
        assertTrue(requests("/iav1/dialogue").isEmpty());
        assertEquals(ResultActivity.class.getName(), startedActivity());
    }

    /**
     * Empty activity whose class the SDK is given to start when an ad ends or none is shown.
     */
    public static class ResultActivity extends Activity {
    }
}
