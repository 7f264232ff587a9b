/*
 * Checks the dialog ad asked for through the deprecated showInterstitial overload; the dialogue
 * answer is tab-separated key=value text giving the title, body, button labels, link and ids.
 * Tests read the shown AlertDialog through ShadowAlertDialog, press its buttons, and check the
 * click request, the started activity, the requested orientation and isShowing.
 */
package com.jalrenor.goodad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.DialogInterface;

import java.net.URI;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogTest extends AdTestBase {

    static final String DIALOG = "success=true\ttitle=お知らせ\tbody=一行目¥n二行目\tokBtn=見る\tcancelBtn=閉じる"
            + "\tlul=http://adv.example/lp\tcid=3\tdfpUuid=dfp-7";

    /** Asks for a dialog ad only, as the deprecated form with popup does. */
    AlertDialog showDialog(String answer) {
        serveAd("");
        server.answer("/iav1/dialogue", answer);
        // ResultActivity is the activity the SDK is given to start once the ad is done.
        goodADSDK.showInterstitial(activity, ShowTest.ResultActivity.class, false, true);
        idle();
        // Null when the SDK showed no dialog.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogAdShowsTheServersTexts() {
        AlertDialog dialog = showDialog(DIALOG);

        assertEquals(1, requests("/iav1/dialogue").size());
        assertEquals("お知らせ", shadowOf(dialog).getTitle().toString());
        String nl = System.getProperty("line.separator");
        // The body's ¥n becomes a line separator, and the message ends with one more separator.
        assertEquals("一行目" + nl + "二行目" + nl, shadowOf(dialog).getMessage().toString());
        assertEquals("見る", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("閉じる", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The dialog cannot be cancelled by back or an outside tap; only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(goodADSDK.isShowing(activity));
        // A dialog show counts toward the daily show count as a full-screen one does.
        assertEquals(1, Util.getIntFromSharedPreferences(activity, "showCount"));
    }

    @Test
    public void okWithLinkSendsTheClickWithTheDialogsAdServerId() {
        AlertDialog dialog = showDialog(DIALOG);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        URI click = requests("/iav1/click").get(0);
        assertEquals("3", param(click, "cid"));
        assertEquals("http://adv.example/lp", param(click, "lul"));
        assertEquals("dfp-7", param(click, "dfpUuid"));
        // With a result activity given, OK opens the link but leaves the dialog open.
        assertTrue("a result activity keeps the dialog open", dialog.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cancelClosesTheDialogAndStartsTheResultActivity() {
        AlertDialog dialog = showDialog(DIALOG);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertFalse(goodADSDK.isShowing(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // Cancel closes the dialog and then starts the result activity.
        assertEquals(ShowTest.ResultActivity.class.getName(), startedActivity());
    }

    @Test
    public void answersWithoutADialogStartTheResultActivity() {
        // A failed answer and an answer without a body each show no dialog and start the result
        // activity.
        for (String answer : new String[] {"success=false\ttitle=t\tbody=b", "success=true\ttitle=t"}) {
            // restart clears the SDK's state and stored data between the two answers.
            restart();
            assertNull(answer, showDialog(answer));
            assertEquals(answer, ShowTest.ResultActivity.class.getName(), startedActivity());
        }
    }

    @Test
    public void appClosesTheDialog() {
        AlertDialog dialog = showDialog(DIALOG);

        goodADSDK.closeInterstitial(activity);

        assertFalse(dialog.isShowing());
        assertFalse(goodADSDK.isShowing(activity));
    }
}
