/*
 * At the start of its element, places a new SmsRecord built on the application context in the
 * parser, so the field and completion listeners work on a fresh record.
 */
package com.talletia.backup.format.records;

import android.sax.StartElementListener;

import com.talletia.backup.common.BackupApplication;

import org.xml.sax.Attributes;

class StartCalendarListener implements StartElementListener {
	final SmsParser parser; 

	StartCalendarListener(SmsParser parser){
		this.parser = parser;
	}      
	public void start(Attributes attributes) {  		
		parser.sms = new SmsRecord(BackupApplication.getContext());
	}

}
