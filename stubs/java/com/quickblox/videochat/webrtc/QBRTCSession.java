// Stand-in for the QuickBlox video-call SDK (not served here): a call between a caller and its opponents.
package com.quickblox.videochat.webrtc;

import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QBRTCSession {
    private final Integer callerID;
    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private QBRTCTypes.QBRTCSessionState state = QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_NEW;

    public QBRTCSession(Integer callerID, List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        this.callerID = callerID;
        this.opponents = opponents;
        this.conferenceType = conferenceType;
    }

    public Integer getCallerID() {
        return callerID;
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return conferenceType;
    }

    public QBRTCTypes.QBRTCSessionState getState() {
        return state;
    }

    /**
     * Only sets the state here and ignores userInfo; the real SDK also sends the call request to
     * each opponent.
     */
    public void startCall(Map<String, String> userInfo) {
        state = QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_ACTIVE;
    }

    public void acceptCall(Map<String, String> userInfo) {
        state = QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CONNECTED;
    }

    /**
     * Closes the session locally only; the real SDK also sends the hang-up, with userInfo, to the
     * opponents.
     */
    public void hangUp(Map<String, String> userInfo) {
        close();
    }

    /** The other side has taken the call. */
    public void opponentAccepted(Integer userId) {
        state = QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CONNECTED;
        for (QBRTCClientSessionCallbacks listener : listeners()) {
            listener.onCallAcceptByUser(this, userId, null);
        }
    }

    /** The other side has hung up. */
    public void opponentHungUp(Integer userId) {
        for (QBRTCClientSessionCallbacks listener : listeners()) {
            listener.onReceiveHangUpFromUser(this, userId, null);
        }
        close();
    }

    private void close() {
        if (state != QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CLOSED) {
            state = QBRTCTypes.QBRTCSessionState.QB_RTC_SESSION_CLOSED;
            for (QBRTCClientSessionCallbacks listener : listeners()) {
                listener.onSessionClosed(this);
            }
        }
    }

    private List<QBRTCClientSessionCallbacks> listeners() {
        return new ArrayList<QBRTCClientSessionCallbacks>(QBRTCClient.getInstance(null).listeners);
    }
}
