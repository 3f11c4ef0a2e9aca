// Stand-in for the QuickBlox samples' core library (not served here): values and the signed-in user kept in
// shared preferences.
package com.quickblox.sample.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quickblox.sample.core.CoreApp;
import com.quickblox.users.model.QBUser;

public class SharedPrefsHelper {
    private static final SharedPrefsHelper instance = new SharedPrefsHelper();

    public static SharedPrefsHelper getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return CoreApp.getInstance().getSharedPreferences("qb", Context.MODE_PRIVATE);
    }

    public void save(String key, Object value) {
        // Every value goes in as a string, null as "null", unlike the samples' helper, which keeps
        // each type.
        prefs().edit().putString(key, String.valueOf(value)).commit();
    }

    public void saveQbUser(QBUser user) {
        save("qb_user_id", user.getId());
        save("qb_user_login", user.getLogin());
        save("qb_user_password", user.getPassword());
        save("qb_user_full_name", user.getFullName());
        save("qb_user_tags", TextUtils.join(",", user.getTags()));
    }

    public void clearAllData() {
        prefs().edit().clear().commit();
    }
}
