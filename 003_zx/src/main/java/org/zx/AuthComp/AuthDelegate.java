package org.zx.AuthComp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import org.zx.AuthActivity.AccountManagerActivity;
import org.zx.AuthActivity.AddAccountActivity;
import org.zx.AuthActivity.GetPwdActivity;
import org.zx.AuthActivity.ModifyInfoActivity;
import org.zx.AuthActivity.ModifyPwdActivity;
import org.zx.AuthActivity.RegisterActivity;
import org.zx.sso.DbHelper;
import org.zx.sso.UserJson;

public class AuthDelegate {
	private Context context = null;
	private static AuthApiClient sharedService = null;
	
	public AuthDelegate( Context context ){
		this.context = context;
		if( sharedService == null ){
			sharedService = AuthApiClient.getInstance( context );
		}
	}
	
	public int checkStatus( int status, String name, String psd ) {
		return sharedService.modifyUserPassword( status, name, psd );
	}
	
	public int performRequest( int statusCode, String requestType, String username, String userpwd, String userMail, int retry ) {
		return sharedService.modifyUserInfo( statusCode, requestType, username, userpwd, userMail, retry );
	}

	//check user here
	public int verifyAccount( String accountId, String accountName ){
		return sharedService.checkUser( accountId, accountName );
	}
	
	//for add account
	public int createAccount( String accountId, String accountName, String accountPassword ){
		return sharedService.bindBaiduDisk( "create", accountId, accountName, accountPassword );
	}

	public int registerAccount( String accountId, String accountName, String accountPassword, String mailAddress, String code, int method, String qzname ){
		return sharedService.registerUserInfo( accountId, accountName, accountPassword, mailAddress, code, method, qzname );
	}

	public Bitmap getCaptcha( int width, int height ){
		return sharedService.requestVerifyCodeImage( width, height );
	}

	public Bundle getAccountManagerIntent(){
		Intent intent = new Intent( this.context, AccountManagerActivity.class );
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}
	
	public String getUserInfo( String name ){
		return sharedService.loginByToken( name );
	}
	
	public String getAccountToken( String token, String pwd, String name, String qzname ){
		return sharedService.requestToken( token, pwd, name, qzname );
	}
	
	//for update info
	public int updateAccount( String accountId, String accountName, String accountPassword ){
		return sharedService.bindBaiduDisk( "update", accountId, accountName, accountPassword );
	}
	
	public Bundle getRegisterIntent(){
		Intent intent = new Intent( this.context, RegisterActivity.class );
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}
	
	public void removeAccount( String name ){
		sharedService.setServerUrl( name );
	}
	
	public int getToken( String token, String pwd, String name ){
		return sharedService.getUserPassword( token, pwd, name );
	}
	
	//for get-password
	public Bundle getGetPasswordIntent(){
		Intent intent = new Intent( this.context, GetPwdActivity.class );
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}
	
	public int modifyAccount( String accountId, String accountName, String accountPassword ){
		return sharedService.loginByUserInfo( accountId, accountName, accountPassword, null );
	}
	
	public Bundle getModifyInfoIntent(){
		Intent intent = new Intent( this.context, ModifyInfoActivity.class );
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}
	
	public Bundle getModifyPasswordIntent(){
		Intent intent = new Intent( this.context, ModifyPwdActivity.class );
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}
	
	public Bundle getAddAccountIntent(){
		Intent intent = new Intent( this.context, AddAccountActivity.class );
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}
	
	public int getStatusCode(){
		return sharedService.clearAccounts();
	}
	
	public String getSessionId(){
		return  sharedService.getLocalToken();
	}

	/** Signs out here and from the phone's accounts, as when the user logs out. */
	public void deleteToken(){
		sharedService.clearAccounts();
	}

	/** The signed-in user's picture as cached on this phone, or null. */
	public Bitmap getUserImage(){
		String url = UserJson.getImgUrl(sharedService.getCurrentUser());
		byte[] bytes = (url == null) ? null : DbHelper.getInstance(context).queryImage(url.hashCode());
		return (bytes == null) ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public String getDeviceId(){
		return  sharedService.getCurrentUser();
	}
}
