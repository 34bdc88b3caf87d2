/*
 * Carries the token, user id, user name and bind type of an account answer across process bounds.
 * The Parcel constructor and writeToParcel handle the same four fields in the same order, three
 * strings and then an int; changing one without the other shifts every later field. CREATOR is the
 * static field Android looks up to rebuild the object.
 */
package com.baidu.xcloud.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable answer of the account service to a login or bind-detail request.
 */
public class AuthResponse implements Parcelable {
    private String accessToken;
    private String userId;
    private String userName;
    private int bindType;

    public AuthResponse(String accessToken, String userId, String userName, int bindType) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.userName = userName;
        this.bindType = bindType;
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    AuthResponse(Parcel parcel) {
        accessToken = parcel.readString();
        userId = parcel.readString();
        userName = parcel.readString();
        bindType = parcel.readInt();
    }

    public static final Creator<AuthResponse> CREATOR = new Creator<AuthResponse>() {
        @Override
        public AuthResponse createFromParcel(Parcel parcel) {
            return new AuthResponse(parcel);
        }

        @Override
        public AuthResponse[] newArray(int size) {
            return new AuthResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(accessToken);
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeInt(bindType);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getBindType() {
        return bindType;
    }

    @Override
    public String toString() {
        // The access token is left out of the text.
        return "AuthResponse[userId=" + userId + ", userName=" + userName + ", bindType=" + bindType + "]";
    }
}
