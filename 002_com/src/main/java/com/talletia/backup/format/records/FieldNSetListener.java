/*
 * When its element's text ends, passes that text to setSeen on the parser's current SMS record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldNSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldNSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setSeen(body);
	}
}
