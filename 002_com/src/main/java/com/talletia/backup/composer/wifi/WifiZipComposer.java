/*
 * Backs up Wi-Fi settings through WifiFormatter. The item count and size are taken from the
 * formatter at construction, so the engine can total them before compose runs.
 */
package com.talletia.backup.composer.wifi;

import android.content.Context;

import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.DataType;
import com.talletia.backup.format.vxx.wifi.WifiFormatter;

public class WifiZipComposer  extends Composer {
	
	private WifiFormatter engine = null;
	public WifiZipComposer( Context context) {
		super(context);
		type = DataType.WIFI;
		engine = new WifiFormatter(this);
		totalNum = engine.getCount();
		size = engine.getSize();
	}

	@Override
	public int compose() {
		// With no items, the code 8197 is returned and the formatter is never asked to back up.
		if(totalNum == 0)
			return 8197;
		return engine.backup();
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
