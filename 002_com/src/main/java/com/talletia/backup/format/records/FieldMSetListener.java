/*
 * When its element's text ends, passes that text to setErrorCode on the parser's current SMS
 * record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldMSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldMSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setErrorCode(body);
	}
}
