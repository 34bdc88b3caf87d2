/*
 * parseVcsFile repeats the single-file vCalendar scan: events count only after a VERSION line, and
 * each BEGIN/END:VEVENT block goes to the converter for that version. compose walks the zip named
 * by path, which setInPath stores, and feeds every non-directory entry accepted by
 * matchesCalendarPath to the parser as UTF-8. curNum is never reset between entries, so progress
 * accumulates across all calendar entries in the package. isCalendarEntry exposes the same path
 * test publicly.
 */
package com.talletia.backup.composer.calendar;

import android.content.Context;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.vcalendar.VEventConverter;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Restores calendar events from the entries of a zip package.
 */
public class CalendarZipRestoreComposer extends Composer {

    public CalendarZipRestoreComposer(Context context) {
        super(context);
        type = DataType.CALENDAR;
        name = "Calendar";
        totalNum = VersionInfo3G.getInstance().getCalendarNum();
        curNum = 0;
    }

    /**
     * Returns success for an entry with no lines and stops at the first event whose import is not
     * success. If cancellation is set at the end, it returns cancel, even over a failure.
     */
    private int parseVcsFile(BufferedReader br) {
        int result = CommDefine.OKB_TASK_FAIL;
        int ver = -1;
        reporter.updateProcessStatus(this);
        try {
            String line = br.readLine();
            result = CommDefine.OKB_TASK_SUCCESS;
            while (!isCancel() && result == CommDefine.OKB_TASK_SUCCESS && line != null) {
                if (line.equals("VERSION:2.0")) {
                    ver = 2;
                } else if (line.equals("VERSION:1.0")) {
                    ver = 1;
                } else if (ver > 0 && line.equals("BEGIN:VEVENT")) {
                    List<String> eventItem = new LinkedList<String>();
                    line = br.readLine();
                    while (!isCancel() && line != null && !line.equals("END:VEVENT")) {
                        eventItem.add(line);
                        line = br.readLine();
                    }

                    if (ver == 2) {
                        result = VEventConverter.importEventSimple(eventItem);
                    } else {
                        result = VEventConverter.importEvent(eventItem);
                    }
                    curNum++;
                    reporter.updateProcessStatus(this);
                }
                // Following an event, this read passes the END:VEVENT line.
                line = br.readLine();
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
            result = CommDefine.OKB_TASK_FAIL;
        }
        if (isCancel()) {
            result = CommDefine.OKB_TASK_CANCEL;
        }
        return result;
    }
    
    public static boolean isCalendarEntry(String entry) {
        return matchesCalendarPath(entry);
    }

    /**
     * Accepts .vcs names starting with calendar/calendar, such as calendar/calendar1.vcs, or any
     * name ending in Calendar/event_bak.vcal, such as backup/Calendar/event_bak.vcal. The prefix
     * test rejects data/calendar/calendar.vcs.
     */
    private static boolean matchesCalendarPath(String entry) {
        return (entry.endsWith(".vcs") && entry.startsWith("calendar/calendar"))
                || entry.endsWith("Calendar/event_bak.vcal");
    }

    @Override
    public int compose() {
        int result = CommDefine.OKB_TASK_FAIL;
        try {
            // path is opened as the zip file itself; a path that does not open as a zip ends in
            // the outer catch as failure.
            ZipFile zf = new ZipFile(path);
            try {
            Enumeration<? extends ZipEntry> enumeration = zf.entries();
            // If no entry matches, result stays at failure, so a package without calendar entries
            // reports failure rather than no data.
            result = CommDefine.OKB_TASK_FAIL;
            while (!isCancel() && enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                String name = entry.getName();
                if (!entry.isDirectory() && matchesCalendarPath(name)) {
                    InputStream inputStream = zf.getInputStream(entry);
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    result = parseVcsFile(br);
                    br.close();

                    // The first entry that does not parse successfully stops the walk, and later
                    // entries are left unread.
                    if (result != CommDefine.OKB_TASK_SUCCESS) {
                        break;
                    }
                }
            }
            } finally {
                // The zip is closed even when reading an entry throws; that exception then reaches
                // the outer catch and becomes failure.
                zf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = CommDefine.OKB_TASK_FAIL;
        }

        if (isCancel()) {
            result = CommDefine.OKB_TASK_CANCEL;
        }
        return result;
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public String getFolderDir() {
        // Returns null because entries are located inside the zip by matchesCalendarPath rather
        // than through a backup folder.
        return null;
    }

    @Override
    public void setInPath(String path) {
        this.path = path;
    }

}
