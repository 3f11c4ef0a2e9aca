/*
 * Holds the one video session the app works on. CallService registers the single instance as the
 * video client's session listener. onReceiveNewSession stores a new session as current and opens
 * CallActivity marked as incoming, and that activity then reads the session back through
 * getCurrentSession. For an outgoing call the current session has to be set through
 * setCurrentSession before CallActivity starts.
 */
package com.hello.hellochat.utils;

import android.content.Context;
import android.content.Intent;

import com.hello.hellochat.activities.CallActivity;
import com.quickblox.sample.core.CoreApp;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

/**
 * Keeps the current video session; as the video client's listener it opens CallActivity for an incoming one.
 */
public class WebRtcSessionManager implements QBRTCClientSessionCallbacks {
    private static WebRtcSessionManager instance;
    private QBRTCSession currentSession;

    /**
     * Synchronized so that two threads making the first call at the same time still share one
     * instance.
     */
    public static synchronized WebRtcSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebRtcSessionManager();
        }
        return instance;
    }

    public QBRTCSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(QBRTCSession currentSession) {
        this.currentSession = currentSession;
    }

    @Override
    public void onReceiveNewSession(QBRTCSession session) {
        setCurrentSession(session);
        // No activity context is at hand for an incoming call, so the application context starts
        // CallActivity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
        Context context = CoreApp.getInstance();
        Intent intent = new Intent(context, CallActivity.class);
        // A true "conversation_reason" makes CallActivity accept the session and show the caller's
        // id.
        intent.putExtra("conversation_reason", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
