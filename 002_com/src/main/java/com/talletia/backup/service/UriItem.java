/*
 * Pairs a ContentObserver with the Uri it is to watch in one mutable record.
 */
package com.talletia.backup.service;

import android.database.ContentObserver;
import android.net.Uri;

class UriItem {
    public ContentObserver observer;
    public Uri uri;

    public UriItem(ContentObserver tmpObserver, Uri tmpUri) {
        observer = tmpObserver;
        uri = tmpUri;
    }
}
