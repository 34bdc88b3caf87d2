/*
 * When its element's text ends, passes that text to setProtocol on the parser's current SMS
 * record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldCSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldCSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setProtocol(body);
	}
}
