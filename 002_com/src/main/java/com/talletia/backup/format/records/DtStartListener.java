/*
 * Copies the text of each dtstart element into the current event; parser.calendar must already be
 * set by the start listener.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class DtStartListener implements EndTextElementListener{
    final CalendarParser parser;
    DtStartListener(CalendarParser parser)
    {
        this.parser = parser;
        
    }
    @Override
    public void end(String body) {
        parser.calendar.setDtStart(body);
        
    }

}
