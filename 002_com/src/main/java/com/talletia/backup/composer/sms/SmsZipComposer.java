/*
 * Restores SMS from a zip archive. init opens the archive at the path given by setInPath and
 * decodes sms/msg_box.xml as GBK into a SmsRestoreHandler, which supplies the record list and the
 * total. compose then reopens the archive and feeds each sms/<record id> entry to that handler in
 * order. The handler built by init is shared state, so compose returns failure unless init ran
 * first. Cancellation is polled while the index is read and between entries, and a canceled run
 * always reports OKB_TASK_CANCEL.
 */
package com.talletia.backup.composer.sms;

import android.content.Context;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.format.mms.MmsRecord;
import com.talletia.backup.format.mms2.SmsRestorer;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SmsZipComposer extends Composer {
	public static final int BUFFER_SIZE = 1024;
	/**
	 * 128 × 1024 = 131072 bytes; compose allocates three of these, 393216 bytes, as the per-entry
	 * buffer.
	 */
	public static final int LARGE_BUFFER_SIZE = 128 * BUFFER_SIZE;
	/**
	 * Set only by loadMsgBox; while it is null, compose fails at once.
	 */
	SmsRestoreHandler msgBoxParser = null;
	protected ArrayList smsEntries;

	public SmsZipComposer( Context context, BackupItem backupItem) {
		super(context);
		this.context = context;
		type = DataType.SMS;
		name = "sms";
		curNum = 0;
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

	public static boolean isMsgBoxPath(String path) {
		return path.equalsIgnoreCase("sms/msg_box.xml");
	}

	private byte[] readEntry(byte[] buff, byte[] result, ZipFile zipFile,
			int index) throws IOException {
		// name is "sms" from the constructor, so its first three characters give the "sms/"
		// prefix; a record with id 12 maps to the entry "sms/12".
		String entryName = (name.substring(0, 3)) + "/"
				+ (((MmsRecord) smsEntries.get(index)).getId());
		ZipEntry entry = zipFile.getEntry(entryName);
		InputStream is = zipFile.getInputStream(entry);
		// The wrapped buffer writes into result itself, so the same array comes back for every
		// entry. An entry larger than 393216 bytes makes put throw BufferOverflowException, which
		// compose turns into failure.
		ByteBuffer buffer = ByteBuffer.wrap(result);
		int n;
		while ((n = is.read(buff)) != -1) {
			buffer.put(buff, 0, n);
		}
		byte ret[] = buffer.array();
		is.close();
		return ret;
	}

	private void loadMsgBox(ZipFile zipFile) throws IOException {
		String entryName = (name.substring(0, 3)) + "/msg_box.xml";
		ZipEntry entry = zipFile.getEntry(entryName);
		InputStream is = zipFile.getInputStream(entry);

		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"GBK"));

		StringBuffer fileContent = new StringBuffer();
		String line = reader.readLine();

		// A cancel stops reading early, and the handler is then built from the lines read so far.
		while (!isCancel() && line != null) {
			// Every line, the last one included, gets a CRLF terminator.
			fileContent.append(line + "\r\n");
			line = reader.readLine();
		}

		reader.close();
		is.close();
		msgBoxParser = new SmsRestoreHandler(context, fileContent.toString());
		totalNum = msgBoxParser.getNodeCount();
		smsEntries = msgBoxParser.getRecordList();
	}

	@Override
	public int compose() {
		// 8193: success, 8194: fail, 8195: canceled
		int result = CommDefine.OKB_TASK_FAIL;
		if (null == msgBoxParser) {
			return result;
		}

		byte[] buff = new byte[BUFFER_SIZE];
		// Read entries one by one
		byte[] tmpResult = new byte[3 * LARGE_BUFFER_SIZE];
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(path);
			if (null == smsEntries || smsEntries.size() == 0) {
				return result;
			}
			result = CommDefine.OKB_TASK_FAIL;
			for (int index = 0; index < smsEntries.size(); index++) {
				// read sms/[recordid] into tmpResult
				byte[] ret = readEntry(buff, tmpResult, zipFile, index);
				// Positions passed to the handler are 1-based: the first entry is position 1.
				if (msgBoxParser.insert1Pdu(ret, index + 1))
					result = CommDefine.OKB_TASK_SUCCESS;
				// The loop stops at an entry only if no insert has succeeded yet. Once any insert
				// succeeds, result stays SUCCESS, and later failed inserts neither stop the loop
				// nor change the result.
				if (result != CommDefine.OKB_TASK_SUCCESS || isCancel()) {
					break;
				}
				increaseComposed();
			}

			// Threads are rebuilt only for VMSG, and only when curNum shows at least one item
			// counted.
			if (curNum > 0&&ApplicationConfig.getInstance().getMmsFormat().equals("VMSG")) {
				new SmsRestorer().updateAllThreads();
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = CommDefine.OKB_TASK_FAIL;
		} finally {
			closeZip(zipFile);
		}

		// Cancellation overrides every other outcome, including success.
		if (isCancel()) {
			result = CommDefine.OKB_TASK_CANCEL;
		}
		return result;
	}

	@Override
	public String getFolderDir() {
		return "Sms";
	}

	@Override
	public

	boolean init() {
		BackupCommonUtils.setSmsSubInfo(context);
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(path);
			loadMsgBox(zipFile);
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
			closeZip(zipFile);
			return false;
		}
		return true;
	}

	@Override
	public void setInPath(String inPath) {
		// Must be called before init and compose, since both open the archive at this path;
		// ActivityBackupEngine calls it right before init.
		this.path = inPath;
	}

}
