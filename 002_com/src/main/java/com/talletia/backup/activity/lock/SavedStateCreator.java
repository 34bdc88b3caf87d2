/*
 * Parcelable creator that rebuilds LockPatternView.SavedState through its Parcel constructor; the
 * untyped overrides delegate to the typed helpers.
 */
package com.talletia.backup.activity.lock;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    public LockPatternView.SavedState newSavedState(Parcel in) {
        return new LockPatternView.SavedState(in);
    }

    public LockPatternView.SavedState[] newSavedStateArray(int size) {
        return new LockPatternView.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return newSavedState(in);
    }

    @Override
    public Object[] newArray(int size) {
        // The returned array has size slots, each null, as every new Java array starts.
        return newSavedStateArray(size);
    }
}
