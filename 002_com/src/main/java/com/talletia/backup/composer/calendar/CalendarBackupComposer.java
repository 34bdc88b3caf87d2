/*
 * Exports every calendar event into one vCalendar 2.0 text written as calendar.vcs under
 * getPath(). The constructor takes the count and size from a CalendarInterface. compose loads the
 * event IDs, converts each index with VCalendar.export1VcsStr2Dot0 and appends the result between
 * a BEGIN/END:VCALENDAR header and footer. The file is written only when every event converted and
 * nothing was cancelled, and progress is reported on each step.
 */
package com.talletia.backup.composer.calendar;

import com.talletia.backup.composer.DataType;
import android.content.Context;
import android.os.Build;

import com.talletia.backup.cloudbackup.utils.FileHelper;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.vxx.vcs.CalendarInterface;
import com.talletia.backup.format.vxx.vcs.VCalendar;

import java.io.File;
import java.io.IOException;

public class CalendarBackupComposer extends Composer
{
    CalendarInterface calender = new CalendarInterface();
    
    public CalendarBackupComposer(Context ctx)
    {
        super(ctx);
        this.type = DataType.CALENDAR;
        this.name = "Calendar";
        this.totalNum = calender.getBackupCount();
        this.size = calender.getBackupDataSize();
    }
    
    public boolean init()
    {
        return true;
    }
    
    public int compose()
    {
    	// The early exit uses the count from the constructor, while the loop bound comes from
    	// GetEventsIDArray below.
    	if (this.totalNum < 1)
    	{
    		return CommDefine.OKB_TASK_NODATA;
    	}
    	
        int result = CommDefine.OKB_TASK_SUCCESS;
        String str = null;
        
        StringBuffer calendarBuffer = new StringBuffer("");
        // Its return value bounds the loop, and curNum is the index handed to the exporter.
        int size = calender.GetEventsIDArray();
        
        calendarBuffer.append("BEGIN:VCALENDAR" + "\r\n");
        // The PRODID line carries the device model from Build.MODEL.
        calendarBuffer.append("PRODID:" + Build.MODEL
                + "\r\n");
        calendarBuffer.append("VERSION:2.0" + "\r\n");
        
        this.curNum = 0;
        while (this.curNum < size)
        {
            reporter.updateProcessStatus(this);
            if (isCancel())
            {
                // On cancel, this.path is passed to deleteDirRecursion and the loop ends with
                // OKB_TASK_CANCEL, so no file is written.
                CommonFunctions.deleteDirRecursion(this.path);
                result = CommDefine.OKB_TASK_CANCEL;
                break;
            }
            
            str = null;
            try
            {
                str = VCalendar.export1VcsStr2Dot0(calender, curNum);
            }
            catch (Exception e)
            {
                Logging.e(e.getMessage());
            }
            
            // An exception is logged and leaves str null, so one bad event stops the loop and
            // fails the whole backup.
            if (null == str)
            {
                result = CommDefine.OKB_TASK_FAIL;
                break;
            }
            else
            {
            	calendarBuffer.append(str);
            }
            this.curNum++;
        }
        // The footer is appended even after a break, but the buffer is saved only on success.
        calendarBuffer.append("END:VCALENDAR" + "\r\n");
        
        if(result == CommDefine.OKB_TASK_SUCCESS){
            reporter.updateProcessStatus(this);
            FileHelper fh = new FileHelper(this.context);
            try{
            	// getPath() is joined directly to the file name, so it must end with a separator.
            	File file = fh.creatFile(this.getPath()+"calendar"+".vcs");
            	fh.writeStrToFile(file,calendarBuffer.toString(),false);
            }catch(IOException e)
            {
                Logging.e(e.getMessage());
                result = CommDefine.OKB_TASK_FAIL;
            }
            
        }
        
        return result;
    }
    
    public String getFolderDir()
    {
        return "Calendar";
    }
}
