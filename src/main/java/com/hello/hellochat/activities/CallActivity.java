/*
 * Runs one video call screen on the session that WebRtcSessionManager holds as current. onCreate
 * reads that session, registers this activity for session callbacks, shows the opponent's id, then
 * accepts the call if it is incoming or starts it otherwise. The hang-up button and a remote
 * hang-up on the same session both finish the screen, and onDestroy removes the listener. markCall
 * records call events in the "PrefName" preferences.
 */
package com.hello.hellochat.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hello.hellochat.R;
import com.hello.hellochat.utils.WebRtcSessionManager;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.Map;

/**
 * The video call with the current session: the caller starts it, the callee ("conversation_reason" true) accepts it.
 */
public class CallActivity extends BaseActivity implements QBRTCClientSessionCallbacks {
    private QBRTCSession session;

    @Override
    protected View getSnackbarAnchorView() {
        return findViewById(R.id.call_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // The current session has to be set before this activity starts; a null here makes the
        // lines below throw.
        session = WebRtcSessionManager.getInstance(this).getCurrentSession();
        QBRTCClient.getInstance(this).addSessionCallbacksListener(this);
        boolean isIncoming = getIntent().getBooleanExtra("conversation_reason", false);

        // Incoming calls show the caller, outgoing calls the first listed opponent; a session
        // opened by user 4243 towards this user shows 4243.
        Integer opponentId = isIncoming ? session.getCallerID() : session.getOpponents().get(0);
        ((TextView) findViewById(R.id.call_opponent)).setText(getString(R.string.call_with, opponentId));
        findViewById(R.id.btn_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.hangUp(null);
                finish();
            }
        });

        if (isIncoming) {
            session.acceptCall(null);
            markCall(true);
        } else {
            session.startCall(null);
        }
    }

    /**
     * "isCallCome" is always written true, while "isAccept" is written only when isAccept is true
     * and otherwise keeps its earlier value. commit writes synchronously, so a read right after
     * sees both keys.
     */
    private void markCall(boolean isAccept) {
        SharedPreferences.Editor editor = getSharedPreferences("PrefName", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isCallCome", true);
        if (isAccept) {
            editor.putBoolean("isAccept", true);
        }
        editor.commit();
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
        markCall(false);
    }

    @Override
    public void onReceiveHangUpFromUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
        // The sessions are compared by reference, so a hang-up that belongs to any other session
        // leaves this screen open.
        if (session == this.session) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the client from calling into this activity once it has been
        // destroyed.
        QBRTCClient.getInstance(this).removeSessionsCallbacksListener(this);
        super.onDestroy();
    }
}
