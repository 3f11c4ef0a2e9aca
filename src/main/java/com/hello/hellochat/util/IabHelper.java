/*
 * Checks whether the device's Play billing service supports in-app billing version 3 and reports
 * the outcome to a listener as an IabResult. startSetup binds to the billing service; once it is
 * connected it calls isBillingSupported and wraps the response code. If the bind itself is
 * refused, the listener hears "unavailable" at once. It is therefore called asynchronously after a
 * bind and synchronously after a refusal. Debug lines are logged only after
 * enableDebugLogging(true).
 */
package com.hello.hellochat.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connects to the Play billing service and checks that it supports in-app billing (API 3).
 */
public class IabHelper {
    /**
     * 0 and 3 follow the billing service's response codes, while -1001 marks a RemoteException
     * thrown by this helper's own call to the service.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final String TAG = "IabHelper";

    private final Context context;
    private boolean debugLog = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        // Keeping the application context stops the helper from holding on to a shorter-lived
        // activity.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                // Starting from "unavailable" means a null service gives response 3, so isSuccess
                // is false and the message reads "Error checking for billing v3 support.".
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                logDebug("billing v3 support: " + response);
                // Only response 0 yields "Setup successful."; a RemoteException reports -1001 with
                // the error message.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        // Setting the package makes the intent explicit, which bindService requires on Android 5.0
        // and later, and it targets only the Play Store app.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when no matching service can be bound, for example without the
        // Play Store. The listener is then told on this thread, and the connection callback never
        // runs.
        if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Handles the result of a purchase flow that this helper started; it starts none, so nothing is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
