/*
 * When its element's text ends, passes that text to setBody on the parser's current SMS record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldHSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldHSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setBody(body);
	}
}
