/*
 * Holds file helpers for the service that share no state. One reads an int from a file's first
 * line, one writes a string to a file, and one creates the service directory with shell commands.
 */
package com.talletia.backup.service;

import android.util.Log;

import com.talletia.backup.common.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileInOutUtil
{
	
	/** 读取存放数据的文件*/
	public int readIntDataFromFile(File vRdFile) throws FileNotFoundException, IOException
	{
		// 临时变量定义
		int ret = 0;
		// Declared outside the try so the finally block can close it. The close inside the try
		// makes that second close a no-op.
		BufferedReader bf = null;
		
		try
		{
			FileReader	fl = new FileReader(vRdFile);		
		
			bf = new BufferedReader(fl);		
			
			String line = bf.readLine();
			
			bf.close();
			// An empty file returns 0, and any failure, including a non-numeric line, is logged
			// and returns 0. A stored 0 and an error therefore look the same.
			if (line != null)
				ret = Integer.parseInt(line);
		
	     }catch(Exception e)
		{
	    	 if (e != null) {
	    		 Logging.d("catch excetion" + e.getLocalizedMessage());
	    	 }
	     }
		finally
		{
			if (bf != null)
			{
				try { bf.close(); } catch (IOException e) { }
			}
		}
		
		return	ret;
	
	}


	
	/*******************************************************************************
	 * 描述: 将string信息写入到文件中 
	*******************************************************************************/ 
  public boolean writeStrToFile(File vWritFile, String data, boolean append) throws FileNotFoundException, IOException
		{
			// 临时变量定义
			boolean ret = true;
			
			// 参数检查
			if ((data == null) ||(vWritFile == null) )
			{
				// False is returned only for null arguments; I/O errors propagate to the caller.
				ret = false;
			}
			else
			{
				// 将数据写入文件中
				FileOutputStream fOut = new FileOutputStream(vWritFile, append); 
				// The stream is opened before the try, so if opening fails there is nothing to
				// close. append false truncates the file; true adds to its end. The writer uses
				// the platform default charset.
				OutputStreamWriter ow = null;
				try
				{
					ow = new OutputStreamWriter(fOut);
					ow.write(data);
					ow.flush();
					ow.close();
				}
				finally
				{
					// Closes the underlying stream even when write throws.
					fOut.close();
				}
			}			
			
			return ret;
		}
 
  public boolean createTmpDataDir()
	{
		boolean bRet = false;
		String dir = ActionService.serviceDir();
		File vWritFile = new File(dir);
		// An existing directory returns false without running any command, so true means it was
		// just created and its mode set.
		boolean bExist = vWritFile.exists();
		
		try
		{
			if (!bExist)
			{
				Process process = Runtime.getRuntime().exec("mkdir " + dir);
				int waitValue = process.waitFor();
				if (waitValue == 0)
				{
					android.util.Log.i("RestoreAppService", "Create dir ok:" + dir);
				}
				else
				{
					android.util.Log.i("RestoreAppService", "Create dir error:" + dir);
				}
				
				// chmod runs even when mkdir failed, and only its exit status decides the result.
				// waitFor blocks until each command exits.
				Process process2 = Runtime.getRuntime().exec("chmod 700 " + dir);
				int wValue = process2.waitFor();
				if (wValue == 0)
				{
					bRet = true;
					android.util.Log.i("RestoreAppService", "chmod dir ok:" + dir);
				}
				else
				{
					android.util.Log.i("RestoreAppService", "chmod dir error:" + dir);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return bRet;
	}

}
