package com.baidu.xcloud.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an AccountInfo from a parcel by filling a new empty instance through its
 * readFromParcel.
 */
class AccountInfoCreator implements Parcelable.Creator<AccountInfo> {
    @Override
    public AccountInfo createFromParcel(Parcel parcel) {
        AccountInfo info = new AccountInfo();
        info.readFromParcel(parcel);
        return info;
    }

    @Override
    public AccountInfo[] newArray(int size) {
        return new AccountInfo[size];
    }
}
