/*
 * When its element's text ends, passes that text to setReplyPathPresent on the parser's current
 * SMS record.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class FieldGSetListener implements EndTextElementListener {
	final SmsParser parser; 

	FieldGSetListener(SmsParser parser){
		this.parser = parser;
	}

	public void end(String body) {
		parser.sms.setReplyPathPresent(body);
	}
}
