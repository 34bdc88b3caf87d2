/*
 * When its element's text ends, passes that text to setStatus on the parser's current SMS record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldESetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldESetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setStatus(body);
	}
}
