package com.hello.hellochat.utils;

import android.content.Context;

import com.quickblox.sample.core.utils.SharedPrefsHelper;

public class UsersUtils {
    /**
     * Drops the user data that LoginActivity saved.
     */
    public static void removeUserData(Context context) {
        SharedPrefsHelper.getInstance().clearAllData();
    }
}
