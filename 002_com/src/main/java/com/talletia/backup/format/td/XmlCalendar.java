/*
 * Imports calendar events from an XML stream with the Android SAX helpers: under the NewDataSet
 * root, each Calendar element becomes a fresh CalendarEvents object, its child elements' text is
 * copied into it, and it is saved when the element closes. The result field is shared by the
 * listeners and the entry method; it starts as OKB_TASK_NODATA, takes each save's outcome, and
 * once a save fails the remaining events are parsed but not saved. Cancellation is checked per
 * event through the composer, and the ArithmeticException thrown on cancel stops parsing and
 * becomes OKB_TASK_CANCEL.
 */
package com.talletia.backup.format.td;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.composer.calendar.CalendarXmlRestoreComposer;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 该类讲xml格式的calendar文件导入到系统中
 *
 */

public class XmlCalendar {

	/**
	 * Only Calendar elements directly below a NewDataSet root get listeners; elements with other
	 * names are passed over.
	 */
	public static final String ROOT_NEW_DATA_SET = "NewDataSet";  
	public static final String ELEMENT_CALENDAR = "Calendar";  
	private CalendarEvents calendar = null;
	private CalendarXmlRestoreComposer calendarComposer = null;
	/**
	 * Not reset by importCalendarByXml, so a second import on the same object begins from the
	 * previous outcome.
	 */
	private int result = CommDefine.OKB_TASK_NODATA;

	/**
	 * Returns OKB_TASK_NODATA when no Calendar element was found, otherwise the last save's
	 * status, OKB_TASK_CANCEL when the composer cancelled, and OKB_TASK_FAIL for any other
	 * exception, which replaces an earlier success.
	 */
	public int importCalendarByXml(InputStream inputXml,CalendarXmlRestoreComposer calendarXmlRestoreComposer){
		try {
			
			this.calendarComposer = calendarXmlRestoreComposer;
			SAXParserFactory factory = SAXParserFactory.newInstance();  
			SAXParser parser = factory.newSAXParser();  
			XMLReader reader = parser.getXMLReader();
			// External entities are never loaded
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to empty input, so a document declaring one
					// still parses with nothing in its place.
					return new InputSource(new StringReader(""));
				}
			});
			reader.setContentHandler(getRootElement().getContentHandler());
			reader.parse(new InputSource(inputXml)); 
		}
		catch (ArithmeticException e) {
			result=CommDefine.OKB_TASK_CANCEL;
		} 
		catch (Exception e) {
			result=CommDefine.OKB_TASK_FAIL;
		}
		return result;
	}
	
	/**
	 * All listeners are registered on the same Calendar element, so each child's text is written
	 * into whichever CalendarEvents the start listener created last.
	 */
	private RootElement getRootElement(){
		// Set up the parsing of the XML.  
        // We use the Android Sax parser.  
        RootElement rootNewDataSet = new RootElement(ROOT_NEW_DATA_SET);  
        Element oneCalendar = rootNewDataSet.getChild(ELEMENT_CALENDAR);
        
        this.setCalendarListener(oneCalendar);  
        this.setTitleListener(oneCalendar);
        this.setDescriptionListener(oneCalendar);
        this.setLocationListener(oneCalendar);
        this.setDtstartListener(oneCalendar);
        this.setDtendListener(oneCalendar);
        this.setTimezoneListener(oneCalendar);
        this.setHasAlarmListener(oneCalendar);
        this.setDurationListener(oneCalendar);
        this.setRruleListener(oneCalendar);
        this.setStatusListener(oneCalendar);
        this.setIdListener(oneCalendar);
        return rootNewDataSet;
	}

	
	private void setIdListener(Element oneCalendar) {
		Element calendar_id = oneCalendar.getChild("calendar_id");
        calendar_id.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setCalendar_id(body);
			}  
        });
	}

	private void setStatusListener(Element oneCalendar) {
		// Child names are matched exactly as written, including the spelling evnetStatus.
		Element evnetStatus = oneCalendar.getChild("evnetStatus");
        evnetStatus.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setEvnetStatus(body);
			}  
        });
	}

	private void setRruleListener(Element oneCalendar) {
		Element rrule = oneCalendar.getChild("rrule");
        rrule.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setRrule(body);
			}  
        });
	}

	private void setDurationListener(Element oneCalendar) {
		Element duration = oneCalendar.getChild("duration");
        duration.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setDuration(body);
			}  
        });
	}

	private void setHasAlarmListener(Element oneCalendar) {
		Element hasAlarm = oneCalendar.getChild("hasAlarm");
        hasAlarm.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setHasAlarm(body);
			}  
        });
	}

	private void setTimezoneListener(Element oneCalendar) {
		Element eventTimezone = oneCalendar.getChild("eventTimezone");
        eventTimezone.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setEventtTimezone(body);
			}  
        });
	}

	private void setDtendListener(Element oneCalendar) {
		Element dtend = oneCalendar.getChild("dtend");
        dtend.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setDtend(body);
			}  
        });
	}

	private void setDtstartListener(Element oneCalendar) {
		Element dtstart = oneCalendar.getChild("dtstart");
        dtstart.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setDtstart(body);
			}  
        });
	}

	private void setLocationListener(Element oneCalendar) {
		Element eventLocation = oneCalendar.getChild("eventLocation");
        eventLocation.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setEventLocation(body);
			}  
        });
	}

	private void setDescriptionListener(Element oneCalendar) {
		Element description = oneCalendar.getChild("description");
        description.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setDescription(body);
			}  
        });
	}

	private void setTitleListener(Element oneCalendar) {
		Element title = oneCalendar.getChild("title");
        title.setEndTextElementListener(new EndTextElementListener() {  
			public void end(String body) {
        		calendar.setTitle(body);
			}  
        });
	}

	private void setCalendarListener(Element oneCalendar) {
		oneCalendar.setStartElementListener(new StartElementListener() {  
            public void start(Attributes attributes) {  
            	// A new object per Calendar element keeps fields of the previous event out of the
            	// next save.
            	calendar = new CalendarEvents(BackupApplication.getContext());  
            }  
        });  
		  
        oneCalendar.setEndElementListener(new EndElementListener() {  
			public void end() {
				// After a failed save, result holds that failure, so this test skips every later
				// event.
				if ((result == CommDefine.OKB_TASK_NODATA) || (result == CommDefine.OKB_TASK_SUCCESS)) {
					if (calendarComposer.isCancel()) {
						// The ArithmeticException aborts parsing and marks the import as cancelled
						int d = 1 / 0;
						System.out.println(d);
					} else {
						// The save's status becomes the import result; only a success is reported
						// to the composer as one imported event.
						result = calendar.addNewCanlenderItem();
						if(result == CommDefine.OKB_TASK_SUCCESS){
							calendarComposer.reportImport1Calendar();
						}else{
							String error = null;
							System.out.println(error);
						}
					}
				}
			}  
        });
		        
	}  
	
	
}
