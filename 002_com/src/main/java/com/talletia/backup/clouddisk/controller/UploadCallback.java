/*
 * Upload progress callback: progress is ignored, and b returns false once the shared status is
 * Dead, after waiting while it is Blocked.
 */
package com.talletia.backup.clouddisk.controller;

import com.baidu.upload.bl;

class UploadCallback extends bl {
    final CloudDisk cloudDisk;

    UploadCallback(CloudDisk cloudDisk) {
        this.cloudDisk = cloudDisk;
    }

    @Override
    public void a(long current, long total) {
    }

    @Override
    public boolean b() {
        return !cloudDisk.threadStatus.isCancelled();
    }
}
