// Stand-in for the QuickBlox custom-objects service (not served here): keeps the records it is given, in process.
package com.quickblox.customobjects;

import com.quickblox.core.server.Performer;
import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;

public class QBCustomObjects {
    private static final ArrayList<QBCustomObject> records = new ArrayList<QBCustomObject>();

    public static Performer<QBCustomObject> createObject(final QBCustomObject record) {
        // Answers at once on the caller's thread, where the SDK's performAsync answers later from
        // the server.
        return callback -> {
            records.add(record);
            callback.onSuccess(record, null);
        };
    }

    public static Performer<ArrayList<QBCustomObject>> getObjects(final String className) {
        return callback -> {
            ArrayList<QBCustomObject> found = new ArrayList<QBCustomObject>();
            for (QBCustomObject record : records) {
                if (record.getClassName().equals(className)) {
                    found.add(record);
                }
            }
            callback.onSuccess(found, null);
        };
    }
}
