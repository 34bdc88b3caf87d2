/*
 * Copies backup packages found under an OKB backup directory on the SD card root into the app's
 * data directory and writes a summary config for each package. A single shared instance runs the
 * import on a background thread, and a static flag keeps a second import from starting while one
 * is still running. Each subdirectory of the backup root becomes one destination folder, with
 * Contact, Sms and Calendar subfolders. Records in the copied files are counted by their BEGIN
 * markers. The instance fields cfgStr and the three counters are reset for each package, filled
 * while its files are copied, and then written to okbConfig.txt.
 */
package com.talletia.backup.format.td;

import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.common.PathInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class CompatibletdOKBData {
    private final String OKB_DATA_DIR = PathInfo.getRootSDPath() + "/OKB/BackUp/";
    private final String DST_DATA_DIR = PathInfo.getDataFullPath();
    private static final String LINE_BREAK = "\r\n";
    /**
     * Overwritten by resetNumbers before it is ever used.
     */
    private String headString = "[General]" + LINE_BREAK+ "VERSION = OKB.BREW_V2.0_B03"+LINE_BREAK;
    /**
     * Replaced by resetNumbers before any write, so this initial value never reaches a config
     * file.
     */
    private String cfgStr = "[Items]"+LINE_BREAK; 
    /**
     * Record counts for the package currently being imported; they are reset for each package.
     */
    private int contactNum=0;
    private int smsNum=0; 
    private int eventNum=0;
    
    private static CompatibletdOKBData instance = null;
    /**
     * Static, so it blocks a second import even from another thread that started separately.
     */
    private static boolean isImporting = false;
    /**
     * FILE_NEW means the folder was (re)created, FILE_EXIST means it is at least as new as the
     * source, and FILE_ERROR is returned only when an exception was caught.
     */
    enum FILE_RESULT {FILE_NEW, FILE_ERROR, FILE_EXIST};         

    public static CompatibletdOKBData getInstance(){
        if(instance == null){
            instance = new CompatibletdOKBData();
        }
        return instance;
    }
    
    private CompatibletdOKBData(){
    }

    
    /**
     * Every call starts a new thread; if an import is already running, that thread returns at
     * once.
     */
    public void startImportOKBData(){      
        new Thread(new ImportThread()).start();
    }

    class ImportThread implements Runnable {              
        @Override
        public void run() {
            // The check and the set happen under one class lock, so only one thread gets past it;
            // the import itself runs outside the lock.
            synchronized (CompatibletdOKBData.class) {
                if (isImporting) return;
                isImporting = true;
            }
            importOKBData();
            synchronized (CompatibletdOKBData.class) {
                isImporting = false;
            }

        }            
    }

    private void importOKBData() {
        File rootDir = new File(OKB_DATA_DIR);
        if ((!rootDir.exists()) || (!rootDir.isDirectory()) || (rootDir.length() < 20)) return; 

        File[] pakDirs = rootDir.listFiles(); 
        if (pakDirs.length < 1) return;

        // The destination root is created only after the backup root has been found to hold
        // entries.
        if (checkCreateDestRootDir() == false)  return;
        
        for(File pak: pakDirs){
            import1OKBDataDir(pak);
        }
    }

    /**
     * The destination folder takes the package's directory name. The copy proceeds only on
     * FILE_NEW, so a package whose destination is at least as new as the package directory is
     * skipped.
     */
    private void import1OKBDataDir(File pak) {
        if (pak.isDirectory()==false || pak.length()==0) return; 
        String destDir = DST_DATA_DIR + pak.getName();
        
        File[] datas = pak.listFiles();
        if (datas.length < 1 ) return;
        
        if (checkCreateFolder(destDir, pak.lastModified()) != FILE_RESULT.FILE_NEW)return;            
        
        // Must run before the copy loop so the counts and cfgStr cover only this package.
        resetNumbers(pak.getName());            
        for(File data: datas){ 
            copy1DataElement(destDir, data);
        }
        
        // Example: 3 vCards, 2 inbox messages and 1 sent message give ContactNum = 3, SmsNum = 3
        // and CalendarNum = 0; a package with no counted records gets no config file.
        if (contactNum>0 || smsNum>0 || eventNum>0){
            cfgStr = cfgStr + "ContactNum = "+ contactNum +LINE_BREAK+"SmsNum = "+ smsNum+LINE_BREAK+"CalendarNum = "+eventNum+LINE_BREAK;
            writeFile(destDir +"/okbConfig.txt", cfgStr);            
        }        
    }

    /**
     * Uses mkdir, not mkdirs, so each parent must already exist; the data directory is skipped
     * once the folder step has failed.
     */
    private boolean checkCreateDestRootDir() {
        boolean result = true;
        
        File folder = new File(PathInfo.getFolderPath());
        if (folder.exists() == false || folder.isDirectory() == false){
            result = folder.mkdir();
        } 
        
        File dataDir = new File(PathInfo.getDataFullPath());
        if (result && (dataDir.exists() == false || dataDir.isDirectory() == false)){
            result = dataDir.mkdir();
        } 
        
        return result;
    }

    /**
     * File names must match exactly, including case, and other files are ignored. The SMS count is
     * summed because the inbox and sent files both feed the single SmsNum value.
     */
    private void copy1DataElement(String destDir, File data) {
        if( data.isDirectory() || data.length()<20) return;
        
        String dataName = data.getName();
        
        if (dataName.equals("phonebook_bak.vcf") ){//Contact
           contactNum = copyContactData(destDir, data);        
        }else if(dataName.equals("smsinbox_bak.vmsg")){//SMS
           smsNum = smsNum + copySmsInboxData(destDir, data); 
        }else if(dataName.equals("smssend_bak.vmsg")){//SMS
            smsNum = smsNum + copySmsSendboxData(destDir, data);
        }else if(dataName.equals("event_bak.vcal")){//Calendar
            eventNum = copyCalendarData(destDir, data);
        }
    }
  
    /**
     * The count is the number of split pieces minus one. Example: "BEGIN:VCARD a BEGIN:VCARD b"
     * splits into "", " a ", " b", which gives 2. Text made only of one marker splits to an empty
     * array, giving -1, which is clamped to 0. The marker is passed as a regex, and the markers
     * used here contain no special characters.
     */
    private int getElementsNum(String filePath, String Elemnts){
        int num = 0;

        String strXml = CommonFunctions.readXmlFile(filePath);
        num = strXml.split(Elemnts).length - 1;
        if(num<0)num=0;
        return num;
    }

    /**
     * The copy needs a newly created Calendar folder. It is made only when at least one record was
     * counted, and a failed copy resets the count to 0.
     */
    private int copyCalendarData(String destDir, File data) {
        int num=0;
        String destCalendarDir = destDir + "/Calendar";
        
        if (checkCreateFolder(destCalendarDir, data.lastModified()) != FILE_RESULT.FILE_NEW) return num;                    
        
        num = getElementsNum(data.getAbsolutePath(), "BEGIN:VCALENDAR");

        String destFile  = destCalendarDir + "/" + "event_bak.vcal";
        if (num>0 && copyFile(data.getAbsolutePath(), destFile) == false){
            num = 0;
        }
        
        return num;
    }

    private int copySmsSendboxData(String destDir, File data) {
        int num=0;

        String destSmsDir = destDir + "/Sms";
        // Anything except FILE_ERROR is accepted because the inbox and sent files share the Sms
        // folder. Whichever is copied second finds the folder just created and usually gets
        // FILE_EXIST.
        if (checkCreateFolder(destSmsDir, data.lastModified()) == FILE_RESULT.FILE_ERROR) return num;
        
        num = getElementsNum(data.getAbsolutePath(), "BEGIN:VMSG");

        String destFile = destSmsDir + "/" +"smssend_bak.vmsg";
        if (num >0 && copySmsFile(data, destFile)== false){
            num = 0;
        }
        
        return num;
    }

    private boolean copySmsFile(File data, String destFile) {
        // Files that CommonFunctions reports as GBK are re-encoded to UTF-8; all others are copied
        // byte for byte.
        if(getCharset(data).equals("GBK")){
            return copyFileANSI2UTF8(data.getAbsolutePath(), destFile);
        }else {
            return copyFile(data.getAbsolutePath(), destFile);
        }        
    }

    private int copySmsInboxData(String destDir, File data) {        
        int num=0;

        String destSmsDir = destDir + "/Sms";
        if (checkCreateFolder(destSmsDir, data.lastModified()) == FILE_RESULT.FILE_ERROR) return num;    
        
        num = getElementsNum(data.getAbsolutePath(), "BEGIN:VMSG");

        String destFile = destSmsDir + "/"+"smsinbox_bak.vmsg";   
        if (num >0 && copySmsFile(data, destFile) == false){
                num = 0;
        } 
        return num;
    }

    private int copyContactData(String destDir, File data) {
        int num=0;
        String destContactDir = destDir + "/Contact";
        
        if(checkCreateFolder(destContactDir, data.lastModified()) != FILE_RESULT.FILE_NEW)  return num;            
        
        num = getElementsNum(data.getAbsolutePath(), "BEGIN:VCARD");

        String destFile = destContactDir + "/"+"phonebook_bak.vcf";
        if (num >0 &&  copyFile(data.getAbsolutePath(), destFile) == false){
            num = 0;
        }
        return num;
    }

    private void resetNumbers(String title) {  
        // TITLE is the package directory name. The items section ends the header, and the counts
        // are appended after it later.
        headString = "[General]" + LINE_BREAK + "VERSION = OKB.BREW_V2.0_B03" + LINE_BREAK + "TITLE = " + title + LINE_BREAK;
        headString = headString + "IMEI = "+ LINE_BREAK;
        headString = headString + "[Cipher]"+ LINE_BREAK;
        headString = headString + "ENCRYPT = 0"+ LINE_BREAK;
        headString = headString + "[Remark]"+ LINE_BREAK;
        headString = headString + "NOTE = 1"+ LINE_BREAK;
        cfgStr = headString + "[Items]"+ LINE_BREAK;
        contactNum = smsNum = eventNum = 0; 
    }

    private boolean copyFileANSI2UTF8(String srcFileName, String destFileName) {        
        boolean result = true;
        try{
            //给定字符集类型进行读取
            String lineSeparator = "\r\n"; 
            FileInputStream fileIn = new FileInputStream(srcFileName);
            StringBuffer content = new StringBuffer();
            DataInputStream dataIn = new DataInputStream(fileIn);
            // Reads the source as GBK line by line, so any original line endings become CRLF, and
            // a CRLF follows every line, the last one included.
            BufferedReader reader = new BufferedReader(new InputStreamReader(dataIn, "GBK"));

            String line = null;
            while((line=reader.readLine())!=null){
                content.append(line+lineSeparator);
            }
            reader.close();
            dataIn.close();
            fileIn.close();

            //使用UTF-8的方式输出就是UTF8的格式
            Writer writer = new OutputStreamWriter(new FileOutputStream(destFileName), "utf-8");
            writer.write(content.toString());
            writer.close();
        }catch(IOException e){
            e.printStackTrace();
            result = false;
        }
        
        return result;
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1 at end of file. Any exception is logged and
     * gives false, and both streams are closed in the finally block.
     */
    private boolean copyFile(String fromFile, String toFile) {
        boolean result = false;
        InputStream fosfrom = null;  
        OutputStream fosto = null;   
        
        try { 
             fosfrom = new FileInputStream(fromFile);
             fosto = new FileOutputStream(toFile);
             byte bytes[] = new byte[1024];  
             int c; 
             while ((c = fosfrom.read(bytes)) > 0)  {
                 fosto.write(bytes, 0, c);  
             }
             result = true;
        }catch (Exception e) {
            Logging.d("Exception:"+e.getMessage());
        } finally{
            if(fosfrom != null){
                try {
                    fosfrom.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fosto != null){
                try {
                    fosto.close();
                } catch (IOException e) {
                     e.printStackTrace();
                }
            }
        }
        return result;
    }
    

    private boolean writeFile(String filepath, String text) {        
        boolean result = true;
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(filepath);
            // Encoded with the platform default charset, unlike the SMS files, which are written
            // as UTF-8.
            fos.write(text.getBytes(Charset.defaultCharset()));
            fos.flush();
            result = true;
        } catch (Exception e) {
            result = false;
        }
        finally{
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }

    /**get file charset*/
    private String getCharset(File file) {       
        return CommonFunctions.getCharset(file.getAbsolutePath());
    }   


    /**
     * Example: a source modified at 5000 and a missing folder, for which lastModified returns 0,
     * give a new folder and FILE_NEW. A folder modified at 6000 gives FILE_EXIST.
     */
    private FILE_RESULT checkCreateFolder(String newfolder, long srcTime) {
        FILE_RESULT result = FILE_RESULT.FILE_ERROR;
        try { 
            String filepath;
            filepath = newfolder;
    
            File myPath = new File(filepath);
            if(myPath.lastModified() < srcTime){//folder is missing or older than the source
                if(myPath.exists()){//delete the old one
                    // The delete and mkdir results are only logged, so the return value depends
                    // solely on the timestamp comparison.
                    boolean bDel = myPath.delete();
                    Logging.i("bDel:"+bDel);
                }
                boolean bMkdir = myPath.mkdir();
                Logging.i("bMkdir:"+bMkdir);
                result = FILE_RESULT.FILE_NEW;
            }else{
                result = FILE_RESULT.FILE_EXIST;
            }  
        } catch (Exception e) { 
           e.printStackTrace();    
        } 
        return result;
    }  
}
