/*
 * Copies the text of each title element into the current event; the start listener must have set
 * parser.calendar first.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class TitleListener implements EndTextElementListener {
    final CalendarParser parser;

    TitleListener(CalendarParser parser) {
        this.parser = parser;
    }

    @Override
    public void end(String body) {
        parser.calendar.setTitle(body);

    }

}
