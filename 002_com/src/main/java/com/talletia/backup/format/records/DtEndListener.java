/*
 * Copies the text of each dtend element into the current event; parser.calendar must already be
 * set by the start listener.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class DtEndListener implements EndTextElementListener{
    final CalendarParser parser;
    DtEndListener(CalendarParser parser)
    {
        this.parser = parser;
        
    }
    @Override
    public void end(String body) {
        parser.calendar.setDtEnd(body);
        
    }

}
