/*
 * Writes selected MMS messages into one UTF-8 mms.vmsg file in the backup folder. The constructor
 * wraps the item's ComposerBundle root list in an MmsBackupHandler, which supplies the total count
 * and the size estimate. compose asks VMessageCodec for one vMessage string per index and appends
 * each to the writer. getBackupCountIDsMap then exposes the handler's changelogs.
 */
package com.talletia.backup.composer.mms;

import android.content.Context;

import com.talletia.backup.cloudbackup.config.FileHelper;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.engine.BackupItem;
import com.talletia.backup.engine.ComposerBundle;
import com.talletia.backup.format.mms2.MmsBackupHandler;
import com.talletia.backup.format.mms2.VMessageCodec;
import com.talletia.backup.utils.ApplicationConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;

public class VxxMmsComposer extends Composer
{
	MmsBackupHandler			handler		= null;
	private List				messages	= null;

	public VxxMmsComposer(Context context, BackupItem item)
	{
		super(context);
		// With no content, messages stays null and the handler is built from null.
		if (item.getContent() != null)
		{
			messages = ((ComposerBundle) item.getContent()).getRootList();
		}
		this.context = context;
		type = DataType.MMS;
		handler = new MmsBackupHandler(messages);

		name = "Mms";
		totalNum = handler.getTotalCount();
		size = handler.estimateSize();
	}

	@Override
	public int compose()
	{
		int iResult = CommDefine.OKB_TASK_SUCCESS;
		// NODATA is returned before any file is created, so an empty selection leaves no mms.vmsg
		// behind.
		if (totalNum == 0)
		{
			iResult = CommDefine.OKB_TASK_NODATA;
			return iResult;
		}
		String mmsPath = getPath() + "mms.vmsg";

		// 增加容错处理
		OutputStreamWriter oswriter = null;
		try
		{
			File oFile = new FileHelper(context).createFile(mmsPath);
			FileOutputStream outestream = new FileOutputStream(oFile);
			oswriter = new OutputStreamWriter(outestream, "utf-8");

		}
		catch (IOException e)
		{
			Logger.error(e.getMessage());
			return CommDefine.OKB_TASK_FAIL;
		}

		curNum = 0;
		// curNum is both the index passed to the codec and the progress counter; it advances only
		// after a message has been written.
		for (; curNum < totalNum; )
		{
			reporter.updateProcessStatus(this);
			if (isCancel())
			{
				// Cancel deletes the whole output directory at path, not just mms.vmsg.
				FileHelper.deleteDirectoryByPath(path);
				iResult = CommDefine.OKB_TASK_CANCEL;
				break;
			}

			try
			{
				// A null string from the codec for any index ends the loop with FAIL, leaving the
				// earlier messages in the file.
				String mmsVmsg = VMessageCodec.buildMmsVMessage(handler, curNum);

				if (mmsVmsg == null)
				{
					iResult = CommDefine.OKB_TASK_FAIL;
					break;
				}
				try
				{
					oswriter.write(mmsVmsg);
				}
				catch (IOException e)
				{
					Logger.error(e.getMessage());
					iResult = CommDefine.OKB_TASK_FAIL;
					break;
				}
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				iResult = CommDefine.OKB_TASK_FAIL;
				break;
			}
			curNum++;
		}

		if (iResult == CommDefine.OKB_TASK_SUCCESS)
		{
			reporter.updateProcessStatus(this);
		}
		// 关闭输出流
		if (null != oswriter)
		{
			// The writer is closed on every path once the file was opened, and a close error
			// replaces any earlier result with FAIL.
			try
			{
				oswriter.close();
			}
			catch (IOException e)
			{
				Logger.error(e.getMessage());
				return CommDefine.OKB_TASK_FAIL;
			}
		}
		return iResult;
	}

	@Override
	public HashMap getBackupCountIDsMap()
	{
		return handler.getChangelogs();
	}

	@Override
	public String getFolderDir()
	{

		return "Mms";
	}

	@Override
	public boolean init()
	{
		BackupCommonUtils.setMmsSubInfo(context);
		// 同时记录multi-sim的情况
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		return true;
	}

}
