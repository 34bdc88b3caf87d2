package com.talletia.backup.service;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands restored or downloaded files to the system media scanner, so the gallery and the music
 * player list them.
 */
public class MediaScanner {

    private final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    /** A null MIME type lets the scanner take the type from the file. */
    public void scanFile(String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[] { path },
                mimeType == null ? null : new String[] { mimeType }, null);
    }
}
