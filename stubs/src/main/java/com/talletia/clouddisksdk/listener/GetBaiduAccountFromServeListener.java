// Sign-in stand-in: callback of the cloud account server's answer (the bound cloud disk account, or null).
package com.talletia.clouddisksdk.listener;

import com.talletia.clouddisksdk.data.ZteAccountInfo;

public interface GetBaiduAccountFromServeListener {
	void handleBaiduAccountFromServe(ZteAccountInfo.BaiduAccountInfo baiduAccount);
}
