/*
 * Restores SMS from a zip archive whose path is set through setInPath. init opens the zip, reads
 * sms/msg_box.xml as GBK text and builds an SmsRestoreHandler from it. That handler supplies the
 * record list and totalNum. compose reopens the zip, reads each record's PDU entry named after its
 * id, and passes it to handle.insert1Pdu with a 1-based index. It then updates threads when the
 * message format is VMSG. init must succeed first; without a handler compose returns FAIL.
 */
package com.talletia.backup.composer.sms;

import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupParameter;
import com.talletia.backup.format.mms.MmsRecord;
import com.talletia.backup.format.vxx.vmsg.MessageSmsInterface;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SmsU960S3RestoreComposer extends Composer {
    public static final int MAXSIZE_1_FILE = 128*1024;
    /**
     * Chunk size used when copying a zip entry into the shared PDU buffer.
     */
    public static final int BUFFEREDSIZE = 1024;
    SmsRestoreHandler handle = null;
	protected ArrayList<MmsRecord> mRecordList;
	
	public SmsU960S3RestoreComposer(Context con, BackupParameter parameter) {
		super(con);
		this.context = con;
		type = DataType.SMS;
		// the first three characters name the folder inside the zip
		name = "sms";
		curNum = 0;
	}
	
	/**
	 * Matches the entry path ignoring case, so "SMS/Msg_Box.xml" also returns true.
	 */
	public static boolean isU960S3Sms(String path) {
	    return path.equalsIgnoreCase("sms/msg_box.xml");
	}
    
	@Override
	public boolean init() {
		CommonFunctions.setSmsIsHasSpecificColumn(context);
        boolean ret = false;
        ApplicationConfig.getInstance().setIsMsimMarvell();
        ApplicationConfig.getInstance().setIsMsimQualcomm();
        ApplicationConfig.getInstance().setIsMsimMTK();
        ZipFile zipFile = null;
        try {
            // The zip is opened here only to parse the index and is closed in finally; compose
            // opens it again.
            zipFile = new ZipFile(path);
            parseXml(zipFile);
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            closeZip(zipFile);
        }
		return ret;
	}

	@Override
	public int compose() {
	    int flag = CommDefine.OKB_TASK_FAIL; // fail
        if(handle != null){
            // One buffer is reused for every record's PDU and one for each read chunk.
            byte[] fileDataBuf = new byte[393216];
            byte[] readBuf = new byte[BUFFEREDSIZE];
            byte[] commentBuffer = null;
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(path);
                if(mRecordList != null && mRecordList.size() != 0){
                   for(int i = 0;i < mRecordList.size();i ++){
                      commentBuffer = read1pdu(readBuf, fileDataBuf, zipFile, i);
                      // flag is only ever set to SUCCESS here, so once one insert succeeds, a
                      // later false result does not stop the loop; a false result on the first
                      // record does.
                      if(handle.insert1Pdu(commentBuffer, i+1)){
                          flag = CommDefine.OKB_TASK_SUCCESS; // complete
                      }
                      // Breaking on cancel skips increaseComposed for the current record.
                      if(flag != CommDefine.OKB_TASK_SUCCESS || isCancel()){
                          break;
                      }
                    increaseComposed();
                  }
                  MessageSmsInterface messageSmsInterface;
                  // Threads are updated only when at least one record was counted and the format
                  // is VMSG.
                  if(curNum > 0 && ApplicationConfig.getInstance().getMmsFormat().equals("VMSG")) {
                      messageSmsInterface = new MessageSmsInterface();
                      messageSmsInterface.updateThreadBySmsUri();
                  }
               } else {
                   // An empty or missing record list gives FAIL rather than NODATA; finally still
                   // closes the zip.
                   return CommDefine.OKB_TASK_FAIL;
               }
            } catch (Exception e) {
                e.printStackTrace();
                flag = CommDefine.OKB_TASK_FAIL;
            } finally  {
                closeZip(zipFile);
            }
        
            // A cancel overrides any other result.
            if (isCancel()) {
                flag = CommDefine.OKB_TASK_CANCEL; // cancel
            }
        }else{
        	flag = CommDefine.OKB_TASK_FAIL;
        }
	    return flag;
	}

	private void closeZip(ZipFile zipFile) {
	    if (zipFile != null) {
	        try {
	            zipFile.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Copies the entry into fileDataBuf from position 0 and returns the whole backing array, so
	 * bytes past this entry's length hold whatever earlier reads left there. An entry larger than
	 * the buffer throws BufferOverflowException, which compose turns into FAIL.
	 */
	private byte[] read1pdu(byte[] readBuf,byte[] fileDataBuf,ZipFile zipFile,
	        int index) throws IOException{
	    byte[] retBuf = null;
	    // The entry path is the first three characters of name plus the record id, so id 12 reads
	    // "sms/12".
	    String tempPath = name.substring(0, 3)+"/"+mRecordList.get(index).getId();
	    ZipEntry ze = zipFile.getEntry(tempPath);
	    InputStream in = zipFile.getInputStream(ze);
	    ByteBuffer byteBuf = ByteBuffer.wrap(fileDataBuf);
	    while (true) {
	        int readLen = in.read(readBuf);
	        if(readLen == -1) {
	            break;
	        }else{
	            byteBuf.put(readBuf, 0, readLen);
	        }
	    }
	    retBuf = byteBuf.array();
	    in.close();
	    
	    return retBuf;
	}
	
	/**
	 * Joins the lines with CRLF; a cancel stops reading early and passes the partial XML to the
	 * handler. totalNum and mRecordList are both taken from the new handler.
	 */
	private void parseXml(ZipFile zipFile ) throws IOException{
      StringBuffer buf = new StringBuffer();
      String tempPath = name.substring(0, 3)+"/"+"msg_box.xml";
      ZipEntry ze = zipFile.getEntry(tempPath);
      InputStream in = zipFile.getInputStream(ze);
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GBK"));
      String str = reader.readLine(); 
      while((!isCancel()) && (str != null)){
          buf.append(str + "\r\n");
          str = reader.readLine();
      }
      reader.close();
      in.close();
      handle = new SmsRestoreHandler(context,buf.toString());

      totalNum = handle.getNodeCount();
      mRecordList = handle.getRecordList();
	}
	
	@Override
	public String getFolderDir() {
		return "Sms";
	}
	
	@Override
	public void setInPath(String path){
	    this.path = path;
	}
}
