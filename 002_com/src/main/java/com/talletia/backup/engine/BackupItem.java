/*
 * Carries one entry of a backup or restore request: a data type, an optional payload, an id and a
 * label.
 */
package com.talletia.backup.engine;

import com.talletia.backup.composer.DataType;

public class BackupItem {
	
	private int id;
	
	private Object content=null;
	
	private String label;
	
	private DataType dataType;

	/**
	 * This constructor leaves dataType null, yet the engines call getDataType() on the first item
	 * of their list when a run fails.
	 */
	public BackupItem(int id,Object content) {
		super();
		this.id = id;
		this.content = content;
	}
	
	public BackupItem(DataType type) {
		this.dataType = type;
	}
	
	public BackupItem(DataType type,Object content) {
		super();
		this.dataType = type;
		this.content = content;
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public DataType getDataType() {
		return dataType;
	}

	public Object getContent() {
		return content;
	}
}
