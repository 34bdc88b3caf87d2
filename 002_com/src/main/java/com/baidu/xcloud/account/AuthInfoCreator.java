package com.baidu.xcloud.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an AuthInfo from a parcel through its Parcel constructor.
 */
class AuthInfoCreator implements Parcelable.Creator<AuthInfo> {
    @Override
    public AuthInfo createFromParcel(Parcel parcel) {
        return new AuthInfo(parcel);
    }

    @Override
    public AuthInfo[] newArray(int size) {
        return new AuthInfo[size];
    }
}
