/*
 * Copies a file byte by byte to a destination directory and file name. createBackedUpDirAndFile
 * checks the source, creates the destination directory and an empty file, and stores both File
 * objects in instance fields that the copy methods then open. It must therefore run first, and
 * copies running at the same time on one instance share those fields. copy1App2SD can be cancelled
 * through the Composer and then deletes the partial file. copyApkInNewThread runs that copy on a
 * new thread and signals failure only through the static flag. copyMmiselfApp2SD copies without
 * any cancellation check.
 */
package com.talletia.backup.application;

import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppsCopyAppToSD
{
    
	/**
	 * Cleared to false by any failed background copy; it is never set back to true in this class.
	 */
	public static boolean bCopyApkRet = true;
	
    private File readFile = null;
    
    private File writeFile = null;
    
    private boolean createBackedUpDirAndFile(String apkSourceDir,
            String desPath, String desFileName)
    {
    	 // Returns false only when the source is missing or creating the file throws; the result
    	 // of creating the directory is only logged.
    	 boolean bRet = true;
    	
        readFile = new File(apkSourceDir);

        if (!readFile.exists())
        {
        	bRet = false;
        }else
        {
	        String pathName = desPath;
	        
	        String fileName = desFileName;
	        
	        File path = new File(pathName);
	        
	        // desPath and desFileName are joined without a separator, so desPath must end with
	        // one, for example "/sdcard/apps/" plus "a.apk".
	        writeFile = new File(pathName + fileName);
	        
	        try
	        {
	            if (!path.exists())
	            {        
	            	boolean bCreatePath = CommonFunctionsFile.mkSdDir(pathName);
	            	Logging.d("Create the path:" + pathName + "result is " + bCreatePath);        	
	            }
	            
	            // An existing destination file is kept here; the FileOutputStream opened later
	            // truncates it.
	            if(!writeFile.exists())
	            {
	            	boolean bCreateFile = writeFile.createNewFile();
	            	Logging.d("Create the path:" + pathName + "result is " + bCreateFile);
	            }          
	            
	        } catch (Exception e)
	        {
	            e.printStackTrace();
	            bRet = false;
	        }
        }
        
        return bRet;
    }

    public  boolean copyApkInNewThread(final String apkSourceDir,
            final String desPath, final String desFileName,final Composer compose)
    {
    
        Thread task = new Thread(){
            public void run()
            {
                if (!copy1App2SD(apkSourceDir, desPath, desFileName,compose))
                {
                    bCopyApkRet = false;
                }
            }
        };
        task.start();  
        
       
        // Returns true at once, before the copy runs; the outcome is visible only through
        // bCopyApkRet.
        return true;
    }


    public  boolean copy1App2SD(String apkSourceDir,
            String desPath, String desFileName,Composer compose)
    {
        boolean bRet = true;
        
        FileInputStream in = null;
        
        FileOutputStream out = null;

        int byteread = 0;
        
        if (apkSourceDir != null && desPath != null && desFileName != null)
        {

            if(!createBackedUpDirAndFile(apkSourceDir, desPath, desFileName))
            {
            	bRet = false;
            }else
            {
		        try
		        {
		            in = new FileInputStream(readFile);
		
		            out = new FileOutputStream(writeFile);
		
		            byte[] buff = new byte[5120];
		
		            // read returns -1 at end of file; each chunk of up to 5120 bytes is written
		            // out as read.
		            while ((byteread = in.read(buff)) > -1)
		            {
		                // Cancellation is checked before each write, so a cancelled copy stops
		                // within one buffer.
		                if(compose!=null && compose.isCancel())
		                    break;
		                out.write(buff, 0, byteread);
		            }
		
		            out.flush();
		
		        } catch (Exception e)
		        {
		        	bRet = false;
		            e.printStackTrace();
		        } finally
		        {
		            if (in != null)
		            {
		                try
		                {
		                    in.close();
		                } catch (IOException e)
		                {
		                	bRet = false;
		                }
		            }
		
		            if (out != null)
		            {
		                try
		                {
		                    out.close();
		                } catch (IOException e)
		                {
		                	bRet = false;
		                }
		            }
		            // On cancellation, the partial destination file is deleted after both streams
		            // are closed.
		            if(compose!=null && compose.isCancel())
		            {
                        boolean bDeleteFile = false;
                        if((writeFile != null) && writeFile.exists())
                        {
                            bDeleteFile = writeFile.delete();
                            Logging.d("delete file result = " + bDeleteFile);
                        }
                        
		            }             
		        }
            }
        } else
        {
        	// A null argument returns false without touching any files.
        	bRet = false;
        }
        
        return bRet;
    }
    
    public boolean copyMmiselfApp2SD(String apkSourceDir,
            String desPath, String desFileName)
    {
        // Starts false and becomes true only after the copy and flush succeed, unless closing a
        // stream fails afterwards.
        boolean bRet = false;       
        
        FileInputStream in = null;
        
        FileOutputStream out = null;

        int byteread = 0;
        
        if (apkSourceDir != null && desPath != null && desFileName != null)
        {

            if(!createBackedUpDirAndFile(apkSourceDir, desPath, desFileName))
            {
            	bRet = false;
            }else
            {
		        try
		        {
		            in = new FileInputStream(readFile);
		
		            out = new FileOutputStream(writeFile);
		
		            // Uses a 1024-byte buffer and has no cancellation check, so it always copies
		            // to the end of the source.
		            byte[] buff = new byte[1024];
		
		            while ((byteread = in.read(buff)) > -1)
		            {
		                
		                out.write(buff, 0, byteread);
		            }
		
		            out.flush();
		            bRet = true;
		        } catch (Exception e)
		        {
		        	bRet = false;
		            e.printStackTrace();
		        } finally
		        {
		            if (in != null)
		            {
		                try
		                {
		                    in.close();
		                } catch (IOException e)
		                {
		                	bRet = false;
		                }
		            }
		
		            if (out != null)
		            {
		                try
		                {
		                    out.close();
		                } catch (IOException e)
		                {
		                	bRet = false;
		                }
		            }
		                  
		        }
            }
        } else
        {
        	bRet = false;
        }
        
        return bRet;
    }
}
