/*
 * Thin wrappers around the QuickBlox user service for sign-in, sign-up, update and delete. Each
 * call returns at once, and its result arrives later through the callback it was given.
 */
package com.hello.hellochat.utils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

/**
 * The user requests that the activities make of the QuickBlox user service.
 */
public class QBResRequestExecutor {
    public void signInUser(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUsers.signIn(user).performAsync(callback);
    }

    public void signUpNewUser(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUsers.signUp(user).performAsync(callback);
    }

    public void updateInUser(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUsers.updateUser(user).performAsync(callback);
    }

    /**
     * The id is passed in, so the request deletes whichever user id the caller gives.
     */
    public void deleteCurrentUser(int userId, QBEntityCallback<Void> callback) {
        QBUsers.deleteUser(userId).performAsync(callback);
    }
}
