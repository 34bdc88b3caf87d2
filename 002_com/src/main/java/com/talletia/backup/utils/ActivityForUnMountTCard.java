/*
 * Holds one process-wide ControlEventActivity reference in a single eagerly created instance. The
 * reference starts null, each setTopActivity overwrites it, and getTopActivity returns the latest
 * value.
 */
package com.talletia.backup.utils;

import com.talletia.backup.presenter.ControlEventActivity;

public class ActivityForUnMountTCard {
	private static final ActivityForUnMountTCard instance = new ActivityForUnMountTCard();
	private ControlEventActivity m_TopActivity = null;

	private ActivityForUnMountTCard() {
	}

	public static ActivityForUnMountTCard getInstance() {
		return instance;
	}

	public void setTopActivity(ControlEventActivity active) {
		m_TopActivity = active;
	}

	public ControlEventActivity getTopActivity() {
		return m_TopActivity;
	}
}
