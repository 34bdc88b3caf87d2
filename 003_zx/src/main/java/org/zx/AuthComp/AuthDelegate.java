/*
 * Forwards account operations to one AuthApiClient that every instance shares, and returns its int
 * codes, strings and bitmaps unchanged. It also builds bundles that each wrap an explicit intent
 * for one of the account activities. The client is fetched with the context of the first instance
 * created, and later instances reuse it even if their context differs. The intent builders and the
 * image lookup use each instance's own context, and the image lookup joins the client's
 * current-user string with the local database cache.
 */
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
		// Only the first construction fetches the client, so the context passed to a later
		// delegate never reaches the client.
		if( sharedService == null ){
			sharedService = AuthApiClient.getInstance( context );
		}
	}
	
	public int checkStatus( int uid, String password, String newPassword ) {
		return sharedService.modifyUserPassword( uid, password, newPassword );
	}
	
	public int performRequest( int uid, String email, String phone, String pid, String ext, int bandUser ) {
		return sharedService.modifyUserInfo( uid, email, phone, pid, ext, bandUser );
	}

	//check user here
	public int verifyAccount( String phone, String email ){
		return sharedService.checkUser( phone, email );
	}
	
	//for add account
	public int createAccount( String token, String bdToken, String expires ){
		// Makes the same client call as updateAccount; the two differ only in the first argument,
		// "create" here.
		return sharedService.bindBaiduDisk( "create", token, bdToken, expires );
	}

	public int registerAccount( String email, String phone, String pwd, String token, String ext, int bandUser, String appId ){
		return sharedService.registerUserInfo( email, phone, pwd, token, ext, bandUser, appId );
	}

	public Bitmap getCaptcha( int width, int height ){
		return sharedService.requestVerifyCodeImage( width, height );
	}

	public Bundle getAccountManagerIntent(){
		Intent intent = new Intent( this.context, AccountManagerActivity.class );
		Bundle bundle = new Bundle();
		// Callers read the intent back under the key "intent", and every intent builder below uses
		// the same key.
		bundle.putParcelable("intent", intent);
		return bundle;
	}
	
	public String getUserInfo( String token ){
		return sharedService.loginByToken( token );
	}
	
	public String getAccountToken( String email, String phone, String pwd, String appendCode ){
		return sharedService.requestToken( email, phone, pwd, appendCode );
	}
	
	//for update info
	public int updateAccount( String token, String bdToken, String expires ){
		return sharedService.bindBaiduDisk( "update", token, bdToken, expires );
	}
	
	public Bundle getRegisterIntent(){
		Intent intent = new Intent( this.context, RegisterActivity.class );
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}
	
	public void removeAccount( String url ){
		// Nothing is removed here; the URL is only handed to the client as its server URL.
		sharedService.setServerUrl( url );
	}
	
	public int getToken( String phone, String email, String lan ){
		// lan is a language code. AuthServiceImpl passes the default locale's language, with
		// either phone or email set to null.
		return sharedService.getUserPassword( phone, email, lan );
	}
	
	//for get-password
	public Bundle getGetPasswordIntent(){
		Intent intent = new Intent( this.context, GetPwdActivity.class );
		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		return bundle;
	}
	
	public int modifyAccount( String email, String phone, String pwd ){
		// The delegate always passes null as the fourth argument.
		return sharedService.loginByUserInfo( email, phone, pwd, null );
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
		// Makes the same client call as deleteToken, but returns the call's int result.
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
		// The picture URL is read from the current-user string, and a null URL skips the database
		// entirely.
		String url = UserJson.getImgUrl(sharedService.getCurrentUser());
		// Cached images are keyed by the URL's String.hashCode, so the same URL always looks up
		// the same key.
		byte[] bytes = (url == null) ? null : DbHelper.getInstance(context).queryImage(url.hashCode());
		// decodeByteArray also yields null for stored bytes it cannot decode as an image.
		return (bytes == null) ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public String getDeviceId(){
		// Returns the client's current-user string as is.
		return  sharedService.getCurrentUser();
	}
}
