/*
 * Passes the raw text of each hasAlarm element, unconverted, to the current event; the start
 * listener must have set parser.calendar first.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class HasAlarmListener implements EndTextElementListener{
    final CalendarParser parser;
    HasAlarmListener(CalendarParser parser)
    {
        this.parser = parser;
        
    }
    @Override
    public void end(String body) {
        parser.calendar.setHasAlarm(body);
        
    }

}
