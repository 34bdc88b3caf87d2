/*
 * Holds the process-wide application object. At startup it creates the shared AuthApiClient and
 * makes sure the private file authserver.txt exists.
 */
package org.zx.AuthComp;

import android.app.Application;
import android.util.Log;

import java.io.File;

public class ZXSSOApplication extends Application {
	private String logTag = "ZXSSOApplication";

	public AuthApiClient authComponent = null;
	
	//single instance
	private static ZXSSOApplication instance = null;
	
	public static ZXSSOApplication getInstance(){
		// Before onCreate runs, this builds and caches a plain instance, and onCreate then
		// replaces it with the system-created one.
		if( instance == null ){
			instance = new ZXSSOApplication();
		}
		return instance;
	}
	
	private final String clientTag = "ExampleAuthClient";
	
	public String getClientTag(){
		return clientTag;
	}

	@Override
    public void onCreate() {
		try {
			instance = this;
			authComponent = AuthApiClient.getInstance(this);
			// getFileStreamPath resolves inside the app's private files directory. Any exception
			// here, including one from setting up the client, is ignored.
			File file = getFileStreamPath("authserver.txt");
			if (!file.exists()) {
				Log.i(logTag, "authserver.txt not exist");
				file.createNewFile();
			} else {
				Log.i(logTag, "authserver.txt  exist");
			}
		} catch (Exception e) {
		}
    }
}
