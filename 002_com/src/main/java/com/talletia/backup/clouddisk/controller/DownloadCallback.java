package com.talletia.backup.clouddisk.controller;

import com.baidu.upload.bl;

/**
 * Progress is ignored. The only work done here is the wait inside isCancelled.
 */
class DownloadCallback extends bl {
    final CloudDisk cloudDisk;

    DownloadCallback(CloudDisk cloudDisk) {
        this.cloudDisk = cloudDisk;
    }

    @Override
    public void a(long current, long total) {
    }

    // Waits while the thread is blocked; a download is never stopped from here.
    @Override
    public boolean b() {
        if (cloudDisk.threadStatus.isCancelled())
            return true;
        else
            return true;
    }
}
