/*
 * When its element's text ends, passes that text to setDestPort on the parser's current SMS
 * record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldKSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldKSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setDestPort(body);
	}
}
