/*
 * Backs up call-block entries from the intercept content provider into one "block.vblock" text
 * file. The constructor queries the provider once to fill totalNum and an estimated size of 128
 * bytes per row. compose opens a UTF-8 writer through initDataWriter, queries the provider again
 * and refreshes those figures. It then writes each row as one VBlock text record via backup1Data,
 * checking isCancel before every row. Cancellation overrides the final result.
 */
package com.talletia.backup.composer.block;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.vxx.vblocks.BlockInterface;
import com.talletia.backup.format.vxx.vblocks.VBlock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class BlockBackupComposer extends Composer
{

	public BlockBackupComposer(Context context)
	{
		super(context);
		type = DataType.BLOCK;
		// If the query throws or returns null, totalNum and size keep their inherited values and
		// the error is only printed.
		try{
			Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.talletia.heartyservice.intercept"), null, null, null, null);
			if(cursor!=null){
				totalNum = cursor.getCount();
				// This is an estimate, not a measurement: for example, 10 rows give 1280.
				size = totalNum*128;
				cursor.close();
			}
		} catch (Exception e){
            e.printStackTrace();
        }
	}

	@Override
	public boolean init()
	{
		return true;
	}

	@Override
	public int compose()
	{
		// The output file is created before the provider is queried, so if it cannot be opened the
		// result is FAIL and no query runs.
		Writer writer = initDataWriter();
		int nResult = CommDefine.OKB_TASK_SUCCESS;
		Cursor cursor = null;
		if (writer == null)
		{
			nResult = CommDefine.OKB_TASK_FAIL;
		}
		else{
			try
	        {
	            cursor = context.getContentResolver().query(Uri.parse("content://com.talletia.heartyservice.intercept"), null, null, null, null);
	            
	            if (cursor == null) 
	            {
	                nResult = CommDefine.OKB_TASK_FAIL;
	            }
	            else
	            {
	                // An empty cursor sets NODATA, and the loop below then breaks on its first
	                // pass without writing anything.
	                if (cursor.moveToFirst() && cursor.getCount() >= 1) 
	                {
	                	totalNum = cursor.getCount();
	                	size = totalNum*128;
	                } else {
	                    nResult = CommDefine.OKB_TASK_NODATA;
	                }
	                while (null != cursor
	                    && !cursor.isAfterLast() && !isCancel) 
	                {
	                	// A row that fails is still counted and skipped past, and the next pass
	                	// breaks. So the failing row is included in the composed count.
	                	if (nResult == CommDefine.OKB_TASK_SUCCESS)
	                	{
	                		nResult = backup1Data(cursor, writer);
	                	}
	                	else{
	                		break;
	                	}
	                	increaseComposed();
	                    cursor.moveToNext();
	                }
	            }
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	            nResult = CommDefine.OKB_TASK_FAIL;
	        }
	        finally
	        {
	        	// Cursor and writer are closed on every path. A failed close turns even a
	        	// successful run into FAIL.
	        	if(cursor!=null)
	        		cursor.close();
	        	
	        	try
				{
					writer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
					nResult = CommDefine.OKB_TASK_FAIL;
				}
	        }
		
	        // Cancellation replaces any earlier result, including FAIL or NODATA.
	        if(isCancel){
	        	nResult = CommDefine.OKB_TASK_CANCEL;
	        }
		}
        return nResult;
	}
	
	private Writer initDataWriter()
	{
		Writer writer = null;
		// getPath() supplies the directory and must end with a separator, because the file name is
		// appended directly.
		String path = getPath() + "block.vblock";
		try
		{
			// On IOException the error is logged and null is returned, which compose reports as
			// FAIL.
			File file = new FileHelper(context).creatFile(path);
			writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
		} catch (IOException e)
		{
			Logging.e(e.getMessage());
		}
		return writer;
	}
	
	/**
	 * Reads the cursor's current row into a BlockInterface and exports it as one text record. A
	 * null export or any exception gives FAIL, and nothing is written for that row.
	 */
	private int backup1Data(Cursor cursor, Writer writer)
	{
		int nResult = CommDefine.OKB_TASK_SUCCESS;
		try{
			BlockInterface bi = new BlockInterface();
			bi.getBlock(cursor);
			String block = VBlock.export1VBlock(bi);
			if(block==null)
				nResult = CommDefine.OKB_TASK_FAIL;
			else
				writer.write(block);
		}
		catch(Exception e){
			e.printStackTrace();
			nResult = CommDefine.OKB_TASK_FAIL;
		}
		return nResult;
	}

	@Override
	public String getFolderDir()
	{
		return "Block";
	}


}
