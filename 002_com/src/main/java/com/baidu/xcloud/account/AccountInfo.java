/*
 * Holds an account's name, token, uid and a bundle of string extras, and carries them across a
 * Parcel so they can pass between processes. writeToParcel and readFromParcel must keep the same
 * order (extras bundle, then name, token and uid), or values land in the wrong fields.
 */
package com.baidu.xcloud.account;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {
    /**
     * Fields start non-null, so a default-built instance returns empty strings and an empty bundle
     * rather than null.
     */
    private String uid = "";
    private String token = "";
    private Bundle extras = new Bundle();
    private String name = "";

    /**
     * Rebuilds an instance straight from a Parcel written by writeToParcel.
     */
    private AccountInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    public AccountInfo(String name, String token, String uid) {
        this.name = name;
        this.token = token;
        this.uid = uid;
    }

    /**
     * Token and uid keep their empty starting values here.
     */
    public AccountInfo(String name) {
        this.name = name;
    }

    public static final Parcelable.Creator CREATOR = new AccountInfoCreator();

    public AccountInfo() {
    }

    public String getName() {
        return this.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
        extras.readFromParcel(parcel);
        name = parcel.readString();
        token = parcel.readString();
        uid = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        extras.writeToParcel(parcel, flags);
        parcel.writeString(name);
        parcel.writeString(token);
        parcel.writeString(uid);
    }

    public void putExtra(String key, String value) {
        extras.putString(key, value);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns null when nothing was stored under the key, as Bundle.getString does.
     */
    public String getExtra(String key) {
        return extras.getString(key);
    }
}
