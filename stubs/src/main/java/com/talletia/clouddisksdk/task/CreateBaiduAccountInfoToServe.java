// Sign-in stand-in: stores the bound cloud disk account at the cloud account server stand-in off the UI thread.
package com.talletia.clouddisksdk.task;

import android.os.AsyncTask;

import com.talletia.clouddisksdk.data.ZteAccountInfo;
import com.talletia.clouddisksdk.service.ZteAccountFromServer;

public class CreateBaiduAccountInfoToServe extends AsyncTask<Void, Void, Integer> {
	private final String zteToken;
	private final ZteAccountFromServer.Type type;
	private final ZteAccountInfo.BaiduAccountInfo info;

	public CreateBaiduAccountInfoToServe(String zteToken, ZteAccountFromServer.Type type,
			ZteAccountInfo.BaiduAccountInfo info) {
		this.zteToken = zteToken;
		this.type = type;
		this.info = info;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return new ZteAccountFromServer().saveBaiduAccountInfo(zteToken, type, info);
	}
}
