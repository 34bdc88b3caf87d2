/*
 * Copies the text of each evnetStatus element into the current event through setStatus; the start
 * listener must have set parser.calendar first.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class EventStatusListener implements EndTextElementListener{
    final CalendarParser parser;
    EventStatusListener(CalendarParser parser)
    {
        this.parser = parser;
        
    }
    @Override
    public void end(String body) {
        parser.calendar.setStatus(body);
        
    }

}
