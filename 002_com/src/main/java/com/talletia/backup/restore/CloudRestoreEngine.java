/*
 * Restores data from a downloaded cloud backup archive by reusing the composer steps of
 * ActivityBackupEngine. restore passes the task list to the inherited start. The overridden
 * setupComposers first unzips the archive from secondPath into outPath. Unless the run was
 * cancelled, it then collects per-folder item counts from num.info files, writes backup.xml using
 * backupinfo.xml and those counts, loads version info from the same directory, and only then lets
 * the parent set up composers. doBackup is left empty.
 */
package com.talletia.backup.restore;

import android.content.Context;

import com.talletia.backup.cloudbackup.archive.ZipHelper;
import com.talletia.backup.common.Logger;
import com.talletia.backup.engine.ActivityBackupEngine;
import com.talletia.backup.engine.BackupListManifest;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.utils.VersionInfo3G;
import com.talletia.backup.view_blueBG.ProcessingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class Restore Engine
 */
public class CloudRestoreEngine extends ActivityBackupEngine {

    /*
     * Constructor
     */
    public CloudRestoreEngine(Context ctx, IProgressReporter reporter,
            String backupDir) {
        super(ctx, reporter, backupDir);
    }

    public CloudRestoreEngine(Context ctx, IProgressReporter reporter,
            String backupDir, String backFileName) {
        super(ctx, reporter, backupDir, backFileName);
    }

    /**
     * Parse Backup Information Xml File
     * 
     * @param unzipDir
     */
    private void parseBackupXml(String unzipDir,
            List<BackupItemEntry> CloudRestoreItemList) {
        // parse backupinfo.xml
        BackupListManifest manifest = new BackupListManifest();
        // backupinfo.xml is expected at the root of the unzip directory, not inside a subfolder.
        String backupInfoFPath = unzipDir + File.separator
                + "backupinfo.xml";
        boolean isRead = manifest.readBackupInfo(backupInfoFPath);
        // If backupinfo.xml cannot be read, backup.xml is not written and no error is raised;
        // setupComposers carries on regardless.
        if (isRead) {
            // handle backup.xml with the item list
            String backupListXml = unzipDir + File.separator
                    + "backup.xml";
            // The list may be empty when no subfolder had a readable num.info, and it is still
            // passed on.
            manifest.saveToFile(backupListXml, CloudRestoreItemList);
        }
    }

    /**
     * Read The Item information from folder,
     * 
     * @param restoreDir
     * @return List<BackupItemEntry>
     */
    private List<BackupItemEntry> readRestoreItems(String restoreDir) {
        List<BackupItemEntry> cloudRestoreItemList = new ArrayList<BackupItemEntry>();
        File restoreFile = new File(restoreDir);

        File[] fileList = restoreFile.listFiles();
        // Only immediate subdirectories are examined; plain files at the top level are skipped.
        for (File subFile : fileList) {
            if (subFile.isDirectory()) {
                // Example: a folder "contact" whose num.info first line is "25" yields an entry
                // with backupName "contact" and itemCount 25.
                String numInfoFilePath = subFile.getPath()
                        + File.separator
                        + "num.info";
                File numFile = new File(numInfoFilePath);

                if (numFile.exists()) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(numFile));
                        String numLine = reader.readLine();
                        // An empty num.info gives a null first line, and that folder then produces
                        // no entry.
                        if (numLine != null) {
                            BackupItemEntry itemEntry = new BackupItemEntry();
                            itemEntry.backupName = subFile.getName();
                            itemEntry.itemCount = Integer.parseInt(numLine);
                            cloudRestoreItemList.add(itemEntry);
                        }
                    } catch (Exception e1) {
                        if (null != e1) {
                            Logger.debug("Exception:" + e1.getMessage());
                        }
                    } finally {
                        // Closes the reader whether or not reading succeeded; a failure to close
                        // is ignored.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
        return cloudRestoreItemList;
    }

    /**
     * Left empty; this engine works only through the restore path.
     */
    @Override
    protected void doBackup() {

    }

    /** Unzips the downloaded backup and restores the tasks' data from it. */
    public boolean restore(List tasks, ProcessingActivity activity) {
        // Returns the result of start unchanged.
        return start(tasks, activity);
    }

    @Override
    protected boolean setupComposers(List type,
            ProcessingActivity activity) {
        Logger.debug("RestoreEngineCloud setupComposer");
        boolean result = false;

        ZipHelper zipHelper = new ZipHelper();
        try {

            // The unzip has to come first, because every later step reads files from outPath.
            zipHelper.unzip(secondPath, outPath);
            Logger.debug("unzip Restore data to Dir:" + outPath);

            // Cancellation is checked only once, after the unzip; if it is set, the method returns
            // false without calling the parent.
            if (!canceled) {

                List<BackupItemEntry> cloudRestoreItemList = readRestoreItems(outPath);
                parseBackupXml(outPath, cloudRestoreItemList);
                VersionInfo3G.getInstance().readVerInfoFromXml(outPath);
                // The only path on which the result can become true.
                result = super.setupComposers(type, activity);

            } else {
                Logger.debug("setComposer caneled");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("unzip Restore data failed.");
        }
        return result;
    }

    @Override
    protected void runComposers() {
        // Only delegates to the parent; no cloud-specific work happens at this stage.
        super.runComposers();
    }

}
