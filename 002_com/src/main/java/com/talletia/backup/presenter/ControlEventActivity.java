/*
 * Callbacks an activity implements so a caller can set or reset its event-holding flag.
 */
package com.talletia.backup.presenter;

public interface ControlEventActivity {
	void setHoldEventFlag();
	void resetHoleEventFlag();
}
