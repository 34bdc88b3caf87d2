/*
 * When its element's text ends, passes that text to setRead on the parser's current SMS record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldDSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldDSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setRead(body);
	}
}
