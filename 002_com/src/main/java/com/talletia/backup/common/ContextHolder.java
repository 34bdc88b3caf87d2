/*
 * Composer subclass that does no work: compose returns 0, getFolderDir returns null and init
 * returns false, leaving only the Context held by the superclass.
 */
package com.talletia.backup.common;

import android.content.Context;

import com.talletia.backup.composer.Composer;

class ContextHolder extends Composer {

    public ContextHolder(Context context) {
        super(context);
    }

    @Override
    public int compose() {
        return 0;
    }

    @Override
    public String getFolderDir() {
        return null;
    }

    @Override
    public boolean init() {
        return false;
    }

}
