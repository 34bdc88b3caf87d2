/*
 * Runs shell commands as root by starting a fresh su process for each command and returning its
 * exit status. execCmd decodes an "arg0;arg1;arg2;op" string and dispatches it to one operation.
 * Most operations try the bundled busybox binary first and then repeat the plain system command
 * when that fails and USE_DEFAULT_CMD is set. Static state is shared by every caller: mHaveRoot is
 * set by haveRoot, and DEEP is set by setChownDeep. setChownDeep measures a directory only after
 * haveRoot has succeeded once, and DEEP limits how many levels the chownDir fallback reaches.
 */
package com.talletia.backup.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.utils.TarToolUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class RootCmdUtil {
    // command format: arg0;arg1;arg2;op (op 0:install; 1:tar; 2:release tar; 3:getDirSize; 4:tar without lib; 5:cp; 6:rm; 7:chown; 8:chmod; 9:kill)
    final static String BACKUP_PACK = "com.talletia.backup.mmi";
    /**
     * The trailing space lets a command be appended directly, giving for example
     * ".../files/busybox rm -rf 'x'".
     */
    final static String BUSYBOXPATH = "/data/data/" + BACKUP_PACK + "/files/busybox ";
    /**
     * Staging area used only by the tarWithoutLib fallback, which wipes it before use and again in
     * its finally block.
     */
    final static String BACKUP_APP_TEMP_DIR = PathInfo.getAPPDATA() + BACKUP_PACK
            + "/temp";
    /**
     * chownDir issues DEEP + 1 chown commands, so the default of 3 covers src plus three levels of
     * globs.
     */
    private static int DEEP = 3; /** directory depth used by chownDir, set by setChownDeep **/
    
    private static boolean USE_DEFAULT_CMD = true; /** whether use the default cmd when busybox's cmd failed**/
    
    /**
     * If haveRoot has not yet succeeded, DEEP becomes 0 and chownDir changes src alone.
     */
    public static void setChownDeep(String src){
        if(mHaveRoot){
            DEEP = getDirDeep(src);
        }else{
            DEEP = 0;
        }
    }
    
    /*
     * Returns the depth of the directory tree below src: 0 for a non-directory,
     * at least 1 for a directory.
     */
    private static int getDirDeep(String src) {
        
        File dir = new File(src);
        int rc = 0;
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // listFiles returns null when the directory cannot be read, and that case is treated
            // as having no children.
            if (children == null) {
                children = new File[0];
            }
            int count = 0;
            int[] deeps = new int[children.length];
            for (File file : children) {
                if(file.isDirectory()) {
                    // Example: root/a/b with no further subdirectories gives b=1, then a=1+1=2,
                    // then root=2+1=3.
                    deeps[count++] = getDirDeep(file.getAbsolutePath()) + 1;
                }
            }
            // A directory with no subdirectories still counts as depth 1, which separates it from
            // a plain file (0).
            rc = 1;
            for (int i = 0; i < count; i++) {
                if (rc < deeps[i]) {
                    rc = deeps[i];
                }
            }
        }
        
        return rc;
    }
    
    /**
     * Sends strCmd followed by "exit" to a new su shell and returns the shell's exit status. It
     * returns -1 if su cannot be started or any I/O or wait step throws.
     */
    public static int execRootCmdSilent(String strCmd) {
        int iRet = -1;
        
        Process process = null;
        DataOutputStream dos = null;
        try {
            // Merging stderr into stdout means the single drain loop below empties both streams.
            process = new ProcessBuilder("su").redirectErrorStream(true).start();
            dos = new DataOutputStream(process.getOutputStream());
            
            dos.writeBytes(strCmd + "\n");
            dos.flush();
            // The exit line ends the su shell, so its output reaches end of stream and waitFor can
            // return.
            dos.writeBytes("exit\n");
            dos.flush();
            byte[] buf = new byte[4096];
            // Output is read and discarded so the child cannot block on a full pipe before
            // exiting.
            while (process.getInputStream().read(buf) != -1) {
            }
            process.waitFor();
            iRet = process.exitValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dos = null;
            }
            // The process is destroyed on every path, including after an exception.
            if (process != null) {
                process.destroy();
            }
        }
        
        return iRet;
    }
    
    /**
     * Set to true only by haveRoot and never reset, so one success is cached for the life of the
     * process.
     */
    private static boolean mHaveRoot = false;
    public static boolean haveRoot() {
        
        // Only success is cached, so while root is unavailable each call starts another su
        // process.
        if (!mHaveRoot) {
            /**
             * make the bundled busybox executable; success also shows that root is available
            **/
            int ret = execRootCmdSilent("chmod 755 " + BUSYBOXPATH); 
            if (ret == 0) {
                mHaveRoot = true;
            }
        }

        return mHaveRoot;
    }
    
    /**
     * Returns the chosen operation's exit status, or 1 when the string has fewer than four fields
     * or an unknown op code.
     */
    public static int execCmd(String strCmd) {
        int iResult = 1;
        // split drops trailing empty fields: "a;b;;" yields two fields and returns 1, while
        // "/x.tar;;;2" yields four fields and extracts /x.tar.
        String cmdStr[] = strCmd.split(";");

        // Ops 0 to 5 take their paths from fields 0 and 1. Ops 6, 8 and 9 read field 1, and op 7
        // reads field 1 as the path and field 2 as the uid.
        if (!(cmdStr.length < 4)) {
            if (cmdStr[3].equals("0")) {
                iResult = install(cmdStr[0]);
            } else if (cmdStr[3].equals("1")) {
                iResult = tar(cmdStr[0], cmdStr[1]);
            } else if (cmdStr[3].equals("2")) {
                iResult = releaseTar(cmdStr[0]);
            } else if (cmdStr[3].equals("3")) {
                iResult = getDirSize(cmdStr[0]);
            } else if (cmdStr[3].equals("4")) {
                iResult = tarWithoutLib(cmdStr[0], cmdStr[1]);
            } else if (cmdStr[3].equals("5")) {
                iResult = copy(cmdStr[0], cmdStr[1]);
            } else if (cmdStr[3].equals("6")) {
                iResult = rmdir(cmdStr[1]);
            } else if (cmdStr[3].equals("7")) {
                iResult = chownUid(cmdStr[1], cmdStr[2]);
            } else if (cmdStr[3].equals("8")) {
                iResult = chmod(cmdStr[1]);
            } else if (cmdStr[3].equals("9")) {
                iResult = stop(cmdStr[1]);
            }
        }

        return iResult;
    }
    
    /**
     * Wraps arg in single quotes and turns each inner quote into '\'' so the shell sees the text
     * literally; for example a'b becomes 'a'\''b'.
     */
    private static String quote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }
    
    /**
     * Runs the system kill directly, with no busybox attempt.
     */
    private static int stop(String string) {
        String cmdForRoot = "kill " + quote(string);
        return execRootCmdSilent(cmdForRoot);
    }
    
    private static int chmod(String string) {
        String cmdForRoot = "chmod -R 751 " + quote(string);
        int iResult = execRootCmdSilent(BUSYBOXPATH + cmdForRoot);

        // The second attempt drops the busybox prefix and runs the system chmod with the same
        // arguments.
        if (USE_DEFAULT_CMD && iResult != 0) {
            iResult = execRootCmdSilent(cmdForRoot);
        }
        return iResult;
    }
    
    private static int chownUid(String src, String uid) {
        // The busybox form uses "uid:uid" as owner and group.
        String cmdForRoot = "chown -R " + quote(uid + ":" + uid) + " " + quote(src);
        int iResult = execRootCmdSilent(BUSYBOXPATH + cmdForRoot);

        if (USE_DEFAULT_CMD && iResult != 0) {
            // The fallback does not rerun the same command; it uses chownDir's "uid.uid" form
            // limited by DEEP.
            iResult = chownDir(uid, src);
        }
        return iResult;
    }
    
    private static int rmdir(String dir) {
        String cmdForRoot = "rm -rf " + quote(dir);
        int iResult = execRootCmdSilent(BUSYBOXPATH + cmdForRoot);

        if (USE_DEFAULT_CMD && iResult != 0) {
            iResult = execRootCmdSilent(cmdForRoot);
        }
        return iResult;
    }
    
    private static int copy(String src, String dst) {
        String cmdForRoot = "cp -f -R " + quote(src) + " " + quote(dst);
        int iResult = execRootCmdSilent(BUSYBOXPATH + cmdForRoot);

        if (USE_DEFAULT_CMD && iResult != 0) {
            iResult = execRootCmdSilent(cmdForRoot);
        }
        return iResult;
    }
    
    /*tar src without its lib directory; falls back to packing a copy from the temp dir*/
    private static int tarWithoutLib(String src, String dst) {
        String cmdForRoot = "tar -c -f " + quote(dst) + " " + quote(src) + " --exclude=lib";
        int iResult = execRootCmdSilent(BUSYBOXPATH + cmdForRoot);

        // On failure, the system tar is tried next when USE_DEFAULT_CMD is set, and the manual
        // staging below runs if that fails too.
        if (iResult != 0) {
            // When USE_DEFAULT_CMD is false, the system tar is skipped and staging starts straight
            // away.
            if (!USE_DEFAULT_CMD || execRootCmdSilent(cmdForRoot) != 0) {
                String tempPath = BACKUP_APP_TEMP_DIR + "/data";
                String backupPath = tempPath + "/data";
                try {
                    // Clearing the temp directory first keeps leftovers from an earlier run out of
                    // the archive.
                    if (rmdir(BACKUP_APP_TEMP_DIR) != 0) {
                        return 1;
                    }
    
                    FileHelper fh = new FileHelper();
                    fh.creatDir(backupPath);
    
                    // cp -R into the existing directory nests the source there: src
                    // "/data/data/pkg/" lands at ".../temp/data/data/pkg".
                    if (copy(src, backupPath) != 0) {
                        return 1;
                    }
    
                    // For that src this gives ".../temp/data/data/pkg/lib", the lib directory
                    // inside the staged copy.
                    String libSrc = BACKUP_APP_TEMP_DIR + src + "lib";
                    if (rmdir(libSrc) != 0) {
                        return 1;
                    }

                    // The copy was made by root, so ownership is handed to the app's own uid
                    // before the in-process TarToolUtils reads it.
                    if (chownBackupTempDir() != 0) {
                        return 1;
                    }

                    TarToolUtils.archive(tempPath, dst);
                } catch (Exception e) {
                    return 1;
                } finally {
                    // The finally block removes the staging directory on every return path,
                    // including the early returns of 1.
                    rmdir(BACKUP_APP_TEMP_DIR);
                }
            }
        }
        // Reached when either tar command succeeded or the staged archive was written without an
        // exception.
        return 0;
    }
    
    private static int releaseTar(String src) {
        // Extracting with -C / restores entries relative to the filesystem root, so an archive
        // made by tar() from an absolute path returns to that path.
        String cmdForRoot = "tar -xvf " + quote(src) + " " + "-C /";
        int iResult = execRootCmdSilent(BUSYBOXPATH + cmdForRoot);
        if(USE_DEFAULT_CMD && iResult != 0) {
            iResult = execRootCmdSilent(cmdForRoot);
        }
        return iResult;
    }
    
    private static int tar(String src, String dst) {
        // -p keeps file permissions in the archive for a later releaseTar.
        String cmdForRoot = "tar -cpf " + quote(dst) +" "+ quote(src);
        int iResult = execRootCmdSilent(BUSYBOXPATH + cmdForRoot);
        
        if(USE_DEFAULT_CMD && iResult != 0) {
            iResult = execRootCmdSilent(cmdForRoot);
        }
        return iResult;
    }

    private static int install(String rsc) {
        // -r replaces an already installed package. Only the system pm is used here.
        String cmdForRoot = "pm install -r  " + quote(rsc);
        int iResult = execRootCmdSilent(cmdForRoot);

        return iResult;
    }
    
    private static int getDirSize(String src) {
        return 0;
    }
    
    private static int chownBackupTempDir() {
        // getApkUid returns 0 when the package is not installed, which is reported here as failure
        // 1.
        int iUid = getApkUid(BACKUP_PACK);
        if (iUid == 0) {
            return 1;
        }
  
        String cmdForRoot = "chown -R " + iUid + ":" + iUid + " " + BACKUP_APP_TEMP_DIR;
        int iResult = execRootCmdSilent(BUSYBOXPATH + cmdForRoot);

        if (iResult != 0) {
            // If busybox fails, the fallback walks the tree from Java and chowns one level at a
            // time.
            iResult = chownBackupDir(iUid + "", new File(BACKUP_APP_TEMP_DIR));
        }

        return iResult;
    }
    
    /**
     * Returns 0 for a non-directory or an empty directory, -1 when chown of f's children fails,
     * and 1 when a deeper level fails.
     */
    private static int chownBackupDir(String iUid, File f) {
        int iResult = 0;

        int iChownDirResult = 0;
        if (f.isDirectory()) {
            File[] subfiles = f.listFiles();
            if (subfiles.length < 1) {
                return iResult;
            }

            StringBuffer sChownCmd = new StringBuffer();
            sChownCmd.append("chown ").append(iUid);
            sChownCmd.append(".");
            sChownCmd.append(iUid);
            sChownCmd.append(" ");
            // The glob sits outside the quotes so the shell expands it. Only f's children change
            // here; f itself is left as it is.
            sChownCmd.append(quote(f.getAbsolutePath()) + "/*");

            String cmdForRoot = sChownCmd.toString();
            iChownDirResult = execRootCmdSilent(cmdForRoot);

            // Recursion happens only after this level succeeded, and stops at the first failing
            // subtree.
            if (iChownDirResult == 0) {
                for (File subfile : subfiles) {
                    iResult = chownBackupDir(iUid, subfile);
                    if (iResult != 0) {
                        iResult = 1;
                        break;
                    }
                }
            } else {
                iResult = -1;
            }
        }

        return iResult;
    }
    
    /**
     * Scans every installed package and returns the uid of the first one whose name matches, or 0
     * if none does.
     */
    private static int getApkUid(String apkString) {
        PackageManager pm = BackupApplication.getContext().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0x3000);
        PackageInfo pi;
        for (Iterator<PackageInfo> iterator = packages.iterator(); iterator
                .hasNext();) {
            pi = iterator.next();
            if (pi.applicationInfo.packageName.equals(apkString)) {
                return pi.applicationInfo.uid;
            }
        }

        return 0;
    }

    private static int chownDir(String iUid, String src) {
        int iResult = 0;

        StringBuffer sChownCmd = new StringBuffer();
        sChownCmd.append("chown ").append(quote(iUid + "." + iUid));
        sChownCmd.append(" ");
        sChownCmd.append(quote(src));

        for (int i = 0; i <= DEEP; i++) {
            String cmdForRoot = sChownCmd.toString();
            if (execRootCmdSilent(cmdForRoot) != 0) {
                iResult = -1;
                break;
            }
            // Each pass adds one glob level, so the next command reaches one directory deeper.
            sChownCmd.append("/*");
        }
        
        return iResult;
    }
}
