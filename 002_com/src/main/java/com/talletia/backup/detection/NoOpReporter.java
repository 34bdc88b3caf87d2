/*
 * Progress reporter whose every callback does nothing. DataTypeDetection hands it to each
 * composer, so composing a data type runs without any progress being reported to the user
 * interface. It holds a reference to the detection that created it.
 */
package com.talletia.backup.detection;

import com.talletia.backup.composer.Composer;
import com.talletia.backup.reporter.IProgressReporter;

class NoOpReporter implements IProgressReporter
{

    final DataTypeDetection detection;

    NoOpReporter(DataTypeDetection datatypedetection)
    {
        super();
        detection = datatypedetection;
    }

    public void updateCloudBackupFinish(int i)
    {
    }

    public void updateCloudDownloadStatus(int i)
    {
    }

    public void updateCloudRestoreFinish(int i)
    {
    }

    public void cloudRestoreStart()
    {
    }

    public void updateRestoreFailed()
    {
    }

    public void updateProcessStatus(Composer composer)
    {
    }

    public void postMsgAllComposerDataCount(int i)
    {
    }

    public void postMsgComposerZipedCompleted(int i)
    {
    }

    public void postMsgAllComposerCompleted()
    {
    }

    public void updateEndStatus(int i, int j)
    {
    }

    public void updateStartStauts(Composer composer)
    {
    }

    public void cryptStatus(int i)
    {
    }
}
