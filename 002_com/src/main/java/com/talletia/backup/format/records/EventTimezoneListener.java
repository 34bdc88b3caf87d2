/*
 * Copies the text of each eventTimezone element into the current event through setTimeZone; the
 * start listener must have set parser.calendar first.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class EventTimezoneListener implements EndTextElementListener{
    final CalendarParser parser;
    EventTimezoneListener(CalendarParser parser)
    {
        this.parser = parser;
        
    }
    @Override
    public void end(String body) {
        parser.calendar.setTimeZone(body);        
    }

}
