/*
 * When its element ends, saves the parser's current record with saveToProvider and counts it
 * through the callback on success. Saving runs only while the result is no-data or success, so
 * after the first failed save every later record is skipped.
 */
package com.talletia.backup.format.records;

import android.sax.EndElementListener;
import com.talletia.backup.common.CommDefine;

class SmsCompletionListener implements EndElementListener {
	final SmsParser parser; 

	SmsCompletionListener(SmsParser parser){
		this.parser = parser;
	}

	public void end() {      
		if(parser.result == CommDefine.OKB_TASK_NODATA || parser.result == CommDefine.OKB_TASK_SUCCESS){
			if(parser.callback.isCancel()){
				// throws ArithmeticException to stop the parse
				int j = 1/0;
				System.out.println(j);
				return;
			}    		  	
			parser.result = parser.sms.saveToProvider();
			if(parser.result == CommDefine.OKB_TASK_SUCCESS){
				parser.callback.increaseComposed();	
			} else {
				System.out.println((String) null);
			}
		}
	}
}
