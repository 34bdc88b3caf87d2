/*
 * Restores calendar events from a vCalendar file in the backup folder into the device calendar.
 * compose chooses the file, opens it with a detected encoding and passes the reader to
 * parseVcsFile. parseVcsFile groups each event's lines, hands them to VEventConverter, and
 * advances curNum and notifies reporter after each event. The result is one of the CommDefine task
 * codes, and cancellation takes precedence over success or failure.
 */
package com.talletia.backup.composer.calendar;

import android.content.Context;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.vcalendar.VEventConverter;
import com.talletia.backup.utils.VersionInfo3G;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class CalendarVcsRestoreComposer extends Composer {

    public CalendarVcsRestoreComposer(Context ctx) {
        super(ctx);
        type = DataType.CALENDAR;
        name = "Calendar";
        // totalNum comes from VersionInfo3G rather than from counting the events in the file, so
        // progress is measured against that figure.
        totalNum = VersionInfo3G.getInstance().getCalendarNum();
        curNum = 0;
    }

    /**
     * A BEGIN:VEVENT line is acted on only after a VERSION line has set ver, so events before any
     * version line are skipped line by line. The lines strictly between BEGIN:VEVENT and
     * END:VEVENT form one event. An empty file returns success because the loop never runs.
     */
    private int parseVcsFile(BufferedReader br) {
        int result = CommDefine.OKB_TASK_FAIL;
        int ver = -1;
        reporter.updateProcessStatus(this);
        try {
            String line = br.readLine();
            result = CommDefine.OKB_TASK_SUCCESS;
            // The scan ends at the first event whose import returns anything other than success.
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

                    // ver can only be 1 or 2 at this point, so every event that is not marked 2.0
                    // goes to the 1.0 importer.
                    if (ver == 2) {
                        result = VEventConverter.importEventSimple(eventItem);
                    } else {
                        result = VEventConverter.importEvent(eventItem);
                    }
                    curNum++;
                    reporter.updateProcessStatus(this);
                }
                // After an event, this read moves past the END:VEVENT line on which the inner loop
                // stopped.
                line = br.readLine();
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
            result = CommDefine.OKB_TASK_FAIL;
        }
        // Cancellation overrides every other outcome, including a failure already recorded.
        if (isCancel()) {
            result = CommDefine.OKB_TASK_CANCEL;
        }
        return result;
    }
    
    @Override
    public int compose() {
        // calendar.vcs is preferred, and event_bak.vcal is tried only when it is absent. With
        // neither file present, the task reports no data rather than failure.
        File file = new File(getPath() + "calendar.vcs");
        if (!file.exists()) {
            file = new File(getPath() + "event_bak.vcal");
            if (!file.exists()) {
                return CommDefine.OKB_TASK_NODATA;
            }
        }

        BufferedReader br = null;
        try {
            // The encoding is detected first, so the reader decodes with the charset that
            // detectFileEncoding reports instead of a fixed one.
            String encoding = BackupCommonUtils.detectFileEncoding(file.getAbsolutePath());
            FileInputStream inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, encoding);
            br = new BufferedReader(inputStreamReader);
        } catch (IOException e) {
            Logger.e(e.getMessage());
            return CommDefine.OKB_TASK_FAIL;
        }

        int result = parseVcsFile(br);

        // A failure while closing is only printed and does not change the parse result.
        try {
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getFolderDir() {
        return "Calendar";
    }


    @Override
    public boolean init() {
        return true;
    }
}
