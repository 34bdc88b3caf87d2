/*
 * Declares the binder interface for account calls: password and profile changes, account creation,
 * registration and binding, captcha images, token and user lookups, and bundles that carry
 * activity intents.
 */
package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IInterface;

public interface AuthServiceInterface extends IInterface {
    /**
     * In AuthServiceImpl, the method with this signature ends in the client's password-change
     * call.
     */
    int checkStatus( int uid, String password, String newPassword );
    int performRequest( int uid, String email, String phone, String pid, String ext, int bandUser );
    int createAccount( String token, String bdToken, String expires );
    int registerAccount( String email, String phone, String pwd, String token, String ext, int bandUser, String appId );
    Bitmap getCaptcha( int width, int height );
    /**
     * A bundle which has an intent for account manager activity 
     * @return  a bundle which has the intent
     */
    Bundle getAccountManagerIntent();
    String getUserInfo( String token );
    int updateAccount( String token, String bdToken, String expires );
    Bundle getRegisterIntent();
    void removeAccount( String url );
    /**
     * checkUsername, checkEmail, checkPassword and verifyPassword each take one field, and the
     * implementation passes null for the other.
     */
    int checkUsername( String phone );
    Bundle getGetPasswordIntent();
    String getToken( String email, String phone, String pwd );
    int checkEmail( String email );
    int modifyAccount( String email, String phone, String pwd );
    Bundle getModifyInfoIntent();
    int verifyPassword( String email );
    Bundle getModifyPasswordIntent();
    int checkPassword( String phone );
    Bundle getAddAccountIntent();
    public int getStatusCode();
    public String getSessionId();
    public String getDeviceId();
}
