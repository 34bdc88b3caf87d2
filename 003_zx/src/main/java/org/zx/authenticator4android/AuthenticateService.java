/*
 * Hosts the account authenticator as a bound service: onCreate builds a CloudAccountAuthenticator,
 * and onBind hands its binder to every bind request.
 */
package org.zx.authenticator4android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.zx.AuthComp.AuthDelegate;

public class AuthenticateService extends Service{
	private CloudAccountAuthenticator authenticator;
	 @Override
	public IBinder onBind(Intent intent) {
		 return authenticator.getIBinder();

	}
    @Override
    public void onCreate() { 
    	Context appcontext = getApplicationContext();
    	// Created with the application context; the reference is not stored.
    	@SuppressWarnings("unused")
		AuthDelegate authdel = new AuthDelegate(appcontext);
        authenticator = new CloudAccountAuthenticator(this); 
    }
}
