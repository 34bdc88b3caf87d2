/*
 * Rates one data type for backup and backs it up. detect marks enabled types as needing backup and
 * disabled ones as Perfection. getPenalty then weighs pending types by kind, and backup composes
 * the type into the given path, switching to Perfection on success.
 */
package com.talletia.backup.detection;

import android.content.Context;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.utils.VersionInfo3G;

public class DataTypeDetection extends BaseDetection
{
    /**
     * Receives the composer's progress callbacks during backup; every callback is empty, so
     * nothing is reported.
     */
    IProgressReporter reporter = new NoOpReporter(this);

    private DataType dataType = null;

    public DataTypeDetection(DataType type)
    {
        dataType = type;
    }

    @Override
    public void detect()
    {
        boolean enabled = BackupCommonUtils.isTypeEnabled(dataType);
        if (enabled)
        {
            status = DetectionStatus.Need_Backup_Updates;
        }
        else
        {
            status = DetectionStatus.Perfection;
        }

    }

    @Override
    public int getPenalty()
    {
        // Perfection and Ignore cost nothing; any other status, including Not_Dectected, uses the
        // per-type weight.
        if (status.equals(DetectionStatus.Perfection)
                || status.equals(DetectionStatus.Ignore))
        {
            return 0;
        }
        else
        {
            return computePenalty();
        }
    }

    private int computePenalty()
    {
        // PHONEBOOK weighs -20, NOTES, SMS and MMS weigh -5 each, and any other type -2. For
        // example, pending PHONEBOOK, SMS and one other type sum to -27 before the manager applies
        // its floor.
        int penalty = -2;
        switch (dataType)
        {
        case NOTES:
            penalty = -5;
            break;
        case SMS:
            penalty = -5;
            break;
        case MMS:
            penalty = -5;
            break;
        case PHONEBOOK:
            penalty = -20;
            break;
        default:
            penalty = -2;
            break;
        }

        return penalty;
    }

    @Override
    public int backup(String path, Context context)
    {
        BackupItem item = new BackupItem(dataType, null);
        Composer composer = ComposerFactory.createComposer(item, context);
        composer.setOutPath(path);
        composer.setReporter(reporter);
        composer.init();
        int rst = composer.compose();
        Logger.debug("DataDetections:" + composer.getName() + " result:" + rst);
        // 8193: backup succeeded
        if (rst == CommDefine.OKB_TASK_SUCCESS)
        {
            status = DetectionStatus.Perfection;
            // On success, every type except GALLERY also registers its composer with
            // VersionInfo3G.
            if (!DataType.GALLERY.equals(dataType))
            {
                VersionInfo3G info = VersionInfo3G.getInstance();
                info.addComponent(composer);
            }
        }

        return rst;
    }

    public DataType getDataType()
    {
        return dataType;
    }
}
