/*
 * Parses a backup index XML string into MmsXmlInfo objects with a pull parser. parse walks the
 * events, and phraseData carries the current object from one event to the next. Every start tag
 * creates a new object, which is filled from the tag's attributes and counted only for "record"
 * tags; a "record" end tag adds the current object to the list. setDataByName maps known attribute
 * names to setters and ignores the rest. A parse error is printed, and the list built so far is
 * returned.
 */
package com.talletia.backup.format.mmsPdu;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MmsXmlParser {
	private static final String LogTag = "MmsXmlParser";
	/**
	 * Counts "record" start tags and keeps growing across repeated parse calls on the same
	 * instance.
	 */
	public int mmsPduTotalNum=0;

	public MmsXmlParser() {
	}

	public ArrayList<MmsXmlInfo> parse(String mmsString) {

		MmsXmlInfo record = null;
		ArrayList<MmsXmlInfo> list = new ArrayList<MmsXmlInfo>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(mmsString));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				record = phraseData(record, list, parser, eventType);
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private MmsXmlInfo phraseData(MmsXmlInfo record, ArrayList<MmsXmlInfo> list, XmlPullParser parser, int eventType){
		MmsXmlInfo info = record;
		
		switch(eventType){
		case XmlPullParser.START_TAG:
			info = new MmsXmlInfo();
			if(parser.getName().equals("record")){
		        mmsPduTotalNum++;				
				int attrNum=parser.getAttributeCount();
				for(int i=0;i<attrNum;i++){
					String name=parser.getAttributeName(i);
					String value=parser.getAttributeValue(i);					
					setDataByName(info, name, value);
					Log.d(LogTag, "name:"+name+",value:"+value);
				}
			}
			break;
		case XmlPullParser.END_TAG:
			if(parser.getName().equals("record")&&(info!=null)){
				list.add(info);
			}
			break;
		}
		return info;
	}
	
	private void setDataByName(MmsXmlInfo record, String name, String value){
		if (name.equals("_id")) {
			record.setID(value);
		} 
		else if (name.equals("isread")) {
			record.setIsRead(value);
		} 
		else if (name.equals("local_date")) {
			record.setLocalDate(value);
		}  
		else if (name.equals("st")) {
			record.setST(value);
		} 
		else if (name.equals("msg_box")) {
			record.setMsgBox(value);
		}  
		else if (name.equals("date")) {
			record.setDate(value);
		} 
		else if (name.equals("m_size")) {
			record.setSize(value);
		} 
		else if (name.equals("sim_id")){
			record.setSimId(value);
		}else if (name.equals("islocked")){
            record.setIsLocked(value);
        }
	}
}
