package org.zx.update;

/** Told the outcome of a CheckUpdateTask: null when there is no newer version. */
public interface UpdateListener {
	void onUpdateResult(ExternalLinks link);
}
