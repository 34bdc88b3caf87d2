package com.talletia.statistics.sdk;

import com.talletia.statistics.sdk.comm.ConstantDefine;

import java.util.Map;

/**
 * The result of collecting.
 * <p/>
 * The result is reported per record type.
 * <p/>
 */

public interface CollectionSendResult {
	/**
	 * Send the result of sending collection info.
	 * 
	 * @param result
	 *             The Map which is composed of record types and results.
	 */
	void result(Map<ConstantDefine.RecordType, ConstantDefine.RESULT> result);
}
