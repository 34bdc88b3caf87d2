/*
 * When its element's text ends, passes that text to setServiceCenter on the parser's current SMS
 * record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldISetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldISetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setServiceCenter(body);
	}
}
