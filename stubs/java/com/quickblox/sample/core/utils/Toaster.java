// Stand-in for the QuickBlox samples' core library (not served here): long toasts from anywhere in the app.
package com.quickblox.sample.core.utils;

import android.widget.Toast;

import com.quickblox.sample.core.CoreApp;

public class Toaster {
    public static void longToast(int textId) {
        longToast(CoreApp.getInstance().getString(textId));
    }

    public static void longToast(String text) {
        Toast.makeText(CoreApp.getInstance(), text, Toast.LENGTH_LONG).show();
    }
}
