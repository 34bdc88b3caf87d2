/*
 * Runs the repair pass for a list of detections on a background thread. For each detection it
 * finds the matching row, marks it waiting, calls backup with the activity's path and context,
 * then marks the row success or failed, posting a refresh after each change. Afterwards it updates
 * the title and summary, and for data runs with any success it writes version info and processed
 * flags. cancel may be called from another thread and takes effect before the next item starts.
 */
package com.talletia.backup.activity;

import com.talletia.backup.common.BackupDataUpdateChecker;
import com.talletia.backup.detection.AppDetection;
import com.talletia.backup.detection.BaseDetection;
import com.talletia.backup.detection.DataTypeDetection;
import com.talletia.backup.detection.DetectionManager;
import com.talletia.backup.mmi.R;
import com.talletia.backup.utils.VersionInfo3G;

import java.util.Iterator;
import java.util.List;

class DetectionScanThread extends Thread {
    final DetectionDetailActivity activity;
    List items;
    /**
     * volatile, so a cancel set on another thread is seen by the loop without locking.
     */
    private volatile boolean cancelled = false;

    public DetectionScanThread(DetectionDetailActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void run() {
        DetectionManager.getInstance().setFinished(true);
        boolean needAgreePermission = false;
        boolean appFlag = false;
        int count = 0;
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            DetectionItemView itemView = null;
            BaseDetection detectItem = (BaseDetection) iterator.next();
            DataTypeDetection dataTypeItem;
            if (detectItem instanceof DataTypeDetection) {
                dataTypeItem = (DataTypeDetection) detectItem;
                itemView = this.activity.findItemByDataType(dataTypeItem.getDataType());

            } else if (detectItem instanceof AppDetection) {
                // One app detection is enough to make the whole run report as an app run.
                appFlag = true;
                AppDetection appDetect = (AppDetection) detectItem;
                itemView = this.activity.findItemByAppName(appDetect.getPackageName());
                dataTypeItem = null;
            } else {
                dataTypeItem = null;
            }

            // Checked once per item, after the row lookup and before its backup, so an item
            // already backing up runs to its end.
            if (this.cancelled) {
                break;
            }

            if (itemView.setState(DetectionState.STATE_WAITING)) {
                this.activity.postRefresh();
            }

            int nextState = detectItem.backup(this.activity.backupPath,
                    this.activity.context);
            // Only 8193 counts as success; every other code, including 8196, marks the row failed.
            if (nextState == 8193) {
                ++count;
                if (dataTypeItem != null) {
                    int val = dataTypeItem.getDataType().ordinal();
                    BackupDataUpdateChecker.getInstance().addProcessedType(val);
                    BackupDataUpdateChecker.getInstance()
                            .clearCachedCounts(
                                    this.activity.context, val);
                }

                if (itemView.setState(DetectionState.STATE_SUCCESS)) {
                    this.activity.postRefresh();
                }
            } else {
                // 8196 still fails the row but also makes the summary ask for permission.
                if (nextState == 8196) {
                    needAgreePermission = true;
                }

                if (itemView.setState(DetectionState.STATE_FAILED)) {
                    this.activity.postRefresh();
                }
            }
        }

        this.activity.updateTitle(appFlag, this.items);
        // For example, three data detections returning 8193, 8193 and 8196 give a data summary
        // with count 2 and needAgreePermission true, after which version info and flags are saved.
        if (appFlag) {
            this.activity.updateSummary(count,
                    R.string.detectionTypeApp, needAgreePermission);
        } else {
            this.activity.updateSummary(count,
                    R.string.detectionTypeData, needAgreePermission);
            // Version info and processed flags are written only for data runs with at least one
            // success; app runs skip this.
            if (count > 0) {
                VersionInfo3G.getInstance().writeVerInfo2Xml(this.activity.backupPath);
                BackupDataUpdateChecker.getInstance().saveProcessedFlags();
            }
        }

        this.activity.postRefresh();
    }
}
