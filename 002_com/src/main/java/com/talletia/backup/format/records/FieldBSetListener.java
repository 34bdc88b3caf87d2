/*
 * When its element's text ends, passes that text to setDate on the parser's current SMS record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldBSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldBSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setDate(body);
	}
}
