package com.talletia.backup.format.records;

import android.sax.EndElementListener;

class CalendarEndListener implements EndElementListener {
    final CalendarParser parser;

    CalendarEndListener(CalendarParser parser) {
        this.parser = parser;
    }

    @Override
    public void end() {

        // 8197 = nothing inserted yet, 8193 = last insert succeeded
        if (parser.result == 8197
                || parser.result == 8193) {
            if (parser.callback.isCancel()) {
                // division by zero aborts parsing; parse() reports it as cancelled
                int i = 1 / 0;
                System.out.println(i);
            } else {
                parser.result = parser.calendar.insertEvent();
                if (8193 == parser.result) {
                    // Progress advances only after a successful insert.
                    parser.callback.increaseComposed();
                } else {
                    System.out.println((String) null);
                }
            }
        }
    }

}
