/*
 * Copies the text of each rrule element into the current event; the start listener must have set
 * parser.calendar first.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class RruleListener implements EndTextElementListener{
    final CalendarParser parser;
    RruleListener(CalendarParser parser)
    {
        this.parser = parser;
        
    }
    @Override
    public void end(String body) {
        parser.calendar.setRrule(body);
        
    }

}
