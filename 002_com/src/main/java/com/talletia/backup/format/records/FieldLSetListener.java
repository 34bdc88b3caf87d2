/*
 * When its element's text ends, passes that text to setLocked on the parser's current SMS record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldLSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldLSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setLocked(body);
	}
}
