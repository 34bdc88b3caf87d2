/*
 * Callback that receives the upload result for each record type once sending finishes.
 */
package com.talletia.feedback.exception.sdk;

import com.talletia.feedback.exception.sdk.comm.ConstantDefine;

import java.util.Map;

public interface ExceptionSendResult {
	public abstract void result(Map<ConstantDefine.RecordType, ConstantDefine.RESULT> map);
}
