/*
 * Builds the JSON client description that ZTEFeedback posts. Account and user id come from static
 * setters shared by every instance, while the package name and version come from the context and
 * the model and OS release come from Build.
 */
package com.talletia.feedback.sdk;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the feedback service is told about the client: the signed-in user, the app and the phone.
 */
class ClientInfo {
    /**
     * Starts as an empty string, so the account key is present even before setUserAccount runs.
     */
    private static String userAccount = "";
    private static String userId;
    private final Context context;

    ClientInfo(Context context) {
        this.context = context;
    }

    static void setUserAccount(String account) {
        userAccount = account;
    }

    static void setUserId(String id) {
        userId = id;
    }

    String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("account", userAccount);
            // org.json drops a key whose value is null, so uid is left out until setUserId has
            // given a value.
            obj.put("uid", userId);
            obj.put("package", context.getPackageName());
            obj.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            obj.put("model", Build.MODEL);
            obj.put("os", Build.VERSION.RELEASE);
        } catch (Exception e) {
            // A failure, such as the package lookup throwing, keeps the keys already put and
            // returns the rest missing rather than failing.
            FeedbackLog.logInfo("client info incomplete: " + e);
        }
        return obj.toString();
    }
}
