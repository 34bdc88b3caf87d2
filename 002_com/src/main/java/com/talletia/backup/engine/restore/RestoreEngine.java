/*
 * Restores data by running one composer per BackupParameter against the files under path.
 * startRestore first loads version info from the XML in path and builds the composers through
 * ComposerFactory. It then lets a subclass prepare data in transDataBeforeRestore, reports the
 * total count and runs the composers. A failing composer does not stop the others; only a cancel
 * does.
 */
package com.talletia.backup.engine.restore;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.utils.VersionInfo3G;

import java.util.ArrayList;
import java.util.List;

/**
 * Restore counterpart of BackupEngine; its composers read from path.
 */
public class RestoreEngine {
    protected static final String TAG = "BackupEngine";
    protected List<Composer> composerList;
    protected Context context;
    protected IProgressReporter reporter;
    protected boolean isCancel;
    protected String path;
    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected String filePath;

    public RestoreEngine(Context context, IProgressReporter reporter, String localPath) {
        this.context = context;
        this.reporter = reporter;
        this.path = localPath;
        composerList = new ArrayList<Composer>();
    }

    public RestoreEngine(Context context, IProgressReporter reporter, String localPath, String restoreFile) {
        this.context = context;
        this.reporter = reporter;
        this.path = localPath;
        this.filePath = restoreFile;
        composerList = new ArrayList<Composer>();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns false only when a composer could not be created, and the completion message is still
     * posted in that case. The message is skipped only when cancel was called. Composer results do
     * not affect the return value.
     */
    public boolean startRestore(List<BackupParameter> list) {
        boolean bResult = false;

        VersionInfo3G.getInstance().readVerInfoFromXml(path);

        if (setupComposer(list)) {
            transDataBeforeRestore();
            reporter.postMsgAllComposerDataCount(getAllComposerDataCount());
            startComposer();
            bResult = true;
        }

        if (!isCancel) {
            reporter.postMsgAllComposerCompleted();
        }
        return bResult;
    }

    private int getAllComposerDataCount() {
        int count = 0;
        for (Composer composer : composerList) {
            count += composer.getTotalNum();
        }
        return count;
    }

    protected boolean setupComposer(List<BackupParameter> list) {
        Log.d(TAG, "setupComposer begin...");
        boolean result = generateComposerList(list);
        Log.d(TAG, "setupComposer finish");
        return result;
    }

    /**
     * Cancel is checked before each composer and ends the loop. A composer whose init returns
     * false gets onEnd with OKB_TASK_FAIL and is skipped without onStart. An exception from init
     * or compose also ends as OKB_TASK_FAIL, so onEnd runs once for each composer that passed the
     * cancel check.
     */
    protected void startComposer() {
        Log.d(TAG, "BackupThread begin...");
        for (Composer composer : composerList) {
            Log.d(TAG, "Backup->composer:" + composer.getName() + " start...");

            if (composer.isCancel()) {
                Log.d(TAG, "Backup->composer:" + composer.getName() + " canceled");
                break;
            }

            // 8194: failed
            int result = CommDefine.OKB_TASK_FAIL;
            try {
                composer.setInPath(path);
                if (!composer.init()) {
                    composer.onEnd(result);
                    continue;
                }else{
                    composer.onStart();
                }

                Log.d(TAG, "BackupThread-> composer:" + composer.getName() + " init finish");
                result = composer.compose();
            } catch (Exception e) {
                e.printStackTrace();
                Logging.e("RestoreEngine throw exception:" + e.getMessage());
                result = CommDefine.OKB_TASK_FAIL;
            }
            composer.onEnd(result);
            Logging.d("BackupThread-> composer:" + composer.getName() + " finish");
        }
    }

    /**
     * Stops at the first job that has no restore composer and returns false, so startRestore skips
     * the whole run.
     */
    private boolean generateComposerList(List<BackupParameter> list) {
        for (BackupParameter backupParam : list) {
            Composer composer = ComposerFactory.createRestoreComposerEntity(backupParam, context);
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

    /**
     * Unlike BackupEngine, the flag is set even when no composers exist yet, which suppresses the
     * completion message.
     */
    public void cancel() {
        isCancel = true;
        if (composerList != null && composerList.size() > 0) {
            for (Composer composer : composerList) {
                composer.setCancel(true);
            }
        }
    }

    /**
     * Runs after the composers are built and before the total count is reported; empty here.
     */
    protected void transDataBeforeRestore() {
    }
    

}
