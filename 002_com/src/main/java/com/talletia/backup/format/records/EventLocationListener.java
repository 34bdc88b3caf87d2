/*
 * Copies the text of each eventLocation element into the current event through setLocation; the
 * start listener must have set parser.calendar first.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class EventLocationListener implements EndTextElementListener{
    final CalendarParser parser;
    EventLocationListener(CalendarParser parser)
    {
        this.parser = parser;
        
    }
    @Override
    public void end(String body) {
        parser.calendar.setLocation(body);
        
    }

}
