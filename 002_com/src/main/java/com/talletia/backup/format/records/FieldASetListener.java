/*
 * When its element's text ends, passes that text to setAddress on the parser's current SMS record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldASetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldASetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setAddress(body);
	}
}
