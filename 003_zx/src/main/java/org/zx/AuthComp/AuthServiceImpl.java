package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.Locale;

public class AuthServiceImpl extends IMyService.Stub {
	AuthDelegate delegate = null;
	final MyService service;
	
	public AuthServiceImpl(MyService service) {
		this.service = service;
		if( service.context == null ){
	        delegate = new AuthDelegate(service);
		}else{
	        delegate = new AuthDelegate(service.context);
		}
	}

	@Override
	public int checkStatus( int status, String name, String psd ) {
		return delegate.checkStatus(status, name, psd);
	}

	@Override
	public int performRequest( int statusCode, String requestType, String username, String userpwd, String userMail, int retry ) {
		return delegate.performRequest(statusCode, requestType, username, userpwd, userMail, retry);
	}

	//for add account
	@Override
	public int createAccount( String accountId, String accountName, String accountPassword ){
		return delegate.createAccount( accountId, accountName, accountPassword );
	}

	@Override
	public int registerAccount( String accountId, String accountName, String accountPassword, String mailAddress, String code, int method, String qzname ){
		return delegate.registerAccount( accountId, accountName, accountPassword, mailAddress, code, method, qzname );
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
	public String getUserInfo( String name ){
		return delegate.getUserInfo( name );
	}
	
	//for update info
	@Override
	public int updateAccount( String accountId, String accountName, String accountPassword ){
		return delegate.updateAccount(accountId, accountName, accountPassword);
	}
	
	@Override
	public Bundle getRegisterIntent(){
		return delegate.getAddAccountIntent();
	}
	
	@Override
	public void removeAccount( String name ){
		delegate.removeAccount( name );
	}
	
	@Override
	public int checkUsername( String name ){
		return delegate.getToken( name, null, Locale.getDefault().getLanguage() );
	}
	
	@Override
	public Bundle getGetPasswordIntent(){
		return delegate.getRegisterIntent();
	}
	
	@Override
	public String getToken( String token, String pwd, String name ){
		return delegate.getAccountToken( token, pwd, name, null );
	}
	
	@Override
	public int checkEmail( String email ){
		return delegate.getToken( null, email, Locale.getDefault().getLanguage() );
	}
	
	@Override
	public int modifyAccount( String accountId, String accountName, String accountPassword ){
		return delegate.modifyAccount( accountId, accountName, accountPassword );
	}
	
	@Override
	public Bundle getModifyInfoIntent(){
		return delegate.getGetPasswordIntent();
	}
	
	@Override
	public int verifyPassword( String password ){
		return delegate.verifyAccount( null, password );
	}
	
	@Override
	public Bundle getModifyPasswordIntent(){
		return delegate.getModifyInfoIntent();
	}
	
	@Override
	public int checkPassword( String pwd ){
		return delegate.verifyAccount( pwd, null );
	}
	
	@Override
	public Bundle getAddAccountIntent(){
		return delegate.getModifyPasswordIntent();
	}
	
	@Override
	public int getStatusCode(){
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
