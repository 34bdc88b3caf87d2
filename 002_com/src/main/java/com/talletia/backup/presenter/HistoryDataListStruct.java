/*
 * Bundles four final strings, set once by the constructor, into one serializable value.
 */
package com.talletia.backup.presenter;

import java.io.Serializable;

public class HistoryDataListStruct  implements Serializable{
	/**
	 * Changing this ID makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6957273582241701355L;
	public final String dateValue; 
	
	public final String foldernameValue;
	
	public final String numberValue; 
	
	public final String sizeValue; 
	
	/**
	 * Stores each argument unchecked, so any field may be null or empty.
	 */
	public HistoryDataListStruct( String dateValue, String foldernameValue,
			String numberValue, String sizeValue ){ 
			this.dateValue = dateValue; 
			this.foldernameValue = foldernameValue; 
			this.numberValue = numberValue; 
			this.sizeValue = sizeValue;
		} 
}
