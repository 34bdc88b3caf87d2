package com.talletia.share.alivesharepack;

/**
 * Calls arrive on the sending thread, and result is an ASdataClient RESULT_* code.
 */
public interface ASdataClientObserver {
	public void notifyDataClientProgress(ASTSFileInfo tsInfo, long offset);

	public void onDataClientOver(ASTSFileInfo tsInfo, int result);
}
