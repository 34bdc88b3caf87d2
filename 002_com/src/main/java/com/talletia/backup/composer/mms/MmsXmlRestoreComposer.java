/*
 * Restores MMS messages from an XML backup. TDCompatibleTools yields the message nodes for the
 * composer's path and type, and each node that has children goes to a new MMSNode, which restores
 * it and looks up attachments under the same path. Progress goes to reporter after each restored
 * message, and the first failure or a cancel stops the loop.
 */
package com.talletia.backup.composer.mms;

import com.talletia.backup.composer.DataType;
import android.content.Context;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.CommonFunctions;
import com.talletia.backup.common.TDCompatibleTools;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.format.td.MMSNode;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo3G;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @see com.talletia.backup.composer.Composer
 * @see com.talletia.backup.composer.DataType
 */

public class MmsXmlRestoreComposer extends Composer {

	public MmsXmlRestoreComposer(Context context) {
		super(context);
		this.context = context;
		type = DataType.MMS;
		name = "Mms";
		totalNum = VersionInfo3G.getInstance().getMmsCount();
		curNum = 0;
	}

	/*
	 * @see com.talletia.backup.composer.Composer#init()
	 * @return Boolean
	 */
	@Override
	public boolean init() {
		CommonFunctions.setMmsIsHasSpecificColumn(context);
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		return true;
	}
	
	// Result codes: 8193 success, 8194 fail, 8195 cancelled
	@Override
	public int compose() {
		// The code starts as fail, so a null or empty node list, or a list where no node has
		// children, returns the fail code.
		int restoreResult = CommDefine.OKB_TASK_FAIL;
		NodeList childList = TDCompatibleTools.getStatusChildNodeList(
				getPath(), type);
		if (childList != null) { // 错误处理
			int listSize = childList.getLength();
			if (listSize < 1) {
				return restoreResult;
			}
			// Update current status information
			reporter.updateProcessStatus(this);
			
			for (int i = 0; i < listSize; i++) {
				if (isCancel()) {
					restoreResult = CommDefine.OKB_TASK_CANCEL;
					break;
				}
				Node messageNode = childList.item(i);
				// A node without children is skipped and leaves restoreResult unchanged.
				if (CommonFunctions.nodelistHaveChildren(messageNode)) {
					MMSNode mmsNode = new MMSNode(BackupApplication.getContext());
					// Attachments are looked up relative to the same path the XML was read from.
					mmsNode.accessoryPath = getPath();
					restoreResult = mmsNode.handleMMS(messageNode, listSize/2);
					//恢复失败
					if (restoreResult != CommDefine.OKB_TASK_SUCCESS) {
						// The first message that is not restored ends the whole restore with that
						// message's code.
						break;
					}
					
					// Update current status information
					reporter.updateProcessStatus(this);
				}
			}
		}
		if(restoreResult == CommDefine.OKB_TASK_SUCCESS){
			// Update current status information
			reporter.updateProcessStatus(this);
		}
		return restoreResult;
	}

	/*
	 * @see com.talletia.backup.composer.Composer#getFolderDir()
	 * @return String
	 */
	@Override
	public String getFolderDir() {
		// The folder name depends on type, unlike the fixed Mms folder used by the other MMS
		// composers.
		return TDCompatibleTools.getFolderFileByDataType(type);
	}

}
