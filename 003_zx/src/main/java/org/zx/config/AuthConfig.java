/*
 * Loads settings from the AuthConfig.properties resource at the classpath root and serves them,
 * with a built-in default URL for each of the three server settings whose key is absent.
 * getInstance creates the shared instance on its first call.
 */
package org.zx.config;

import java.io.InputStream;
import java.util.Properties;

public class AuthConfig {

	private static AuthConfig instance = null;
	private static Properties properties = null;
	
	
	public AuthConfig() {
		// Both fields are static, so each construction replaces the shared table and becomes what
		// getInstance returns.
		instance = this;

		this.properties = new Properties();
		
        try {   
        		InputStream inputStream = AuthConfig.class.
                      getResourceAsStream("/AuthConfig.properties");        	 
                   
                properties.load(inputStream);   
                inputStream.close(); // 关闭流   
        } catch (Exception e) {   
                e.printStackTrace();   
        }   
	}
	
	public static AuthConfig getInstance() {
		if(instance == null) {
			instance = new AuthConfig();
		}
		
		return instance;
	}
	
	public String getProperty(String name) {
		return this.properties.getProperty(name);
	}
	
	/** Points a setting elsewhere, e.g. at a server on this machine; read again at each use. */
	public void setProperty(String name, String value) {
		this.properties.setProperty(name, value);
	}
	
	public  String getServerUrl() {
		String zteurl = this.properties.getProperty("zteurl");
		return (zteurl == null) ? "https://203.0.113.10:8445/authorise" : zteurl;
	}
	
	public String getIconUrl() {
		String icon = this.properties.getProperty("iconSrvUrl");
		return (icon == null) ? "http://cloud.example:20007/iconserver/upload" : icon;
	}
	
	public String getUpdateUrl() {
		String update = this.properties.getProperty("updateSrvUrl");
		return (update == null) ? "http://update.example:10003/appupgrade/multiupdate" : update;
	}

}
