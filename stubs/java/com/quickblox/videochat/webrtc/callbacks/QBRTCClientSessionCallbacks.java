// Stand-in for the QuickBlox video-call SDK (not served here): what a listener on the client hears of sessions.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

import java.util.Map;

public interface QBRTCClientSessionCallbacks {
    default void onReceiveNewSession(QBRTCSession session) {
    }

    default void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
    }

    default void onReceiveHangUpFromUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
    }

    default void onSessionClosed(QBRTCSession session) {
    }
}
