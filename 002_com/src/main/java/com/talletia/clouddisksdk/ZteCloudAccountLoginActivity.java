/*
 * Shows a progress screen that finds a usable account and hands it back to the caller in the
 * "login_result" extra. After a delay it checks the account component, reads the account over
 * AIDL, and then starts the add-account flow, returns at once, or fetches Baidu data from the
 * server. When the server data is still incomplete it runs Baidu OAuth, and the listener stores
 * the result. The zteAccountInfo field carries the account between these asynchronous steps, and
 * every path ends in returnResponse.
 */
package com.talletia.clouddisksdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.oauth.BaiduOAuth;
import com.talletia.clouddisksdk.data.LoginResponseInfo;
import com.talletia.clouddisksdk.data.ZteAccountInfo;
import com.talletia.clouddisksdk.listener.GetBaiduAccountFromServeListener;
import com.talletia.clouddisksdk.service.AuthCompManager;
import com.talletia.clouddisksdk.service.ZteAccountFromAidl;
import com.talletia.clouddisksdk.service.ZteAccountFromServer;
import com.talletia.clouddisksdk.task.CreateBaiduAccountInfoToServe;
import com.talletia.clouddisksdk.task.GetBaiduAccountInfoFromServe;
import com.talletia.clouddisksdk.task.OauthTask;

public class ZteCloudAccountLoginActivity extends Activity implements GetBaiduAccountFromServeListener {
	
	private static final String TAG = "ZCloudDiskSDK";
	
	/**
	 * Set by login and replaced in handleAccountInfoFromAidl; each path that starts the server
	 * fetch assigns it first, because the callbacks later write baiduAccountInfo into it.
	 */
	private ZteAccountInfo zteAccountInfo;
	
	private TextView loginInfo;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginActivityView loginView = LoginActivityView.buildView(this);
        setContentView(loginView);
        loginInfo = loginView.loginInfo;
        // Wait a moment before calling the account service
        new Handler().postDelayed(new Runnable(){
            public void run() {
            	checkAuthComp();
           }
		}, 1000);
    }
    
    private void checkAuthComp(){
        AuthCompManager.AuthCompAvailableResponseInfo responseInfo = new AuthCompManager(this).isAuthCompAvaliable();
        if(responseInfo.isAvailable){
        	login();
        } else{
        	// The reason the component is unavailable becomes the error code, with no account
        	// attached.
        	returnResponse(responseInfo.unAvailableType, null);
        }
    }
    
    private void login(){

		try {
			zteAccountInfo = new ZteAccountFromAidl().getZteAccountInfo();
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
			// The early return stops the code below from checking a field that was never assigned.
			returnResponse(2, null);
			return;
		}

		if(haveNoAccount(zteAccountInfo)){
			Log.d(TAG, "get zte account from aidl have no account");
			Log.d(TAG, "get zte account from aidl have no account,start add activity");
			// The outcome arrives later in onActivityResult with request code 1.
			startAddAccountActivity(1);
		} else{
			// With both the Baidu token and the refresh token present, the account is returned
			// with code 0 and the server is not contacted.
			if(isValidBaiduAccount(zteAccountInfo.baiduAccountInfo)){
				Log.d(TAG, "get baidu account from aidl:" + zteAccountInfo.baiduAccountInfo);
				returnResponse(0, zteAccountInfo);
			} else{
				Log.d(TAG, "get zte account from aidl have account:" + zteAccountInfo);
				getBaiduAccountInfoFromServer(zteAccountInfo.zteToken);
			}
		}
    }
    
    private boolean haveNoAccount(ZteAccountInfo zteAccountInfo){
    	// True for a null info or a missing userId or zteToken; for example userId "u" with a null
    	// zteToken counts as no account.
    	return zteAccountInfo == null || (zteAccountInfo != null &&  (zteAccountInfo.userId == null || zteAccountInfo.zteToken == null));
    }
    
    private void getBaiduAccountInfoFromServer(String token){
        Log.d(TAG, "get baidu account from server");
        updateInfo("从服务器中获取信息...");
        // Runs in the background; the result comes back through handleBaiduAccountFromServe
        // because this activity is passed as the listener.
        new GetBaiduAccountInfoFromServe(token, this).execute();        
    }

	private void startAddAccountActivity(int addType) {
    	try {
			new ZteAccountFromAidl().startAddAccountActivityInService(this, addType);
		} catch (Exception e) {
			e.printStackTrace();
			returnResponse(2, null);
		}
	}
    
	/**
	 * The result code is always RESULT_OK, even for failures, so the caller must read errorCode
	 * from the extra; finish ends the activity, so each path calls this once.
	 */
	private void returnResponse(int type, ZteAccountInfo zteAccountInfo){
		LoginResponseInfo responseInfo = new LoginResponseInfo();
		responseInfo.errorCode = type;
		if(zteAccountInfo != null){
			responseInfo.zteAccountInfo = zteAccountInfo;
		}
		Intent result = new Intent();
		result.putExtra("login_result", responseInfo);
		setResult(RESULT_OK, result);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//如果失败直接返回
        if(resultCode != RESULT_OK){
        	// Any result other than OK, cancellation included, maps to error code 2.
        	returnResponse(2, null);
        } else{
        	//如果成功，用户从验证或者登录返回
        	if(requestFromAddOrVerify(requestCode, data)){
        		ZteAccountInfo accountInfo;
				try {
					// The account is read again because the add or verify flow may have changed
					// it.
					accountInfo = new ZteAccountFromAidl().getZteAccountInfo();
				} catch (Exception e) {
					e.printStackTrace();
					returnResponse(2, null);
					return;
				}
				Log.d(TAG, "on activity result requestCode is " + requestCode + ", zteaccount info is " + accountInfo);
				//获取账户信息判断是账户信息是否有效
        		if(haveNoAccount(accountInfo)){
        			returnResponse(2, null);
        		} else{
        			handleAccountInfoFromAidl(requestCode, accountInfo);
        		}
        	} else{
        		returnResponse(2, null);
        	}
        }
	}
	
	private void handleAccountInfoFromAidl(int requestCode, ZteAccountInfo accountInfo) {
		// Code 1 accepts any account, while code 3 requires the same userId as the account read
		// earlier; for example code 3 with a different userId returns error 2.
		if(requestCode == 1 || (requestCode == 3 && accountInfo.userId.equals(zteAccountInfo.userId))){
            zteAccountInfo = accountInfo;
        	getBaiduAccountInfoFromServer(accountInfo.zteToken);
		} else{
			returnResponse(2, null);
		}
	}
	
	//是否来自添加或者验证帐号activity，并且用户添加或者验证成功
	private boolean requestFromAddOrVerify(int requestCode, Intent data) {
		// Request codes 1 and 3 are the numbers this activity passes to startAddAccountActivity.
		// equals(0) compares against a boxed Integer, so a Long 0 or the string "0" in the extra
		// does not match.
		return (requestCode == 1 || requestCode == 3) && data.getExtras().get("add_account_result").equals(0);
	}

	//获取百度信息的回调方法
	@Override
	public void handleBaiduAccountFromServe(ZteAccountInfo.BaiduAccountInfo baiduAccount) {
        if(!isValidBaiduAccount(baiduAccount)){
        	Log.d(TAG, "get baidu account from serve result is null, before oauth");
        	updateInfo("激活中...");
        	// A token without a refresh token means a server record already exists, so OAuth saves
        	// with update; a null info or a missing token leads to create.
        	if(isNullRefreshToken(baiduAccount)){
        		new OauthTask(zteAccountInfo.zteToken, new ZteOauthListener(ZteAccountFromServer.Type.update)).execute();
        	} else{
        		new OauthTask(zteAccountInfo.zteToken, new ZteOauthListener(ZteAccountFromServer.Type.create)).execute();
        	}
        } else{
            Log.d(TAG, "get baidu account from serve is " + baiduAccount);
            zteAccountInfo.baiduAccountInfo = baiduAccount;
            returnResponse(0, zteAccountInfo);
        }
	}

	private boolean isNullRefreshToken(ZteAccountInfo.BaiduAccountInfo baiduAccount) {
		// Example: token "t" with a null refresh gives true; a null info gives false.
		return baiduAccount != null && baiduAccount.baidu_token != null && baiduAccount.baidu_refresh == null;
	}

	private boolean isValidBaiduAccount(ZteAccountInfo.BaiduAccountInfo baiduAccount) {
		return baiduAccount != null && baiduAccount.baidu_token != null && baiduAccount.baidu_refresh != null;
	}
    
	public class ZteOauthListener implements BaiduOAuth.OAuthListener{
		/**
		 * Passed to CreateBaiduAccountInfoToServe to choose between creating and updating the
		 * server record.
		 */
		private ZteAccountFromServer.Type type;
		
		ZteOauthListener(ZteAccountFromServer.Type type){
			this.type = type;
		}
		
		@Override
		public void onCancel() {
			Log.d(TAG, "oauth cancel ");
			updateInfo("激活被取消");
			returnResponse(3, null);
		}

		@Override
		public void onComplete(BaiduOAuth.BaiduOAuthResponse rsq) {
			updateInfo("激活完成");
			// The access token goes into baidu_token, the expiry into baidu_expire and the refresh
			// token into baidu_refresh.
			String headerValue = rsq.getAccessToken();
			String expiresValue = rsq.getExpiresIn();
			String refreshToken = rsq.getRefreshToken();
	        ZteAccountInfo.BaiduAccountInfo baiduInfo = new ZteAccountInfo.BaiduAccountInfo();
	        baiduInfo.baidu_expire = expiresValue;
	        baiduInfo.baidu_refresh = refreshToken;
	        baiduInfo.baidu_token = headerValue;
	        zteAccountInfo.baiduAccountInfo = baiduInfo;
			Log.d(TAG, "oauth complete baiduInfo is " + baiduInfo);
            new CreateBaiduAccountInfoToServe(zteAccountInfo.zteToken, type, baiduInfo).execute();
			
			// Returns without waiting for the save task, so the caller gets the account whatever
			// the save outcome.
			returnResponse(0, zteAccountInfo);
		}

		@Override
		public void onException(final String exceptionMsg) {
			updateInfo("激活出错:" + exceptionMsg);
			Log.d(TAG, "oauth exception is " + exceptionMsg);
			// An invalid token sends the user through verification with code 3, an invalid request
			// returns 19, and any other message returns 4.
			if(exceptionMsg.equals("invalid_access_token")){
				startAddAccountActivity(3);
			} else if(exceptionMsg.equals("invalid_request")){
				returnResponse(19, null);
			} else{
				returnResponse(4, null);
			}
		}
		
	}
	
	static class LoginActivityView extends RelativeLayout{
		TextView loginInfo;
		
		public LoginActivityView(Context context) {
			super(context);
	        this.setBackgroundColor(Color.WHITE);
			ProgressBar progressBar = new ProgressBar(context);
	        // This id must match the BELOW rule on the info text so the text sits under the
	        // spinner.
	        progressBar.setId(1);
	        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        this.addView(progressBar, progressParams);
	        
	        loginInfo = new TextView(context);
	        loginInfo.setText("登录中...");
	        loginInfo.setTextColor(Color.BLACK);
	        loginInfo.setGravity(Gravity.CENTER);
	        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        infoParams.addRule(RelativeLayout.BELOW, 1);
	        infoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        this.addView(loginInfo, infoParams);
		}
		
		public static LoginActivityView buildView(Context context){
			return new LoginActivityView(context);
		}
		
	}
	
	private void updateInfo(String text){
        loginInfo.setText(text);
	}

}
