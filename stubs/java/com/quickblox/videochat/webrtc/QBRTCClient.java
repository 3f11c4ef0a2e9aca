// Stand-in for the QuickBlox video-call SDK (not served here). Video itself, its signalling and the camera are
// a device's part: no picture. Sessions reach the listeners on the client; what the other side does arrives
// through receiveNewSession and the session's opponentAccepted / opponentHungUp, which the host side calls.
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.chat.QBChatService;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.ArrayList;
import java.util.List;

public class QBRTCClient {
    private static final QBRTCClient instance = new QBRTCClient();
    final List<QBRTCClientSessionCallbacks> listeners = new ArrayList<QBRTCClientSessionCallbacks>();

    public static QBRTCClient getInstance(Context context) {
        return instance;
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionsCallbacksListener(QBRTCClientSessionCallbacks listener) {
        listeners.remove(listener);
    }

    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        return new QBRTCSession(QBChatService.getInstance().getUser().getId(), opponents, type);
    }

    /** A call offer from another device has arrived. */
    public void receiveNewSession(QBRTCSession session) {
        for (QBRTCClientSessionCallbacks listener : new ArrayList<QBRTCClientSessionCallbacks>(listeners)) {
            listener.onReceiveNewSession(session);
        }
    }
}
