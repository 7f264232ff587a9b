package com.jalrenor.goodad;

import static org.junit.Assert.assertEquals;

import java.net.URI;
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
        assertEquals("success=true,enabled=true,isF=true\n", Util.readFile(activity, "interstitialCache.meta.dat"));
    }
}
