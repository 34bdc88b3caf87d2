/*
 * Copies the text of each duration element into the current event through setEventDuration; the
 * start listener must have set parser.calendar first.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class DurationListener implements EndTextElementListener{
    final CalendarParser parser;
    DurationListener(CalendarParser parser)
    {
        this.parser = parser;
        
    }
    @Override
    public void end(String body) {
        parser.calendar.setEventDuration(body);
        
    }

}
