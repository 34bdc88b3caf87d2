/*
 * After the base backup, moves the backup folder into a temporary directory and encrypts it with
 * the password into an archive. The archive is then copied beside where the folder was, and the
 * outcome goes to reporter.cryptStatus. Cancellation is checked at three points, and each check
 * deletes what the run has produced so far. The progress total is raised by one step per composer
 * for the encryption work.
 */
package com.talletia.backup.engine.backup;

import android.content.Context;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.reporter.IProgressReporter;

import java.io.File;

public class BackuEngineEncrypt extends BackupEngine {

    private String passWord = "";

    /**
     * Recomputed in getAllComposerDataCount as one step per composer; for example, 3 composers
     * holding 50 items give a total of 53.
     */
    private int addCountForEncrypt = 1;

    /**
     * Both folders are fixed at construction as temporary/temporary under the SD root path.
     */
    private String ROOT_DIR = PathInfo.getRootSDPath() + File.separator + "temporary";

    private String TEMP_DIR = ROOT_DIR + File.separator + "temporary";

    /**
     * Callable only inside this class, and it leaves passWord as the empty string.
     */
    private BackuEngineEncrypt(Context context, IProgressReporter reporter, String filePath) {
        super(context, reporter, filePath);
    }

    public BackuEngineEncrypt(Context context, IProgressReporter reporter, String filePath,
            String password) {
        super(context, reporter, filePath);
        passWord = password;
    }

    @Override
    protected int getAllComposerDataCount() {
        int curCount = super.getAllComposerDataCount();
        addCountForEncrypt = composerList.size(); // here assume evey composer
                                                  // add 1
        return (curCount + addCountForEncrypt);
    }

    @Override
    public void transDataAfterBackup() {
        // Drops the last character of path, which must be a trailing separator for this to name
        // the folder; for example, /sd/backup/ becomes /sd/backup.
        String strPath = path.substring(0, path.length() - 1);
        File orginalPak = new File(strPath);
        String tmpFilePath = TEMP_DIR + File.separator + orginalPak.getName();
        if (!FileHelper.copyDirToDir(orginalPak.getAbsolutePath(), tmpFilePath)) {
            reporter.cryptStatus(CommDefine.OKB_TASK_FAIL);
            return;
        }

        // Runs only after the copy succeeded; from here on, the temporary copy holds the only
        // data.
        CommonFunctions.deleteDirRecursion(orginalPak.getAbsolutePath());

        // A cancel before encoding discards the data entirely and reports no status.
        if (isCancel) {
            CommonFunctions.deleteDirRecursion(tmpFilePath);
            return;
        }

        String zipName = CommonFunctionsFile.encodeData(context, tmpFilePath, passWord);
        // If encoding failed, the temporary copy is first copied back to the original folder; it
        // is kept when that copy fails, and removed otherwise.
        if (zipName == null && !FileHelper.copyDirToDir(tmpFilePath, orginalPak.getAbsolutePath())) {
            reporter.cryptStatus(CommDefine.OKB_TASK_FAIL);
            return;
        }
        CommonFunctions.deleteDirRecursion(tmpFilePath);

        if (zipName == null) {
            reporter.cryptStatus(CommDefine.OKB_TASK_FAIL);
            return;
        }
        File newPak = new File(zipName);
        if (isCancel) {
            boolean bRet = newPak.delete();
            Logging.d("delete file bRet = " + bRet);
            return;
        }
        // The archive keeps the name encodeData gave it and lands in the original folder's parent
        // directory.
        String dstFilePath = orginalPak.getParent() + File.separator + newPak.getName();
        if (!FileHelper.copyFileToFile(zipName, dstFilePath)) {
            boolean bRet = newPak.delete();
            Logging.d("delete file result = " + bRet);

            reporter.cryptStatus(CommDefine.OKB_TASK_FAIL);
            return;
        }

        boolean bDelRet = newPak.delete();
        Logging.d("delete file result = " + bDelRet);
        // A cancel after the copy still removes the archive in place and reports no status.
        if (isCancel) {
            File file = new File(dstFilePath);
            boolean bRet = file.delete();
            Logging.d("delete file result = " + bRet);
            return;
        } else {
            reporter.cryptStatus(CommDefine.OKB_TASK_SUCCESS);
            return;
        }
    }
}
