/*
 * Robolectric tests of MainActivity after a fresh sign-up through Host, each test against its own
 * local matching server started with a given latest app version. They cover the points display and
 * socket connection, the update dialog for a newer version, and calling a waiting partner. They
 * also cover the point cost and refund of other-gender matching, cancel, the retry without the
 * country, ad-free users, double-back exit, settings and the "Matching" custom object. tearDown
 * closes the activities and the server after each test.
 */
package com.hello.hellochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hello.hellochat.activities.CallActivity;
import com.hello.hellochat.activities.MainActivity;
import com.hello.hellochat.activities.SettingActivity;
import com.hello.hellochat.constant.AppConst;
import com.hello.hellochat.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.model.QBUser;
import com.wang.avi.AVLoadingIndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Filled by the partner socket's listener on its own thread and read from the test thread.
     */
    private final List<String> partnerNews = Collections.synchronizedList(new ArrayList<>());
    private MainActivity main;

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * Keeps the activity in main so that awaitDialog and the tests can look up strings and views
     * on it.
     */
    private MainActivity startMain(String latestVersion) throws Exception {
        Host.startServer(latestVersion);
        main = Host.signUp().get();
        return main;
    }

    /**
     * Polls until the latest AlertDialog carries the given message, which tells it apart from
     * earlier dialogs such as the progress dialog.
     */
    private void awaitDialog(int messageId) throws Exception {
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && main.getString(messageId)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /**
     * Returns the raw points tag, for example "P100", found at index USERTAG_POINT.
     */
    private String points() {
        return QBChatService.getInstance().getUser().getTags().get(AppConst.USERTAG_POINT);
    }

    @Test
    public void showsPointsAndConnectsWhenNoNewerVersion() throws Exception {
        // With "1.10.0" as the latest version no update dialog appears and the socket connects;
        // the points show as "100", without the tag's "P".
        startMain("1.10.0");
        assertEquals("100", ((TextView) main.findViewById(R.id.cash_point)).getText().toString());
        assertEquals(main.getResources().getColor(R.color.main_color),
                ((AVLoadingIndicatorView) main.findViewById(R.id.avloadingIndicatorView)).getIndicatorColor());
        Host.waitForSocket(main);
    }

    @Test
    public void newerVersionShowsUpdateDialogInsteadOfConnecting() throws Exception {
        // "2.1" counts as newer, so the update dialog appears and mSocket is never set.
        startMain("2.1");
        awaitDialog(R.string.upate_content);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(ReflectionHelpers.getField(main, "mSocket"));

        // The positive button opens this package's page in the store through a market URI.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.hello.hellochat", store.getDataString());
    }

    @Test
    public void callerCallsTheWaitingPartner() throws Exception {
        startMain("2.0.3");
        Host.waitForSocket(main);
        // Partner 4242 waits first; after start, CallActivity opens with 4242 as the session's
        // only opponent, and the partner's only news is "4242".
        Host.partnerMatches(partnerNews, "hellochatUS", 4242);
        main.findViewById(R.id.btn_start).performClick();

        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(CallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Collections.singletonList(4242), WebRtcSessionManager.getInstance(main).getCurrentSession().getOpponents());
        assertEquals(Collections.singletonList("4242"), partnerNews);
    }

    @Test
    public void otherGenderMatchCostsPointsAndAFailedWaitGivesThemBack() throws Exception {
        startMain("2.0.3");
        ((Spinner) main.findViewById(R.id.select_gender)).setSelection(1);
        awaitDialog(R.string.other_gender_matching);
        Host.waitForSocket(main);
        main.findViewById(R.id.btn_start).performClick();
        Thread.sleep(500);
        Host.partnerMatches(partnerNews, "hellochatUS", 4243);

        // Starting costs 30 points (P100 to P70), and the partner is told this device's id; when
        // the wait fails, the 30 come back (P100) with the disconnected toast.
        Host.idleUntil(() -> "P70".equals(points()));
        String ownId = QBChatService.getInstance().getUser().getId().toString();
        assertEquals(Collections.singletonList(ownId), partnerNews);
        Host.idleUntil(() -> "P100".equals(points()));
        assertEquals(main.getString(R.string.text_status_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherGenderNeedsThirtyPoints() throws Exception {
        startMain("2.0.3");
        Spinner genders = main.findViewById(R.id.select_gender);
        genders.setSelection(1);
        awaitDialog(R.string.other_gender_matching);
        // P20 is below the 30 needed, so start only shows the othergender_matching_not_point
        // toast.
        QBChatService.getInstance().getUser().getTags().set(AppConst.USERTAG_POINT, "P20");
        main.findViewById(R.id.btn_start).performClick();
        assertEquals(main.getString(R.string.othergender_matching_not_point), ShadowToast.getTextOfLatestToast());

        // Position 0 sets genderinfo to "Whole"; choosing 1 again with too few points shows the
        // not_point dialog and select_gender_text, and genderinfo stays "Whole".
        genders.setSelection(0);
        Host.idleUntil(() -> "Whole".equals(ReflectionHelpers.getField(main, "genderinfo")));
        genders.setSelection(1);
        awaitDialog(R.string.other_gender_matching_not_point);
        assertEquals(View.VISIBLE, main.findViewById(R.id.select_gender_text).getVisibility());
        assertEquals("Whole", ReflectionHelpers.getField(main, "genderinfo"));
    }

    @Test
    public void cancelRestoresTheButtons() throws Exception {
        startMain("2.0.3");
        // Runs without waiting for the socket: start shows cancel, and cancel brings back start
        // and hides cancel and the loading layout.
        main.findViewById(R.id.btn_start).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_cancel).getVisibility());
        main.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mainLoadingLayout).getVisibility());
    }

    @Test
    public void withNoPartnerRetriesWithoutTheCountryAfterThreeSeconds() throws Exception {
        startMain("2.0.3");
        Host.waitForSocket(main);
        main.findViewById(R.id.btn_start).performClick();
        // After 3.5 s with no partner, the match is retried under "hellochat" instead of
        // "hellochatUS", so a partner asking under "hellochat" receives this device's id.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        Host.partnerMatches(partnerNews, "hellochat", 4244);
        Host.idleUntil(() -> partnerNews.size() == 1);
        assertEquals(QBChatService.getInstance().getUser().getId().toString(), partnerNews.get(0));
    }

    @Test
    public void adFreeUserGetsNoPopUpAds() throws Exception {
        startMain("2.0.3");
        // A "false" ads tag marks the user ad-free; the second MainActivity then gets a counting
        // InterstitialAd through reflection.
        QBChatService.getInstance().getUser().getTags().set(AppConst.USERTAG_ISADS, "false");
        ActivityController<MainActivity> adFree = Host.launch(MainActivity.class, null);
        // A one-element array lets the anonymous class increment a count that the test reads
        // afterwards.
        int[] loads = {0};
        ReflectionHelpers.setField(adFree.get(), "mInterstitialAd", new InterstitialAd(adFree.get()) {
            @Override
            public void loadAd(AdRequest request) {
                loads[0]++;
            }
        });
        adFree.get().findViewById(R.id.btn_start).performClick();
        adFree.get().findViewById(R.id.btn_cancel).performClick();
        AppConst.POPUPADVISIBLE = true;
        // Forty pause/resume cycles with POPUPADVISIBLE true still must load no ad; the flag is
        // then reset, since it is static state shared with other tests.
        for (int i = 0; i < 40; i++) {
            adFree.pause().resume();
        }
        AppConst.POPUPADVISIBLE = false;
        assertEquals(0, loads[0]);
    }

    @Test
    public void backTwiceExits() throws Exception {
        startMain("2.0.3");
        // The first back shows the doubleclick_exit toast and keeps the activity; the second
        // finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.doubleclick_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsOpen() throws Exception {
        startMain("2.0.3");
        main.findViewById(R.id.setting_btn).performClick();
        // follow launches the activity that MainActivity started last.
        SettingActivity settings = Host.<SettingActivity>follow(main).get();
        assertTrue(settings.onSupportNavigateUp());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void customObjectRecordsCountryAndGender() throws Exception {
        startMain("2.0.3");
        // Called directly; the last record read back is taken as this run's and must hold "US" and
        // "MEN" for the male sign-up.
        main.customObjectCreate();
        List<QBCustomObject> found = new ArrayList<>();
        QBCustomObjects.getObjects("Matching").performAsync(new com.hello.hellochat.utils.QBEntityCallbackImpl<ArrayList<QBCustomObject>>() {
            @Override
            public void onSuccess(ArrayList<QBCustomObject> records, android.os.Bundle params) {
                found.addAll(records);
            }
        });
        // found is read right after performAsync, so the callback must already have run by this
        // point.
        QBCustomObject last = found.get(found.size() - 1);
        assertEquals("US", last.getFields().get("country"));
        assertEquals("MEN", last.getFields().get("gender"));
    }
}
