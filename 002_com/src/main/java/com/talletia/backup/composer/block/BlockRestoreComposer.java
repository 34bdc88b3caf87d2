/*
 * Restores call-block entries by reading "block.vblock" line by line. It collects the lines
 * between each "BEGIN:VBLOCK" and "END:VBLOCK" pair and hands them to VBlock.import1Block. Lines
 * outside a pair are skipped. A file that cannot be opened gives NODATA, and cancellation
 * overrides the result.
 */
package com.talletia.backup.composer.block;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.vxx.vblocks.VBlock;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class BlockRestoreComposer extends Composer
{

	public BlockRestoreComposer(Context context)
	{
		super(context);
		type = DataType.BLOCK;
		// The total comes from the backup's XML description, not from counting records in the
		// file.
		totalNum = CommonFunctions.getItemCountFromBackupXml(type);
	}

	@Override
	public boolean init()
	{
		return true;
	}

	@Override
	public int compose()
	{
		String filepath = getPath() + "block.vblock";
		BufferedReader reader = FileHelper.getFileReader(filepath);
		int nRet = CommDefine.OKB_TASK_SUCCESS;
		if (reader == null)
		{
			nRet = CommDefine.OKB_TASK_NODATA;
		}
		else{
			
			try{
				String line = reader.readLine();
				// Reading stops at end of file, on cancel, or after the first import that does not
				// succeed.
				while(null != line && !isCancel() && nRet == CommDefine.OKB_TASK_SUCCESS)
				{
					if("BEGIN:VBLOCK".equals(line)){
						List<String> oneData = new LinkedList<String>();
						line = reader.readLine();
						// If the file ends before "END:VBLOCK", the lines gathered so far are
						// still imported as a record.
						while(null != line && !isCancel() && !"END:VBLOCK".equals(line)){
							oneData.add(line);
							line = reader.readLine();
						}
						if(!isCancel()){
							nRet = VBlock.import1Block(oneData);
							increaseComposed();
						}
					}
					// Steps past the END marker, or past a line that lies outside any record.
					line = reader.readLine();
				}
			}
			catch(Exception e)
			{
				Logging.e(e.getMessage());
				nRet = CommDefine.OKB_TASK_FAIL;
			}
			try
			{
				reader.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
	        // Cancellation replaces any other result, including a failed import.
	        if(isCancel()){
	        	nRet = CommDefine.OKB_TASK_CANCEL;
	        }
		}
		return nRet;
	}

	@Override
	public String getFolderDir()
	{
		return "Block";
	}
}
