/*
 * Restores Wi-Fi settings from this composer's folder by delegating to WifiFormatter, which is
 * given this composer. The expected total comes from BackupCommonUtils at construction.
 */
package com.talletia.backup.composer.wifi;

import android.content.Context;

import com.talletia.backup.common.BackupCommonUtils;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.vxx.wifi.WifiFormatter;

import java.io.File;

public class WifiFolderComposer extends Composer {

	private WifiFormatter engine = null;
	public WifiFolderComposer( Context context) {
		super(context);
		engine =new WifiFormatter(this);
		type = DataType.WIFI;
		totalNum = BackupCommonUtils.getItemCount(type);
		
	}

	@Override
	public int compose() {
		File[]ACLFiles = new File(getPath()).listFiles();
		// listFiles gives null when the path is not a readable directory; the code 8197 is then
		// returned without calling the formatter. An empty directory still reaches restore.
		if(ACLFiles == null)
			return 8197;
		return engine.restore();
		
	}

	@Override
	public String getFolderDir() {
		return "wifi";
	}

	@Override
	public 
	boolean init() {
		return true;
	}

}
