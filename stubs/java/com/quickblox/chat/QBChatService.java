// Stand-in for the QuickBlox chat service (not served here): logs a user of the in-process user table in.
package com.quickblox.chat;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class QBChatService {
    private static final QBChatService instance = new QBChatService();
    private QBUser user;

    public static QBChatService getInstance() {
        return instance;
    }

    public void login(QBUser user, QBEntityCallback<Void> callback) {
        try {
            QBUser stored = QBUsers.check(user);
            user.setId(stored.getId());
            this.user = user;
            callback.onSuccess(null, null);
        } catch (QBResponseException e) {
            callback.onError(e);
        }
    }

    public QBUser getUser() {
        return user;
    }
}
