/*
 * Robolectric tests of the call path against the local matching server that Host starts. Each test
 * signs up a new device, waits for MainActivity's socket, and pairs it with a partner that Host
 * connects as a second device. It then follows the app into CallActivity: in one test this device
 * calls and hangs up, in the other it accepts an incoming session. tearDown closes the activities
 * and the server after each test.
 */
package com.hello.hellochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.hello.hellochat.activities.CallActivity;
import com.hello.hellochat.activities.MainActivity;
import com.hello.hellochat.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Synchronized because the partner socket's listener adds to it on a socket thread while the
     * test thread reads it.
     */
    private final List<String> partnerNews = Collections.synchronizedList(new ArrayList<>());

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * ProgressDialog extends AlertDialog, so BaseActivity's progress dialog is what this reads as
     * the latest dialog.
     */
    private boolean progressShowing() {
        return ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    @Test
    public void callerStartsTheCallAndHangsUp() throws Exception {
        Host.startServer("2.0.3");
        ActivityController<MainActivity> main = Host.signUp();
        Host.waitForSocket(main.get());
        // The partner, user 4242, waits first, so the start click finds it and this device becomes
        // the caller.
        Host.partnerMatches(partnerNews, "hellochatUS", 4242);
        main.get().findViewById(R.id.btn_start).performClick();
        Host.idleUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        CallActivity call = Host.<CallActivity>follow(main.get()).get();
        QBRTCSession session = WebRtcSessionManager.getInstance(call).getCurrentSession();
        // A started call is ACTIVE; after the hang-up below, the same session must be CLOSED.
        assertEquals(QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_ACTIVE, session.getState());
        // The progress dialog stays open during the call and must be gone once MainActivity
        // resumes after it.
        assertTrue(progressShowing());

        session.opponentAccepted(4242);
        call.findViewById(R.id.btn_hangup).performClick();
        assertTrue(call.isFinishing());
        assertEquals(QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CLOSED, session.getState());
        main.pause().resume();
        assertFalse(progressShowing());
    }

    @Test
    public void incomingCallIsAcceptedSoTheWaitDoesNotTimeOut() throws Exception {
        Host.startServer("2.0.3");
        ActivityController<MainActivity> main = Host.signUp();
        Host.waitForSocket(main.get());
        // This time this device waits first and the partner arrives 500 ms later, so the partner
        // is told this device's id and the call comes in instead of going out.
        main.get().findViewById(R.id.btn_start).performClick();
        Thread.sleep(500);
        Host.partnerMatches(partnerNews, "hellochatUS", 4243);
        Host.idleUntil(() -> !partnerNews.isEmpty());
        Host.idleUntil(this::progressShowing);

        Integer own = QBChatService.getInstance().getUser().getId();
        // A session from 4243 to this user is fed to the client as if received;
        // WebRtcSessionManager, registered at login by CallService, then starts CallActivity as
        // incoming.
        QBRTCSession session = new QBRTCSession(4243, Collections.singletonList(own),
                QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO);
        QBRTCClient.getInstance(null).receiveNewSession(session);
        CallActivity call = Host.launch(CallActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        assertEquals(QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CONNECTED, session.getState());
        SharedPreferences prefs = call.getSharedPreferences("PrefName", 0);
        // Accepting ran markCall(true), which wrote "isAccept".
        assertTrue(prefs.getBoolean("isAccept", false));

        // After 13 seconds and an idle main looper, the latest toast must not be the disconnected
        // status, which shows the accepted call ended the wait's timeout.
        Thread.sleep(13000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(call.getString(R.string.text_status_disconnected), ShadowToast.getTextOfLatestToast());
        // A hang-up on the same session finishes CallActivity through onReceiveHangUpFromUser.
        session.opponentHungUp(4243);
        assertTrue(call.isFinishing());
        main.pause().resume();
        assertFalse(progressShowing());
    }
}
