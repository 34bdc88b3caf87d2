/*
 * Runs when a Calendar element closes. If no earlier insert has left another code in result, it
 * either aborts the parse on user cancel or inserts the event built from that element and counts
 * it on the composer.
 */
package com.talletia.backup.format.records;

import android.sax.EndElementListener;
import com.talletia.backup.common.CommDefine;

class CalendarEndListener implements EndElementListener {
    final CalendarParser parser;

    CalendarEndListener(CalendarParser parser) {
        this.parser = parser;
    }

    @Override
    public void end() {

        // 8197 = nothing inserted yet, 8193 = last insert succeeded
        if (parser.result == CommDefine.OKB_TASK_NODATA
                || parser.result == CommDefine.OKB_TASK_SUCCESS) {
            if (parser.callback.isCancel()) {
                // division by zero aborts parsing; parse() reports it as cancelled
                int i = 1 / 0;
                System.out.println(i);
            } else {
                // result takes the insert's code, so one insert returning any other code makes the
                // outer test false, and every later Calendar element is skipped.
                parser.result = parser.calendar.insertEvent();
                if (CommDefine.OKB_TASK_SUCCESS == parser.result) {
                    parser.callback.increaseComposed();
                } else {
                    System.out.println((String) null);
                }
            }
        }
    }

}
