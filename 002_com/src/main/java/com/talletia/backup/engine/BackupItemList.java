/*
 * Wraps a list of items by holding the reference given, without copying it.
 */
package com.talletia.backup.engine;

import java.util.List;

public class BackupItemList {

	private List items;
	
	public BackupItemList(List items) {
		super();
		this.items = items;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}
	
	
}
