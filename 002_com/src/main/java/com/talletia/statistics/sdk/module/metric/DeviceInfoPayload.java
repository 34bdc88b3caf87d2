package com.talletia.statistics.sdk.module.metric;

import com.talletia.statistics.sdk.comm.ConstantDefine;

/**
 * Common InfoPayload define
 * 
 */
public class DeviceInfoPayload extends Payload {
	
	/**
	 * constructor DeviceInfoPayload
	 * 
	 * @param type
	 * @see ConstantDefine.RecordType
	 */
	public DeviceInfoPayload(ConstantDefine.RecordType type) {
		// Adds no fields of its own; the record type alone sets it apart.
		super(type);
		
	}
}
