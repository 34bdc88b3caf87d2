/*
 * Copies the text of each description element into the event being built for the enclosing
 * Calendar element.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class DescriptionListener implements EndTextElementListener {
    final CalendarParser parser;

    DescriptionListener(CalendarParser parser) {
        this.parser = parser;
    }

    @Override
    public void end(String body) {
        parser.calendar.setDescription(body);

    }

}
