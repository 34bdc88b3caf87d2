/*
 * Restores calendar events from an XML stream. For each NewDataSet/Calendar element, a start
 * listener creates a CalendarEventInserter, one text listener per child element copies that
 * child's text into it, and an end listener inserts it. All listeners share this parser's
 * calendar, callback and result fields as the running state of one parse. parse stores the
 * composer, wires the element tree to a SAX reader and returns result: the outcome of the last
 * insert attempted, OKB_TASK_NODATA when no Calendar element closed, or a cancel or fail code when
 * an exception stopped parsing.
 */
package com.talletia.backup.format.records;

import android.sax.Element;
import android.sax.RootElement;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.calendar.CalendarXmlRestoreComposer;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CalendarParser {
    public static final String ROOT_TAG = "NewDataSet";
    public static final String CALENDAR_TAG = "Calendar";

    /**
     * Replaced by CalendarStartListener at each Calendar start, then written by every field
     * listener and inserted by the end listener. It is null until the first Calendar element
     * opens.
     */
    CalendarEventInserter calendar = null;
    /**
     * Assigned at the top of parse, before any listener runs; used for the cancel check and the
     * success count.
     */
    CalendarXmlRestoreComposer callback = null;
    /**
     * parse does not reset this, so a second call on the same instance begins from the previous
     * outcome. Example: with two Calendar elements where the first insert succeeds and the second
     * fails, the composer is increased once and parse returns the second insert's code.
     */
    int result = CommDefine.OKB_TASK_NODATA;
 
    private RootElement buildRootElement() {
        RootElement root = new RootElement(ROOT_TAG);
        // getChild matches only Calendar elements directly under the NewDataSet root; Calendar
        // elements anywhere else get no listeners.
        Element calendarEle = root.getChild(CALENDAR_TAG);
        // Every field listener below hangs off this same element, so its text events fire between
        // one Calendar's start and end listeners.
        bindRootListeners(calendarEle);

        // bind title
        bindTitle(calendarEle);

        // bind description
        bindDescription(calendarEle);

        // bind eventLocation
        bindEventLocation(calendarEle);

        // bind dtstart
        bindDtStart(calendarEle);

        // bind dtend
        bindDtEnd(calendarEle);

        // bind timezone
        bindEventTimezone(calendarEle);

        // bind hasAlarm alarm time
        bindHasAlarm(calendarEle);

        // bind duration
        bindDuration(calendarEle);
        
        // bind periodic rule
        bindRrule(calendarEle);
        
        //  event status
        bindEventStatus(calendarEle);
        
        //  calendar id
        bindCalendarId(calendarEle);
        
        return root;
    }

    private void bindCalendarId(Element calendarEle) {
        Element mDtEnd = calendarEle.getChild("calendar_id");
        mDtEnd.setEndTextElementListener(new CalendarIdListener(this));
        
    }

    private void bindEventStatus(Element calendarEle) {
        // Matches only a child named exactly evnetStatus, so the input must use that spelling for
        // the status to be restored.
        Element mDtEnd = calendarEle.getChild("evnetStatus");
        mDtEnd.setEndTextElementListener(new EventStatusListener(this));
        
    }

    private void bindRrule(Element calendarEle) {
        Element mDtEnd = calendarEle.getChild("rrule");
        mDtEnd.setEndTextElementListener(new RruleListener(this));
        
    }

    private void bindDuration(Element calendarEle) {
        Element mDtEnd = calendarEle.getChild("duration");
        mDtEnd.setEndTextElementListener(new DurationListener(this));
        
    }

    private void bindHasAlarm(Element calendarEle) {
        Element mDtEnd = calendarEle.getChild("hasAlarm");
        mDtEnd.setEndTextElementListener(new HasAlarmListener(this));
        
    }

    private void bindEventTimezone(Element calendarEle) {
        Element mDtEnd = calendarEle.getChild("eventTimezone");
        mDtEnd.setEndTextElementListener(new EventTimezoneListener(this));
        
    }

    private void bindDtEnd(Element calendarEle) {
        Element mDtEnd = calendarEle.getChild("dtend");
        mDtEnd.setEndTextElementListener(new DtEndListener(this));
        
    }

    private void bindDtStart(Element calendarEle) {
        Element mDtStart = calendarEle.getChild("dtstart");
        mDtStart
                .setEndTextElementListener(new DtStartListener(this));
        
    }

    private void bindEventLocation(Element calendarEle) {
        // bind eventLocation
        Element mEventLoc = calendarEle
                .getChild("eventLocation"); 
        mEventLoc
                .setEndTextElementListener(new EventLocationListener(this));
        
    }

    private void bindDescription(Element calendarEle) {
        Element mTitle = calendarEle.getChild("description"); 
        mTitle.setEndTextElementListener(new DescriptionListener(this));
        
    }

    private void bindTitle(Element calendarEle) {
        Element mTitle = calendarEle.getChild("title"); 
        mTitle.setEndTextElementListener(new TitleListener(this));
    
    }

    private void bindRootListeners(Element calendarEle) {
        calendarEle.setStartElementListener(new CalendarStartListener(this));
        calendarEle.setEndElementListener(new CalendarEndListener(this));
    }

    /**
     * composer must be non-null, because the end listener calls isCancel on it at each Calendar
     * end while result is still OKB_TASK_NODATA or OKB_TASK_SUCCESS.
     */
    public int parse(InputStream is, CalendarXmlRestoreComposer composer) {
        try {
            this.callback = composer;
            SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
            XMLReader reader = sp.getXMLReader();
            reader.setContentHandler(buildRootElement().getContentHandler());
            // Listeners run on this thread, inside this call, in document order.
            reader.parse(new InputSource(is));
        } catch (ArithmeticException e) {
            // thrown on purpose by CalendarEndListener when the user cancels
            result = CommDefine.OKB_TASK_CANCEL;
        } catch (Exception e) {
            // Covers parser setup errors, IO errors, malformed XML and any other exception
            // escaping a listener; it replaces whatever code the listeners stored.
            result = CommDefine.OKB_TASK_FAIL;
        }
        return result;
    }
}
