/*
 * Logs a user into chat in the background and reports the outcome to whoever started it. start
 * packs the user and a PendingIntent into the service intent, and onStartCommand logs that user in
 * asynchronously. On success it registers WebRtcSessionManager as the video client's session
 * listener, so incoming calls open CallActivity. In both outcomes sendResult answers through the
 * PendingIntent. START_NOT_STICKY means the service is not restarted after being killed, and it
 * offers no binding.
 */
package com.hello.hellochat.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.hello.hellochat.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;

/**
 * Logs the user into chat, answers through the PendingIntent (result code 1002) and readies the device for calls.
 */
public class CallService extends Service {
    private static final String TAG = CallService.class.getSimpleName();

    public static void start(Context context, QBUser qbUser, PendingIntent pendingIntent) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra("user", qbUser);
        intent.putExtra("pending_intent", pendingIntent);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The user arrives as a Serializable extra and the PendingIntent as a Parcelable; start
        // writes both under these keys.
        QBUser user = (QBUser) intent.getSerializableExtra("user");
        final PendingIntent pendingIntent = intent.getParcelableExtra("pending_intent");
        QBChatService.getInstance().login(user, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                // The listener is added only after login succeeds, so incoming sessions reach the
                // manager only once chat is connected.
                QBRTCClient.getInstance(CallService.this)
                        .addSessionCallbacksListener(WebRtcSessionManager.getInstance(CallService.this));
                sendResult(pendingIntent, true, null);
            }

            @Override
            public void onError(QBResponseException e) {
                sendResult(pendingIntent, false, e.getMessage());
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * errorMessage is null on success. 1002 becomes the result code the receiver sees. If the
     * PendingIntent has been cancelled, the result is lost and only logged.
     */
    private void sendResult(PendingIntent pendingIntent, boolean isLoginSuccess, String errorMessage) {
        Intent result = new Intent();
        result.putExtra("login_result", isLoginSuccess);
        result.putExtra("login_error_message", errorMessage);
        try {
            pendingIntent.send(this, 1002, result);
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "login result not delivered", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
