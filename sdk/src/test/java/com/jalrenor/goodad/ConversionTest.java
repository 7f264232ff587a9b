/*
 * Checks when the SDK reports installed apps as conversions: the cvurlscheme answer lists package
 * names, and a listed package installed as a user app is sent in a cv request's cvs parameter.
 * Tests install packages through the shadow package manager, drive initInterstitial, SystemCheck
 * or activity restarts, and count cv requests. The last test checks that resetSetting wipes the
 * SDK's files, preferences and static settings, so the next show loads settings again.
 */
package com.jalrenor.goodad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ConversionTest extends AdTestBase {

    @Test
    public void firstSettingsLoadSendsTheListedInstalledAppsConversion() {
        install("com.example.game", 0);
        server.answer("/iav1/settings", OPEN_SETTINGS);
        // com.example.absent is listed but never installed, so it must not be sent.
        server.answer("/iav1/cvurlscheme", "success,com.example.game,com.example.absent");
        server.answer("/iav1/cv", "ok");

        goodADSDK.initInterstitial(activity);
        idle();

        assertEquals(Arrays.asList("com.example.game"), conversions());
        // The sent list is kept in shared preferences as a JSON array under CV_LIST_KEY.
        assertEquals("[\"com.example.game\"]", Util.getStringFromSharedPreferences(activity, Conversion.CV_LIST_KEY));
    }

    @Test
    public void onlyPendingUserAppsAreSentUntilTheServerAnswers() {
        install("com.example.game", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        server.answer("/iav1/settings", OPEN_SETTINGS);
        server.answer("/iav1/cvurlscheme", "success,com.example.game,com.example.system");

        goodADSDK.initInterstitial(activity);
        idle();
        // No cv answer is set yet, so the first send gets an empty answer; the system app is never
        // sent.
        assertEquals("an empty answer", Arrays.asList("com.example.game"), conversions());

        server.answer("/iav1/cv", "ok");
        // The first check resends the still-pending app and gets ok; the second finds it converted
        // and sends nothing.
        SystemCheck.checkConversion(activity);
        SystemCheck.checkConversion(activity);
        assertEquals("pending, then converted", Arrays.asList("com.example.game", "com.example.game"), conversions());
    }

    @Test
    public void comingBackToTheAdChecksConversionsOnceADay() {
        install("com.example.game", 0);
        server.answer("/iav1/cvurlscheme", "success,com.example.game");
        showAd();
        assertEquals(1, conversions().size());

        // Two returns to the activity on the same day give one more conversion check, not two, and
        // leave no ad showing.
        app.pause().stop().restart().start().resume();
        idle();
        app.pause().stop().restart().start().resume();
        idle();

        assertEquals(2, conversions().size());
        assertFalse(goodADSDK.isShowing(activity));
    }

    @Test
    public void resetClearsWhatTheSdkKeptAndSettingsLoadAgain() {
        // A device's shared storage, where the SDK keeps the device's UUID.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        showAd();
        Util.writeFile(activity, "interstitialCache.1.html", "p");
        Util.writeFile(activity, "interstitialCache.2.html", "l");
        // The UUID file the SDK wrote to Downloads when it showed the ad.
        File uuid = new File(downloads, ".goodAD");
        assertTrue(uuid.exists());

        SystemCheck.resetSetting(activity);
        idle();

        assertFalse(activity.getFileStreamPath("interstitialCache.meta.dat").exists());
        assertFalse(activity.getFileStreamPath("interstitialCache.1.html").exists());
        assertFalse(activity.getFileStreamPath("interstitialCache.2.html").exists());
        assertFalse(uuid.exists());
        // The SDK's shared preferences must be left empty.
        assertEquals("{}", activity.getSharedPreferences("goodAD", 0).getAll().toString());
        assertFalse(FMCommonAdFragment.getInstance(activity).isAdded());
        assertFalse(MetadataDto.available || MetadataDto.enabled);
        assertEquals(null, MetadataDto.uuid);

        int loads = requests("/iav1/settings").size();
        goodADSDK.showInterstitialV2(activity);
        idle();
        // Settings were cleared, so this show must fetch them again.
        assertTrue(requests("/iav1/settings").size() > loads);
    }
}
