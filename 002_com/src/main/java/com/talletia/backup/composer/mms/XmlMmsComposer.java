/*
 * Restores MMS records from an XML backup. compose fetches the MMS node list for the backup path
 * through DataTypeUtils and passes each node that has children to a new MmsRecordWriter, reporting
 * progress after each one. The displayed total comes from VersionInfo3G's MMS count.
 */
package com.talletia.backup.composer.mms;

import android.content.Context;

import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.common.DataTypeUtils;
import com.talletia.backup.common.FileUtils;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.records.MmsRecordWriter;
import com.talletia.backup.utils.ApplicationConfig;
import com.talletia.backup.utils.VersionInfo3G;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlMmsComposer extends Composer {

	public XmlMmsComposer(Context context) {
		super(context);
		this.context = context;
		type = DataType.MMS;
		name = "Mms";
		totalNum = VersionInfo3G.getInstance().getMmsCount();
		curNum = 0;
	}

	@Override
	public int compose() {

		// This value is returned unchanged when the node list is missing or empty.
		int result = 8194;
		NodeList nodeList = DataTypeUtils.getNodeList(getPath(), type);
		if (nodeList == null) {
			return result;
		}

		int numNodes = nodeList.getLength();
		if (numNodes < 1) {
			return result;
		}

		reporter.updateProcessStatus(this);

		MmsRecordWriter mmsRecordsWriter;
		for (int i = 0; i < numNodes; i++) {
			if (isCancel()) {
				result = 8195;
				break;
			}

			Node node = nodeList.item(i);

			// Nodes without children are skipped and do not advance progress.
			if (FileUtils.hasChildren(node)) {
				BackupApplication app = BackupApplication.getInstance();
				mmsRecordsWriter = new MmsRecordWriter(app);

				mmsRecordsWriter.basePath = getPath();
				// The writer receives half the node count by integer division, so 10 nodes pass 5
				// and 7 pass 3. Any result other than 8193 stops the loop and is returned as is.
				result = mmsRecordsWriter.writeNode(node, numNodes / 2);
				if (result != 8193) {
					break;
				}

				reporter.updateProcessStatus(this);
			}
		}

		if (result == 8193) {
			reporter.updateProcessStatus(this);
		}

		return result;
	}

	@Override
	public String getFolderDir() {
		return DataTypeUtils.getDirName(type);
	}

	@Override
	public boolean init() {
		BackupCommonUtils.setMmsSubInfo(context);
		// 同时记录multi-sim的情况
		ApplicationConfig.getInstance().setIsMsimMarvell();
		ApplicationConfig.getInstance().setIsMsimQualcomm();
		ApplicationConfig.getInstance().setIsMsimMTK();
		return true;
	}
}
