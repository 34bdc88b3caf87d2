package com.talletia.backup.format.vxx.vcard;

import com.pim.vcard.VCardEntry;
import com.pim.vcard.VCardEntryHandler;
import com.talletia.backup.composer.Composer;

/**
 * Counts each contact read from the vCard file on the composer, so that the restore progress moves.
 */
public class ProgressShower implements VCardEntryHandler {
    private final Composer composer;

    public ProgressShower(Composer composer) {
        this.composer = composer;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEntryCreated(VCardEntry entry) {
        composer.increaseComposed();
    }

    @Override
    public void onEnd() {
    }
}
