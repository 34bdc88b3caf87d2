/*
 * Serves the IMyService.Stub methods by forwarding each call to one AuthDelegate, so every call
 * ends in the shared AuthApiClient. Most methods pass their arguments straight through. The
 * single-field check methods fill the unused phone or email slot with null, and the two lookup
 * checks also add the device's default language. The delegate is built once in the constructor,
 * from the service's context field when that is set and from the service itself otherwise.
 */
package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.Locale;

public class AuthServiceImpl extends IMyService.Stub {
	AuthDelegate delegate = null;
	final MyService service;
	
	public AuthServiceImpl(MyService service) {
		this.service = service;
		// MyService itself serves as the Context when its context field is null, so the delegate
		// gets a non-null context in either branch.
		if( service.context == null ){
	        delegate = new AuthDelegate(service);
		}else{
	        delegate = new AuthDelegate(service.context);
		}
	}

	@Override
	public int checkStatus( int uid, String password, String newPassword ) {
		return delegate.checkStatus(uid, password, newPassword);
	}

	@Override
	public int performRequest( int uid, String email, String phone, String pid, String ext, int bandUser ) {
		return delegate.performRequest(uid, email, phone, pid, ext, bandUser);
	}

	//for add account
	@Override
	public int createAccount( String token, String bdToken, String expires ){
		return delegate.createAccount( token, bdToken, expires );
	}

	@Override
	public int registerAccount( String email, String phone, String pwd, String token, String ext, int bandUser, String appId ){
		return delegate.registerAccount( email, phone, pwd, token, ext, bandUser, appId );
	}

	@Override
	public Bitmap getCaptcha( int width, int height ){
		return delegate.getCaptcha( width, height );
	}

	@Override
	public Bundle getAccountManagerIntent(){
		return delegate.getAccountManagerIntent();
	}
	
	@Override
	public String getUserInfo( String token ){
		return delegate.getUserInfo( token );
	}
	
	//for update info
	@Override
	public int updateAccount( String token, String bdToken, String expires ){
		return delegate.updateAccount(token, bdToken, expires);
	}
	
	@Override
	public Bundle getRegisterIntent(){
		return delegate.getRegisterIntent();
	}
	
	@Override
	public void removeAccount( String url ){
		delegate.removeAccount( url );
	}
	
	@Override
	public int checkUsername( String phone ){
		// For example, with an English default locale, checkUsername("123") calls getToken("123",
		// null, "en").
		return delegate.getToken( phone, null, Locale.getDefault().getLanguage() );
	}
	
	@Override
	public Bundle getGetPasswordIntent(){
		return delegate.getGetPasswordIntent();
	}
	
	@Override
	public String getToken( String email, String phone, String pwd ){
		// The delegate's fourth argument, the append code, is left null.
		return delegate.getAccountToken( email, phone, pwd, null );
	}
	
	@Override
	public int checkEmail( String email ){
		// This mirrors checkUsername, with the phone slot null and the email slot set.
		return delegate.getToken( null, email, Locale.getDefault().getLanguage() );
	}
	
	@Override
	public int modifyAccount( String email, String phone, String pwd ){
		return delegate.modifyAccount( email, phone, pwd );
	}
	
	@Override
	public Bundle getModifyInfoIntent(){
		return delegate.getModifyInfoIntent();
	}
	
	@Override
	public int verifyPassword( String email ){
		// Only the email slot is filled here; checkPassword below fills only the phone slot.
		return delegate.verifyAccount( null, email );
	}
	
	@Override
	public Bundle getModifyPasswordIntent(){
		return delegate.getModifyPasswordIntent();
	}
	
	@Override
	public int checkPassword( String phone ){
		return delegate.verifyAccount( phone, null );
	}
	
	@Override
	public Bundle getAddAccountIntent(){
		return delegate.getAddAccountIntent();
	}
	
	@Override
	public int getStatusCode(){
		// The delegate backs this with the account-clearing call, the same one deleteToken uses.
		return delegate.getStatusCode();
	}
	
	@Override
	public String getSessionId(){
		return delegate.getSessionId();
	}
	
	@Override
	public void deleteToken(){
		delegate.deleteToken();
	}

	@Override
	public Bitmap getUserImage(){
		return delegate.getUserImage();
	}

	@Override
	public String getDeviceId(){
		return delegate.getDeviceId();
	}
}
