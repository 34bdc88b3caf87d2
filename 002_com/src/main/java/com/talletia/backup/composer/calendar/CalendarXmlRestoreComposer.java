/*
 * Restores calendar events from Calendar.xml under getPath(). compose opens the file and passes
 * the stream and this composer to XmlCalendar.importCalendarByXml, whose return value becomes the
 * result. The folder name comes from TDCompatibleTools for the calendar type. totalNum comes from
 * VersionInfo3G, and reportImport1Calendar advances curNum by one and reports progress.
 */
package com.talletia.backup.composer.calendar;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.TDCompatibleTools;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.td.XmlCalendar;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class CalendarXmlRestoreComposer extends Composer
{
    public CalendarXmlRestoreComposer(Context ctx)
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
        File file = new File(getPath() + "Calendar"
                + ".xml");
        if (!file.exists())
        {
            // A missing file returns OKB_TASK_NODATA without reporting any progress.
            return CommDefine.OKB_TASK_NODATA;
        }
        
        int result;
        // One report before importing, while curNum is still zero from the constructor.
        reporter.updateProcessStatus(this);
        
        try
        {
            InputStream inputXml = new FileInputStream(file);
            try
            {
                XmlCalendar xmlCalendar = new XmlCalendar();
                result = xmlCalendar.importCalendarByXml(inputXml, this);
            }
            finally
            {
                // The stream is closed even when the import throws, and the outer catch then turns
                // the exception into OKB_TASK_FAIL.
                inputXml.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = CommDefine.OKB_TASK_FAIL;
        }
        
        return result;
    }
    
    public String getFolderDir()
    {
        return TDCompatibleTools.getFolderFileByDataType(this.type);
    }
    
    public void reportImport1Calendar()
    {
        this.curNum++;
        reporter.updateProcessStatus(this);
    }
}
