/*
 * Unchecked exception carrying only a message, constructible only within this package.
 */
package com.talletia.backup.format.vcalendar;

public class CalendarFormatException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    CalendarFormatException(String message) {
        super(message);
    }
}
