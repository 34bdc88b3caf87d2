/*
 * Restores calendar events from a vCalendar file in the backup folder. compose tries calendar.vcs
 * and then event_bak.vcal, opens the file with the charset from CommonFunctions.getCharset, and
 * hands the reader to importCalendarByVcs. That method scans line by line. A VERSION line chooses
 * the 1.0 or 2.0 VCalendar importer, and each BEGIN:VEVENT…END:VEVENT block goes to that importer
 * as a list of lines, adding one to curNum. totalNum comes from VersionInfo3G's calendar count.
 */
package com.talletia.backup.composer.calendar;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.vxx.vcs.VCalendar;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class CalendarRestoreCpmposer extends Composer
{
    public CalendarRestoreCpmposer(Context ctx)
    {
        super(ctx);
        this.type = DataType.CALENDAR;
        this.name = "Calendar";
        this.totalNum = VersionInfo3G.getInstance().getCalendarNum();
        this.curNum = 0;
    }
    
    public boolean init()
    {
        return true;
    }
    
    public int compose()
    {
        // Example: with getPath() "/sdcard/bak/Calendar/" this tries …/calendar.vcs and then
        // …/event_bak.vcal; if neither exists the result is OKB_TASK_NODATA.
        File file = new File(getPath() + "calendar" + ".vcs");
        if(!file.exists()){
        	file = new File(getPath() + "event_bak" + ".vcal");
        	if(!file.exists()){
        		return CommDefine.OKB_TASK_NODATA;
        	}
        }
        
        int result;
        
        String enc;
        FileInputStream fis;
        InputStreamReader is;
        BufferedReader reader;
        
        try
        {
        	// If charset detection or opening fails, OKB_TASK_FAIL is returned before any event is
        	// read.
        	enc = CommonFunctions.getCharset(file.getAbsolutePath());
            fis = new FileInputStream(file);
            is = new InputStreamReader(fis, enc);
            reader = new BufferedReader(is);
        }
        catch(IOException e)
        {
        	Logging.e(e.getMessage());
            return CommDefine.OKB_TASK_FAIL;
        }

        result = importCalendarByVcs(reader);
        
        try
        {
            // Closing the BufferedReader also closes the wrapped streams; a close failure is only
            // printed and the import result stands.
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
    
    private int importCalendarByVcs(BufferedReader reader)
    {
        int result = CommDefine.OKB_TASK_SUCCESS;
        reporter.updateProcessStatus(this);
        final int VCS_VERSION_1 = 1;
        final int VCS_VERSION_2 = 2;
        // -1 means no VERSION line has been seen, so any VEVENT block before one is skipped by the
        // positive-version check.
        int VCS_VERSION = -1;
        
        try
        {
            // The loop ends at end of input, on cancel, or after the first import that does not
            // return success, and that result is returned.
            for (String str = reader.readLine(); !isCancel() && result == CommDefine.OKB_TASK_SUCCESS
                    && str != null;)
            {
                if (str.equals("VERSION:2.0")){
                	VCS_VERSION = VCS_VERSION_2;
                }
                else if (str.equals("VERSION:1.0")){
                	VCS_VERSION = VCS_VERSION_1;
                }else if (VCS_VERSION > 0 && str.equals("BEGIN:VEVENT")){
                	
                	List<String> oneVcs = new LinkedList<String>();
                    // Only the lines between the markers are collected, so a file that ends
                    // without END:VEVENT still imports the partial block.
                    for (str = reader.readLine(); !isCancel() && str != null
                            && !str.equals("END:VEVENT");)
                    {
                        oneVcs.add(str);
                        
                        str = reader.readLine();
                    }
                    // vCalendar 2.0 and 1.0 events use different importers
                    if (VCS_VERSION == VCS_VERSION_2){
                    	result = VCalendar.import1Calendar2Dot0(oneVcs);
                    }else{
                    	result = VCalendar.import1Calendar(oneVcs);
                    }
                    // Counts every attempted event, including one whose import failed.
                    this.curNum++;
                    reporter.updateProcessStatus(this);
                }
                
                // After a block this skips the END:VEVENT line; at end of input readLine keeps
                // returning null, which ends the loop.
                str = reader.readLine();
            }
        }
        catch (Exception e)
        {
            Logging.e(e.getMessage());
            result = CommDefine.OKB_TASK_FAIL;
        }
        
        // A cancel overrides any other result, including a failure.
        if (isCancel())
        {
            result = CommDefine.OKB_TASK_CANCEL;
        }
        
        return result;
    }
    
    
    public String getFolderDir()
    {
        return "Calendar";
    }
}
