// Sign-in stand-in: asks the cloud account server stand-in for the bound cloud disk account off the UI thread.
package com.talletia.clouddisksdk.task;

import android.os.AsyncTask;

import com.talletia.clouddisksdk.data.ZteAccountInfo;
import com.talletia.clouddisksdk.listener.GetBaiduAccountFromServeListener;
import com.talletia.clouddisksdk.service.ZteAccountFromServer;

public class GetBaiduAccountInfoFromServe extends AsyncTask<Void, Void, ZteAccountInfo.BaiduAccountInfo> {
	private final String zteToken;
	private final GetBaiduAccountFromServeListener listener;

	public GetBaiduAccountInfoFromServe(String zteToken, GetBaiduAccountFromServeListener listener) {
		this.zteToken = zteToken;
		this.listener = listener;
	}

	@Override
	protected ZteAccountInfo.BaiduAccountInfo doInBackground(Void... params) {
		return new ZteAccountFromServer().getBaiduAccountInfo(zteToken);
	}

	@Override
	protected void onPostExecute(ZteAccountInfo.BaiduAccountInfo result) {
		listener.handleBaiduAccountFromServe(result);
	}
}
