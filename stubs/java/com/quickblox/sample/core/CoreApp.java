// Stand-in for the QuickBlox samples' core library (not served here): the application that its helpers reach.
package com.quickblox.sample.core;

import android.app.Application;

public class CoreApp extends Application {
    private static CoreApp instance;

    public static CoreApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
