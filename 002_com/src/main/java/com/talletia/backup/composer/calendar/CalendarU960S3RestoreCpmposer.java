/*
 * Restores calendar events straight from a U960S3 zip archive whose path setInPath stores
 * unchanged. compose walks every entry, skips folders and names that isCalendarFile rejects, and
 * sends each match to importCalendarByVcs, read as UTF-8. That method parses the same way as the
 * folder restore: a VERSION line picks the 1.0 or 2.0 VCalendar importer, and each VEVENT block is
 * imported as a list of lines. The first non-success result stops the entry scan, and a cancel at
 * any point makes the result OKB_TASK_CANCEL. totalNum comes from VersionInfo3G's calendar count,
 * and curNum counts events across all entries.
 */
package com.talletia.backup.composer.calendar;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logging;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.vxx.vcs.VCalendar;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CalendarU960S3RestoreCpmposer extends Composer
{

    /**
     * Public entry point to the same entry-name test that compose uses, so other code can check an
     * archive path.
     */
    public static boolean isU960S3Calendar(String path)
    {
        return isCalendarFile(path);
    }

    public CalendarU960S3RestoreCpmposer(Context ctx)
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
        ZipFile zipFile = null;
        // Starts as failure, so an archive with no matching entry returns OKB_TASK_FAIL rather
        // than OKB_TASK_NODATA.
        int result = CommDefine.OKB_TASK_FAIL;
        try
        {
            zipFile = new ZipFile(this.path);
            Enumeration<?> en = zipFile.entries();

            ZipEntry zipEntry = null;
            String name = null;

            InputStream in = null;
            BufferedReader reader;

            while (!isCancel() && en.hasMoreElements())
            {
                zipEntry = (ZipEntry) en.nextElement();

                if (zipEntry.isDirectory())
                {
                    // it's a folder
                    continue;
                }
                else
                {

                    name = zipEntry.getName();
                    // Example: "calendar/calendar1.vcs" and "x/Calendar/event_bak.vcal" pass,
                    // while "calendar/notes.vcs" does not.
                    if (!isCalendarFile(name))
                    {
                        continue;
                    }

                    in = zipFile.getInputStream(zipEntry);

                    // Entries are always decoded as UTF-8; unlike the folder restore, no charset
                    // detection is done.
                    reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                    result = importCalendarByVcs(reader);
                    reader.close();

                    // Matching entries are imported one after another until one fails, and curNum
                    // keeps counting across them.
                    if (result != CommDefine.OKB_TASK_SUCCESS)
                    {
                        break;
                    }
                }
            }
            // This close covers the normal path, and the finally block closes the archive again so
            // exception paths are covered too.
            zipFile.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception, including a ZipFile that cannot be opened, gives OKB_TASK_FAIL unless
            // the cancel check below overrides it.
            result = CommDefine.OKB_TASK_FAIL;
        }
        finally
        {
            // Closing the zip file also closes any entry stream still open from it.
            if (zipFile != null)
            {
                try
                {
                    zipFile.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        if (isCancel())
        {
            result = CommDefine.OKB_TASK_CANCEL;
        }
        return result;
    }

    // Matches calendar entries inside a U960S3 backup archive
    private static boolean isCalendarFile(String path)
    {
        // && binds tighter than ||, so this means (ends with .vcs and starts with
        // calendar/calendar) or ends with Calendar/event_bak.vcal, and the match is
        // case-sensitive.
        return path.endsWith(".vcs") && path.startsWith("calendar/calendar")
                || path.endsWith("Calendar/event_bak.vcal");
    }

    private int importCalendarByVcs(BufferedReader reader)
    {
        int result = CommDefine.OKB_TASK_SUCCESS;
        reporter.updateProcessStatus(this);
        final int VCS_VERSION_1 = 1;
        final int VCS_VERSION_2 = 2;
        // -1 until a VERSION line is seen, so VEVENT blocks before one are skipped.
        int VCS_VERSION = -1;

        try
        {
            // Stops at the end of the entry, on cancel, or after the first import that does not
            // return success.
            for (String str = reader.readLine(); !isCancel()
                    && result == CommDefine.OKB_TASK_SUCCESS && str != null;)
            {
                if (str.equals("VERSION:2.0"))
                {
                    VCS_VERSION = VCS_VERSION_2;
                }
                else if (str.equals("VERSION:1.0"))
                {
                    VCS_VERSION = VCS_VERSION_1;
                }
                else if (VCS_VERSION > 0 && str.equals("BEGIN:VEVENT"))
                {

                    List<String> oneVcs = new LinkedList<String>();
                    // The block's lines between the markers are collected; an entry that ends
                    // before END:VEVENT still imports what was read.
                    for (str = reader.readLine(); !isCancel() && str != null
                            && !str.equals("END:VEVENT");)
                    {
                        oneVcs.add(str);

                        str = reader.readLine();
                    }
                    // vCalendar 2.0 and 1.0 events use different importers
                    if (VCS_VERSION == VCS_VERSION_2)
                    {
                        result = VCalendar.import1Calendar2Dot0(oneVcs);
                    }
                    else
                    {
                        result = VCalendar.import1Calendar(oneVcs);
                    }
                    this.curNum++;
                    reporter.updateProcessStatus(this);
                }

                // Moves past the END:VEVENT line, or past the line just handled, before the loop
                // checks again.
                str = reader.readLine();
            }
        }
        catch (Exception e)
        {
            Logging.e(e.getMessage());
            result = CommDefine.OKB_TASK_FAIL;
        }

        if (isCancel())
        {
            result = CommDefine.OKB_TASK_CANCEL;
        }

        return result;
    }

    @Override
    public String getFolderDir()
    {
        // There is no subfolder, because the stored path is the archive itself.
        return null;
    }

    public void setInPath(String path)
    {
        // Stored unchanged, because compose opens this.path directly as a ZipFile.
        this.path = path;
    }
}
