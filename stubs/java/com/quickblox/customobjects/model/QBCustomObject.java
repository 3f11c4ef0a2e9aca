// Stand-in for the QuickBlox SDK (not served here): a record of a custom class.
package com.quickblox.customobjects.model;

import java.util.HashMap;

public class QBCustomObject {
    private final String className;
    private HashMap<String, Object> fields = new HashMap<String, Object>();

    public QBCustomObject(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public HashMap<String, Object> getFields() {
        return fields;
    }

    public void setFields(HashMap<String, Object> fields) {
        this.fields = fields;
    }
}
