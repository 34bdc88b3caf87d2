/*
 * When its element's text ends, passes that text to setType on the parser's current SMS record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldFSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldFSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setType(body);
	}
}
