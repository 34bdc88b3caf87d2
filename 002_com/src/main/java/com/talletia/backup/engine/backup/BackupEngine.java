/*
 * Runs a backup as a chain of composers. startBackup creates the root directory, builds one
 * composer per BackupParameter through ComposerFactory and reports the total item count. It then
 * runs each composer in turn into path and calls transDataAfterBackup. cancel flags every composer
 * and the engine. The flag is checked before each composer and again after transDataAfterBackup.
 * On cancel or failure the directory is deleted unless the first job is APPS.
 */
package com.talletia.backup.engine.backup;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.util.Log;

import com.talletia.backup.cloudbackup.backupinfo.exception.CancelException;
import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.talletia.backup.composer.DataType.APPS;

/**
 * Runs composers in list order, writing under path; a subclass may then move the output in
 * transDataAfterBackup (a local backup leaves it there).
 */
public class BackupEngine {
    protected static final String TAG = "BackupEngine";
    protected List<Composer> composerList;
    protected Context context;
    protected IProgressReporter reporter;
    protected boolean isCancel;
    protected String path;
    /**
     * Not assigned in this class; getOutputPath returns null unless a subclass sets it.
     */
    protected String outputPath;


    public BackupEngine(Context context, IProgressReporter reporter, String rootPath) {
        this.context = context;
        this.reporter = reporter;
        this.path = rootPath;
        composerList = new ArrayList<Composer>();
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Returns true only when every step finishes without an exception and no cancel was flagged. A
     * cancel does not post the all-completed message. Any other exception does post it, after the
     * temporary data is removed.
     */
    public boolean startBackup(List<BackupParameter> list) {
        boolean result = false;
        try {
            if (!setupComposer(list)) {
                Logging.e("setupComposer failed.");
                throw new IOException("setupComposer failed.");
            }
            reporter.postMsgAllComposerDataCount(getAllComposerDataCount());
            startComposer();
            transDataAfterBackup();
            // Catches a cancel that arrived during the last composer or during
            // transDataAfterBackup, which would otherwise be reported as complete.
            if(isCancel){
                throw new CancelException("backup canceld.");
            }
            reporter.postMsgAllComposerCompleted();
            result = true;
        } catch (CancelException e) {
            e.printStackTrace();
            // APPS jobs keep their directory on cancel; list.get(0) requires a non-empty list.
            if (!list.get(0).getType().equals(APPS)) {
                clearBackupTmpData();
            }
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            Logging.e("backup exception:" + e.getMessage());
            if (!list.get(0).getType().equals(APPS)) {
                clearBackupTmpData();
            }
            reporter.postMsgAllComposerCompleted();
            result = false;
        }
        return result;
    }

    private void clearBackupTmpData() {
        FileHelper help = new FileHelper();
        help.delDir(path);
    }

    protected int getAllComposerDataCount() {
        int count = 0;
        for (Composer composer : composerList) {
            count += composer.getTotalNum();
        }
        return count;
    }

    /**
     * The directory must exist before composers are built. If mkSdDir fails, no composer is
     * created and startBackup throws.
     */
    private boolean setupComposer(List<BackupParameter> list) {
        Log.d(TAG, "setupComposer begin...");
        boolean result = false;
        boolean bResult = createBackupDir();

        if (!bResult) {
            Log.e(TAG, "setupComposer failed");
            result = false;
        } else {
            result = generateComposerList(list);
            Log.d(TAG, "setupComposer finish");
        }

        return result;
    }

    /**
     * Each composer goes through setOutPath, the cancel check, init, onStart, compose and
     * onEnd(result), in that order. A success registers the composer with VersionInfo3G, and a
     * cancel result aborts the remaining composers. Any other result except OKB_TASK_EXIST clears
     * that composer's output and moves on to the next.
     */
    private void startComposer() throws CancelException{
        Log.d(TAG, "BackupThread begin...");
        boolean isNothing = true;
        for (Composer composer : composerList) {
            Logging.d("Backup->composer:" + composer.getName() + " start...");
            composer.setOutPath(path);
            if (composer.isCancel()) {
                Logging.d("Backup->startComposer:" + composer.getName() + " canceled");
                throw new CancelException("backup canceld.");
            }
            composer.init();
            composer.onStart();
            Logging.d("BackupThread-> composer:" + composer.getName() + " init finish");
            int result = composer.compose();
            composer.onEnd(result);
            Logging.d("BackupThread-> composer:" + composer.getName() + " finish");
            // 8193: succeeded, 8195: canceled, 8198: no data
            if (result == CommDefine.OKB_TASK_SUCCESS) {
                isNothing = false;
                VersionInfo3G.getInstance().addComponent(composer);
            } else if (result == CommDefine.OKB_TASK_CANCEL) {
                throw new CancelException("backup canceld.");
            } else {
                if (CommDefine.OKB_TASK_EXIST != result) {
                    Logging.d("backup " + composer.getName() + " result=" + result + ",clear tmp data");
                    composer.clearData();
                }
            }
        }
        // If no composer succeeded, for example because each one returned the no-data result, the
        // whole backup directory is removed.
        if (isNothing) {
            deleteBackupDir();
        }
        // The version XML is written to path even after that removal.
        VersionInfo3G.getInstance().writeVerInfo2Xml(path);
    }

    /**
     * Stops at the first job the factory cannot map and returns false; composers added before it
     * stay in composerList.
     */
    private boolean generateComposerList(List<BackupParameter> list) {
        for (BackupParameter type : list) {
            Composer composer = ComposerFactory.createBackupComposerEntity(type, context);
            if (composer != null) {
                addComposer(composer);
            } else {
                return false;
            }
        }
        return true;
    }

    private void addComposer(Composer composer) {
        if (composer != null) {
            composer.setReporter(reporter);
            composerList.add(composer);
        }
    }

    private boolean createBackupDir() {
        return CommonFunctions.mkSdDir(path);
    }

    private void deleteBackupDir() {
        CommonFunctions.deleteDirRecursion(path);
    }

    /**
     * With an empty list nothing is flagged and isCancel stays false.
     */
    public void cancel() {
        if (composerList != null && composerList.size() > 0) {
            for (Composer composer : composerList) {
                composer.setCancel(true);
            }
            isCancel = true;
        }
    }

    /**
     * Hook for subclasses to move the finished output. startBackup treats an IOException from it
     * as a failure.
     */
    protected void transDataAfterBackup() throws IOException {
    }
}
