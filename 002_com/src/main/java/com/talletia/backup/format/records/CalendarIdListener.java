/*
 * Passes the text of each calendar_id element to the event that the start listener created for the
 * enclosing Calendar element.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class CalendarIdListener implements EndTextElementListener{
    final CalendarParser parser;
    CalendarIdListener(CalendarParser parser)
    {
        this.parser = parser;
        
    }
    @Override
    public void end(String body) {
        parser.calendar.setCalendarId(body);
        
    }

}
