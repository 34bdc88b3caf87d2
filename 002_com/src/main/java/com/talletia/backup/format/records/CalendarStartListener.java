/*
 * Gives each Calendar element a new CalendarEventInserter built with the application context. The
 * field listeners then fill it, and the end listener inserts it.
 */
package com.talletia.backup.format.records;

import android.sax.StartElementListener;

import com.talletia.backup.common.BackupApplication;

import org.xml.sax.Attributes;

class CalendarStartListener implements StartElementListener {
    final CalendarParser parser;

    CalendarStartListener(CalendarParser parser) {
        this.parser = parser;
    }

    @Override
    public void start(Attributes attributes) {
        parser.calendar = new CalendarEventInserter(
                BackupApplication.getAppContext());
    }

}
