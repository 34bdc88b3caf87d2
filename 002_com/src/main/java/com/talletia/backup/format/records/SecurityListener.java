/*
 * Copies each security element's text into SmsParser's current record; the parser's sms field must
 * already hold a record when this fires.
 */
package com.talletia.backup.format.records;

import android.sax.EndTextElementListener;

class SecurityListener implements EndTextElementListener{
    final SmsParser parser;
    SecurityListener(SmsParser parser)
    {
        this.parser = parser;
        
    }
    @Override
    public void end(String body) {
        parser.sms.setSecurity(body);
        
    }

}
