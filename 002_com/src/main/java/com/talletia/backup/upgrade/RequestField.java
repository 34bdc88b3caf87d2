package com.talletia.backup.upgrade;

/**
 * The named fields of an update request. A field of the app description whose name is not here
 * goes into the request as a custom pair.
 */
enum RequestField {
    OPERATOR("operator"), COUNTRY("country"), DEVICE("device"), VERSIONNAME("versionName"), APPNAME("appName");

    private final String key;

    RequestField(String key) {
        this.key = key;
    }

    void set(UpdateRequest request, String value) {
        request.putString(key, value);
    }
}
