// Stand-in for the QuickBlox SDK (not served here): a request that the in-process service answers.
package com.quickblox.core.server;

import com.quickblox.core.QBEntityCallback;

public interface Performer<T> {
    void performAsync(QBEntityCallback<T> callback);
}
