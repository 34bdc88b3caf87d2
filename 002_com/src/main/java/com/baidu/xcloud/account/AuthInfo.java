/*
 * Carries app credentials, requested permissions and login data to the auth service as a login
 * request. Each constructor fixes an auth type: the two shortest pick TYPE_SIMPLE and
 * TYPE_WITH_ACCOUNT, the one ending in an int takes the caller's type, and the one with access
 * token and scope picks TYPE_FULL and leaves permissions empty. writeToParcel and readFromParcel
 * share one field order that must stay in step.
 */
package com.baidu.xcloud.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AuthInfo implements Parcelable {

    public static final int TYPE_WITH_ACCOUNT = 2;
    public static final int TYPE_THIRD_PARTY = 3;
    public static final int TYPE_SIMPLE = 1;

    public static final int TYPE_FULL = 5;

    public static final int TYPE_FOURTH = 4;

    private static final int TYPE_NONE = 0;

    /**
     * Starts as an empty list, so constructors given a null or empty permission list leave it
     * empty rather than null.
     */
    private List permissions = new ArrayList();
    private String redirectUri;
    private String appSecret;
    private String appKey;
    private String appId;
    private int authType;
    private String ticket;
    private String scope;
    private String accessToken;

    public AuthInfo(String appId, String appKey, List permissions) {
        authType = TYPE_SIMPLE;

        this.appId = appId;
        this.appKey = appKey;

        // Copies the caller's entries into this object's own list, so later changes to the
        // caller's list do not reach it.
        if (permissions != null && permissions.size() > 0) {
            this.permissions.addAll(permissions);
        }
    }

    public AuthInfo(String appId, String appKey, String redirectUri, List permissions) {
        authType = TYPE_WITH_ACCOUNT;

        this.appId = appId;
        this.appKey = appKey;
        this.redirectUri = redirectUri;

        if (permissions != null && permissions.size() > 0) {
            this.permissions.addAll(permissions);
        }
    }

    public AuthInfo(String appId, String appKey, String appSecret, String redirectUri, List permissions, int authType) {
        // The type is stored as given, with no check against the TYPE_ constants.
        this.authType = authType;

        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.redirectUri = redirectUri;

        if (permissions != null && permissions.size() > 0) {
            this.permissions.addAll(permissions);
        }
    }

    /**
     * Permissions are not set here and stay as the empty starting list.
     */
    public AuthInfo(String appId, String appKey, String appSecret, String redirectUri, String accessToken, String scope) {
        authType = TYPE_FULL;
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.redirectUri = redirectUri;
        this.accessToken = accessToken;
        this.scope = scope;
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel.
     */
    AuthInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    private void readFromParcel(Parcel parcel) {
        authType = parcel.readInt();
        appId = parcel.readString();
        appKey = parcel.readString();
        appSecret = parcel.readString();
        // Reads the string list into the existing permissions list instead of making a new one.
        parcel.readStringList(permissions);
        redirectUri = parcel.readString();
        ticket = parcel.readString();
        scope = parcel.readString();
        accessToken = parcel.readString();
    }

    public static final Creator CREATOR = new AuthInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order is authType, appId, appKey, appSecret, permissions, redirectUri, ticket, scope,
        // accessToken; readFromParcel reads in the same order, so a new field must go in at the
        // same spot in both.
        parcel.writeInt(authType);
        parcel.writeString(appId);
        parcel.writeString(appKey);
        parcel.writeString(appSecret);
        parcel.writeStringList(permissions);
        parcel.writeString(redirectUri);
        parcel.writeString(ticket);
        parcel.writeString(scope);
        parcel.writeString(accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes by the caller show up
     * here.
     */
    public void setPermissions(List permissions) {
        this.permissions = permissions;
    }

    /**
     * Returns the internal list, so changes made through it alter what gets written to a Parcel.
     */
    public List getPermissions() {
        return permissions;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public final void setScope(String scope) {
        this.scope = scope;
    }

    public String getTicket() {
        return ticket;
    }

    public final String getScope() {
        return scope;
    }
}
