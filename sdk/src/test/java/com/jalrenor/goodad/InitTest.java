/*
 * Checks the settings fetch started by initInterstitial and the text parsing it relies on: the
 * request's parameters, the cached settings file, the server base chosen per env value, how a
 * malformed number or a zero timeout is handled, how Util.getQueryHashMap splits pairs, and the
 * digest's form.
 */
package com.jalrenor.goodad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class InitTest extends AdTestBase {

    @Test
    public void initFetchesSettingsWithTheAppsKeysAndKeepsThem() {
        server.answer("/iav1/settings", "success=true,enabled=true,isF=true");

        goodADSDK.initInterstitial(activity);
        idle();

        List<URI> settings = requests("/iav1/settings");
        assertEquals("testsak", param(settings.get(0), "sak"));
        assertEquals("11", param(settings.get(0), "mci"));
        assertEquals("22", param(settings.get(0), "mfi"));
        // advid is sent as 64 lowercase hex digits, the shape encryptStr gives.
        assertTrue(param(settings.get(0), "advid").matches("[0-9a-f]{64}"));
        // The raw settings answer is cached in interstitialCache.meta.dat with a trailing newline.
        assertEquals("success=true,enabled=true,isF=true\n", Util.readFile(activity, "interstitialCache.meta.dat"));
    }

    @Test
    public void envPicksTheServerAndRequestsStillReachTheStandIn() {
        String[][] envs = {
            {"REAL", "http://ad.middle-server.example"},
            {"TEST", "http://ad.middle-server.example/test"},
            {"ER", "http://ad.dev.middle-server.example/ad-middle-server"},
            {"ER_TEST", "http://ad.dev.middle-server.example/ad-middle-server/test"},
            {"DEV", "http://192.168.11.119:8080/ad-middle-server"},
            {"DEV_TEST", "http://192.168.11.119:8080/ad-middle-server/test"},
        };
        for (String[] env : envs) {
            // Each env starts from a fresh process, so its base is chosen anew.
            restart();
            // As an env line of the app's properties file sets it.
            MetadataDto.env = env[0];
            server.answer("/iav1/settings", "success=true,enabled=true");

            goodADSDK.initInterstitial(activity);
            idle();

            URI settings = requests("/iav1/settings").get(0);
            // The proxy sends every host to the local server, so the request's full URI still
            // shows which base was used.
            assertEquals(env[0], env[1] + "/iav1/settings", settings.getScheme() + "://" + settings.getAuthority() + settings.getPath());
        }
    }

    @Test
    public void settingsTextStopsAtAMalformedNumberAndIgnoresANonPositiveTimeout() {
        server.answer("/iav1/settings", "success=true,enabled=true,isF=true,maxCount=x,freq=3");
        goodADSDK.initInterstitial(activity);
        idle();
        assertTrue(MetadataDto.isF);
        // Parsing stops at the bad maxCount, so isF before it is set and freq after it stays 0.
        assertEquals(0, MetadataDto.freq);

        restart();
        server.answer("/iav1/settings", "success=true,enabled=true,timeoutInterval=0");
        goodADSDK.initInterstitial(activity);
        idle();
        // A timeout of 0 is ignored, keeping the 5000 default; the positive 3000 below replaces
        // it.
        assertEquals(5000, MetadataDto.timeoutInterval);

        restart();
        server.answer("/iav1/settings", "success=true,enabled=true,timeoutInterval=3000");
        goodADSDK.initInterstitial(activity);
        idle();
        assertEquals(3000, MetadataDto.timeoutInterval);
    }

    @Test
    public void queryTextKeepsTheFirstEqualsSignAndDropsPairsWithout() {
        HashMap<String, String> map = Util.getQueryHashMap("a=b=c\tnoequals\tk=", "\t");

        assertEquals("b=c", map.get("a"));
        assertEquals("", map.get("k"));
        // noequals has no = and is dropped, k= gives an empty value, and a=b=c splits at the first
        // = only.
        assertEquals(2, map.size());
    }

    @Test
    public void digestIsSixtyFourHexDigits() {
        // encryptStr returns its digest as 64 lowercase hex digits.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Util.encryptStr("abc"));
    }
}
