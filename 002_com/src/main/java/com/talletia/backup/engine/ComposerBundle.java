/*
 * Holds three lists, root, result and item, for passing between callers. All start null, and only
 * the root list can be set at construction.
 */
package com.talletia.backup.engine;

import java.util.List;

public class ComposerBundle {
	private List rootList = null;
	private List resultList = null;
	private List itemList = null;

	public ComposerBundle() {
	};

	public ComposerBundle(List rootList) {
		this.rootList = rootList;
	}

	public List getResultList() {
		return resultList;
	}

	public void setResultList(List resultList) {
		this.resultList = resultList;
	}

	public List getItemList() {
		return itemList;
	}

	public void setItemList(List itemList) {
		this.itemList = itemList;
	}

	public List getRootList() {
		return rootList;
	}

	public void setRootList(List rootList) {
		this.rootList = rootList;
	}
}
