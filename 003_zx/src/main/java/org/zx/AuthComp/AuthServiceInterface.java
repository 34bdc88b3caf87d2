package org.zx.AuthComp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IInterface;

public interface AuthServiceInterface extends IInterface {
    int checkStatus( int status, String name, String psd );
    int performRequest( int statusCode, String requestType, String username, String userpwd, String userMail, int retry );
    int createAccount( String accountId, String accountName, String accountPassword );
    int registerAccount( String accountId, String accountName, String accountPassword, String mailAddress, String code, int method, String qzname );
    Bitmap getCaptcha( int width, int height );
    /**
     * A bundle which has an intent for account manager activity 
     * @return  a bundle which has the intent
     */
    Bundle getAccountManagerIntent();
    String getUserInfo( String name );
    int updateAccount( String accountId, String accountName, String accountPassword );
    Bundle getRegisterIntent();
    void removeAccount( String name );
    int checkUsername( String name );
    Bundle getGetPasswordIntent();
    String getToken( String token, String pwd, String name );
    int checkEmail( String email );
    int modifyAccount( String accountId, String accountName, String accountPassword );
    Bundle getModifyInfoIntent();
    int verifyPassword( String password );
    Bundle getModifyPasswordIntent();
    int checkPassword( String pwd );
    Bundle getAddAccountIntent();
    public int getStatusCode();
    public String getSessionId();
    public String getDeviceId();
}
