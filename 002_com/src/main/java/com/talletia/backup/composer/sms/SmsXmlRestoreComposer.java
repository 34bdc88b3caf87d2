/*
 * Restores SMS from an XML backup file whose file name and folder are looked up by data type
 * through TDCompatibleTools. compose opens the file and hands the stream to XmlSMS.importSmsByXml
 * together with this composer. XmlSMS calls reportImport1Sms back for each message, which advances
 * curNum and reports progress. After the import, threads are updated when the message format is
 * VMSG.
 */
package com.talletia.backup.composer.sms;

import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.TDCompatibleTools;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.td.XmlSMS;
import com.talletia.backup.format.vxx.vmsg.MessageSmsInterface;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SmsXmlRestoreComposer extends Composer {
	
	public SmsXmlRestoreComposer(Context cont) {
		super(cont);
		this.context = cont;
		type = DataType.SMS;
		curNum = 0;
		// The total comes from VersionInfo3G and is not read from the XML file.
		totalNum = VersionInfo3G.getInstance_2().getSmsCount();
	}

	@Override
	public boolean init() {
		CommonFunctions.setSmsIsHasSpecificColumn(context);
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		return true;
	}

	@Override
	public int compose() {
        int flag = CommDefine.OKB_TASK_SUCCESS; // complete
		String backupFileName = getPath()+TDCompatibleTools.getFileNameByDataType(type);
		File importFile = new File(backupFileName);
		// A missing file gives NODATA, and the thread update is skipped.
		if(!importFile.exists()) {
		    flag = CommDefine.OKB_TASK_NODATA; // no data
		} else {
		    reporter.updateProcessStatus(this);
		    try {
		        InputStream inputXml = new FileInputStream(importFile);
		        try {
		            XmlSMS xml = new XmlSMS();
		            flag = xml.importSmsByXml(inputXml, this);
		        } finally {
		            // The inner finally closes the stream even when the import throws; the outer
		            // catch then maps that to FAIL.
		            inputXml.close();
		        }
		    } catch (Exception e) {
		    	e.printStackTrace();
		        flag = CommDefine.OKB_TASK_FAIL; // fail
		    }
		    // Runs after both success and failure of the import.
		    MessageSmsInterface messageSmsInterface = new MessageSmsInterface();
			if (ApplicationConfig.getInstance().getMmsFormat().equals("VMSG"))
				messageSmsInterface.updateThreadBySmsUri();
		}
		return flag;
	}
	
	/**
	 * The XML importer calls this once for each imported message.
	 */
	public void reportImport1Sms() {
	    curNum++;
	    reporter.updateProcessStatus(this);
	}

	@Override
	public String getFolderDir() {
		return TDCompatibleTools.getFolderFileByDataType(type);
	}
}
