/*
 * A pair of callbacks through which ASdataClient reports transfer progress offsets and a final
 * RESULT_ code.
 */
package com.talletia.share.alivesharepack;

import com.talletia.aliveshare.util.TransferParams;

public interface ASdataClientObserver {
	public void notifyDataClientProgress(TransferParams tsInfo, long offset);

	public void onDataClientOver(TransferParams tsInfo, int result);
}
