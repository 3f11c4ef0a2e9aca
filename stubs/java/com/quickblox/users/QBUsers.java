// Stand-in for the QuickBlox SDK's user service (not served here): an in-process user table that signs up,
// signs in, updates and deletes users and keeps their tags. Answers reach the caller's callback at once.
package com.quickblox.users;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.LinkedHashMap;
import java.util.Map;

public class QBUsers {
    private static final Map<Integer, QBUser> users = new LinkedHashMap<Integer, QBUser>();
    private static int lastId = 1000;

    public static Performer<QBUser> signUp(final QBUser user) {
        return callback -> {
            if (find(user.getLogin()) != null) {
                callback.onError(new QBResponseException(422, "login has already been taken"));
                return;
            }
            QBUser stored = new QBUser(user);
            stored.setId(++lastId);
            users.put(stored.getId(), stored);
            callback.onSuccess(new QBUser(stored), null);
        };
    }

    public static Performer<QBUser> signIn(final QBUser user) {
        return callback -> {
            try {
                callback.onSuccess(new QBUser(check(user)), null);
            } catch (QBResponseException e) {
                callback.onError(e);
            }
        };
    }

    public static Performer<QBUser> updateUser(final QBUser user) {
        return callback -> {
            QBUser stored = users.get(user.getId());
            if (stored == null) {
                callback.onError(new QBResponseException(404, "user not found"));
                return;
            }
            if (user.getPassword() != null) {
                stored.setPassword(user.getPassword());
            }
            // Full name and tags are always overwritten, with null if the caller left them unset,
            // and the login never changes; the real service changes only the fields that are sent.
            stored.setFullName(user.getFullName());
            stored.setTags(new StringifyArrayList<String>(user.getTags()));
            callback.onSuccess(new QBUser(stored), null);
        };
    }

    public static Performer<Void> deleteUser(final int id) {
        return callback -> {
            if (users.remove(id) == null) {
                callback.onError(new QBResponseException(404, "user not found"));
            } else {
                callback.onSuccess(null, null);
            }
        };
    }

    /** The stored user whose login and password these are; the chat service signs in through it too. */
    public static QBUser check(QBUser user) throws QBResponseException {
        QBUser stored = find(user.getLogin());
        if (stored == null || !stored.getPassword().equals(user.getPassword())) {
            throw new QBResponseException(401, "unauthorized");
        }
        return stored;
    }

    private static QBUser find(String login) {
        for (QBUser stored : users.values()) {
            if (stored.getLogin().equals(login)) {
                return stored;
            }
        }
        return null;
    }
}
