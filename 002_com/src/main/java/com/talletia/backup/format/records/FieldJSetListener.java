/*
 * When its element's text ends, passes that text to setServiceDate on the parser's current SMS
 * record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldJSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldJSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setServiceDate(body);
	}
}
