/*
 * Restores MMS messages from PDU backups through MmsRestoreHandler, in one of two layouts chosen
 * by setInPath. One layout is a plain folder under the given path; the other is a single .zip
 * holding mms/msg_box.xml and the PDU files under mms/. setInPath must run before init, because
 * init reads the flag it sets to decide how to prepare the handler. compose then takes the count
 * from the handler and inserts PDUs by index; in the zip layout each PDU is extracted next to the
 * zip, inserted and deleted again.
 */
package com.talletia.backup.composer.mmspdu;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.format.mmsPdu.MmsRestoreHandler;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.IOException;

/**
 * @see com.talletia.backup.composer.Composer
 * @see com.talletia.backup.composer.DataType
 */

public class MmsPduRestoreComposer extends Composer {
	
	private MmsRestoreHandler mmsRestoreHandler; // get mms count, get filename by index, insert a mms pdu
	/**
	 * Set only by setInPath when the input path is an existing .zip file; false means the folder
	 * layout.
	 */
	private boolean isU960S3Mms = false;

	public MmsPduRestoreComposer(Context context, BackupParameter parameter) {
		super(context);
		this.context = context;
		mmsRestoreHandler = new MmsRestoreHandler(context);
		
		type = DataType.MMS;
		name = "Mms";
		totalNum = VersionInfo3G.getInstance().getMmsCount();
		curNum = 0;
	}
	
	/**
	 * U960S3 wcmp备份的彩信。在u960s3机型上备份的彩信走的是另外的方式，将mms/msg_box.xml和mms/pdu等文件打包为zip
	 * @param mmsXmlFullFileName mms/msg_box.xml
	 * @return true if the name is mms/msg_box.xml
	 */
	public static boolean isU960S3Mms(String mmsXmlFullFileName) {
		// The match is exact but ignores case; a null argument throws.
		return mmsXmlFullFileName.equalsIgnoreCase("mms/msg_box.xml");
	}
	
	/*
	 * @see com.talletia.backup.composer.Composer#init()
	 * @return Boolean
	 */
	@Override
	public boolean init() {
		CommonFunctions.setMmsIsHasSpecificColumn(context);
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		
		boolean bRet = false;
		if (isU960S3Mms) {//U960S3的wcmp备份方式不同
			bRet = initPduMmsU960S3();
		} else {
			String folderName = getPath();
			bRet = mmsRestoreHandler.init(folderName);
		}
		
		return bRet;
	}
	
	private boolean initPduMmsU960S3() {//U960S3
		boolean bRet = false;
		String zipFile = getPath();
		File fZip = new File(zipFile);
		// The zip must exist as a file with a .zip suffix; otherwise init fails without touching
		// the handler.
		if (fZip.exists() && fZip.isFile() && zipFile.endsWith(".zip") ) {
			// For an existing .zip, setInPath stores the path as it is and sets the zip flag.
			setInPath(zipFile);
		} else {
			return bRet;
		}
		
		String tmpDirPath = fZip.getParent()+"/";
		final String mmsBox = "mms/msg_box.xml";
		// Only msg_box.xml is extracted, saved as mms_backup.xml in the zip's directory for the
		// handler to read; this copy is deleted right after init, whatever init returned.
		if (CommonFunctions.unZipFile(zipFile, mmsBox, tmpDirPath+"mms_backup.xml")) {
			bRet = mmsRestoreHandler.init(tmpDirPath);
			File file = new File(tmpDirPath+"mms_backup.xml");
			boolean bDel = file.delete();//删除临时文件
			Logging.i("bDel:"+bDel);
		}
		
		return bRet;
	}

	// Result codes: 8193 success, 8194 fail, 8195 cancelled, 8197 no data
	@Override
	public int compose() {
		// The handler's count, known only after init, replaces the value taken from VersionInfo3G.
		totalNum = mmsRestoreHandler.getMmsPduTotalNum();
		
		if(totalNum < 1){
			return CommDefine.OKB_TASK_NODATA;
		}
		
        int restoreResult = CommDefine.OKB_TASK_SUCCESS;
		curNum = 0;
		
		while(curNum < totalNum)
		{
			// Update current status information
			reporter.updateProcessStatus(this);
			
			if (isCancel()) {
				restoreResult = CommDefine.OKB_TASK_CANCEL;
				break;
			}
			
			try {
				if (isU960S3Mms) {
					
					String zipFile = getPath();
					File fZip = new File(zipFile);
					String tmpDirPath = fZip.getParent()+"/";
					final String dataDir = "mms/";
					String dataFileName = mmsRestoreHandler.getPduFileNameByIndex(curNum);
					
					String strFullNameInZip = dataDir+dataFileName;
					String strDestDirName = tmpDirPath+dataFileName;
					// The target is built from a name read out of the backup, so it must resolve
					// inside the zip's directory; a name such as ../x is refused and the task
					// fails.
					if (!isInsideDir(tmpDirPath, strDestDirName)) {
						restoreResult = CommDefine.OKB_TASK_FAIL;
						break;
					}
					if (!CommonFunctions.unZipFile(zipFile, strFullNameInZip, strDestDirName)) {//u960s3备份的彩信的pdu文件打包在一个zip中的
						restoreResult = CommDefine.OKB_TASK_FAIL;
						break;
					}
					
					// The handler reads the extracted PDU from tmpDirPath by the same index, and
					// the copy is deleted afterwards even if the insert failed. Each insert's
					// result overwrites the previous one and the loop goes on, so the returned
					// code reflects the last message processed.
					restoreResult = mmsRestoreHandler.insert1Pdu(curNum, tmpDirPath);
					File file = new File(strDestDirName);
					boolean bDel = file.delete();
					Logging.i("bDel:"+bDel);
				} else {
					// In the folder layout the PDU is read directly under the composer's path.
					restoreResult = mmsRestoreHandler.insert1Pdu(curNum, getPath());
				}
			} 
			catch (IOException e) {
				// An IOException, including one from isInsideDir, returns fail at once and skips
				// the final report.
				Logging.e(e.getMessage());
				return CommDefine.OKB_TASK_FAIL;
			}
			
			curNum++;
		}
		if(restoreResult == CommDefine.OKB_TASK_SUCCESS){
			// Update current status information
			reporter.updateProcessStatus(this);
		}
		
		return restoreResult;
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. A separator is appended
	 * before startsWith so that /data/tmp does not match /data/tmp2/x. Example: dirPath /data/tmp/
	 * and filePath /data/tmp/../x give base /data/tmp and target /data/x, which fails the check.
	 */
	private static boolean isInsideDir(String dirPath, String filePath) throws IOException {
		String base = new File(dirPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/*
	 * @see com.talletia.backup.composer.Composer#getFolderDir()
	 * @return String
	 */
	@Override
	public String getFolderDir(){
		return "Mms";
	}

	/*
	 * @see com.talletia.backup.composer.Composer#setInPath()
	 * @param outPath
	 * @return void
	 */
	@Override
	public void setInPath(String outPath)
	{
		/*
		 * cmp备份方式不同
		 */
		File f = new File(outPath);
		// An existing .zip file is kept as the path itself; anything else becomes outPath/Mms/ and
		// leaves the zip flag as it was.
		if (f.exists() && f.isFile() && outPath.endsWith(".zip")) {
			this.path = outPath;
			isU960S3Mms = true;
			return;
		}
		
		path = outPath;		
		path = path + "/" + getFolderDir() + "/";
	}
}
