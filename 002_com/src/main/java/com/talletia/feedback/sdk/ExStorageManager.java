/*
 * Keeps key-value settings in a properties file named feedback.cfg inside a fixed directory on
 * external storage, and does nothing or returns null while storage is not mounted. putData first
 * calls deleteData to drop any earlier entry for the key, then appends a new properties block, so
 * the file grows by one block per write while each key appears once. getData reads the whole file
 * back. deleteFile removes the directory's files and then the directory.
 */
package com.talletia.feedback.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ExStorageManager {
    
    private String fileDirName = "com.talletia.feedback.file";
    public void deleteFile(){
        File targetDir = getTargetDir();
        if(targetDir != null && targetDir.exists() && targetDir.isDirectory()){
            File[] files = targetDir.listFiles();
            for (File myfile : files) {
                myfile.delete();
            }
            targetDir.delete();
        }
    }
    public void deleteData(String key){
        // Rewrites the file only when the key was present. A missing file prints a stack trace and
        // changes nothing.
        File targetDir = getTargetDir();
        if(targetDir == null || !targetDir.exists())
            return;
       
        File fileDir = new File(targetDir, "feedback.cfg");
       
     try {
         InputStream is = new FileInputStream(fileDir);
         Properties properties = new Properties();
         properties.load(is);
         is.close();
         if (properties.remove(key) != null) {
             FileOutputStream os = new FileOutputStream(fileDir);
             properties.store(os, "");
             os.close();
         }
     } catch (FileNotFoundException e) {
         e.printStackTrace();
     } catch (IOException e) {
         e.printStackTrace();
     }
        
    }
    public void putData(String key, Object content) {
        
        File targetDir = getTargetDir();
        
        if(targetDir == null)
            return;
        if(!targetDir.exists())
            targetDir.mkdir();
        File fileDir = new File(
                targetDir, "feedback.cfg");
        
      try{
          deleteData(key);
          // Opened in append mode, so entries for other keys stay in place. The deleteData call
          // above is what keeps this key from being listed twice.
          FileOutputStream os = new FileOutputStream(fileDir, true);
          Properties properties = new Properties();
          properties.put(key, content);
          properties.store(os, "");
          os.close();
      }catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
        
      
    }
    
    private File getTargetDir(){
        File targetDir = null;
        // Returns null when external storage is not mounted, and each public caller checks for
        // null before using the result.
        if (isExternalStorageUsable()) {
            File externalsd = Environment.getExternalStorageDirectory();
            String extSDDir = externalsd.getPath() + "/" + fileDirName;
            targetDir = new File(extSDDir);
        }
        return targetDir;
    }
    
    public Object getData(String key) {
        File targetDir = getTargetDir();
        if(targetDir == null || !targetDir.exists())
            return null;
        Object retStr = null;
        
        File fileDir = new File(targetDir, "feedback.cfg");

      try {
          InputStream is = new FileInputStream(fileDir);
          Properties properties = new Properties();
          properties.load(is);
          is.close();
           // A key missing from the file yields null. Any read failure also yields null, because
           // the exception happens before retStr is assigned.
           retStr = properties.get(key);
           return retStr == null ? null : retStr.toString();
    } catch (FileNotFoundException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }
      return retStr == null ? null : retStr.toString();
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageUsable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    

}
