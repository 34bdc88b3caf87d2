/*
 * Persists the signed-in user in the private SharedPreferences file "userinfo", under keys for the
 * username, the AES-encrypted password, the UID and a remember-me flag, through one lazily created
 * shared instance. saveUserInfo and getUserInfo both branch on the remember-me flag. When it is
 * off, the encrypted password is kept only in userTemp and an empty password is written, and
 * getUserInfo returns userTemp once it is set. The password getUserInfo hands back is the stored
 * encrypted string and is never decrypted here.
 */
package com.talletia.backup.cloudbackup.userinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;

import com.talletia.backup.cloudbackup.codec.AES;
import com.talletia.backup.data.LogFile;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UserInfoHelper
{
    private static final String ENCRYPT_KEY = "PLACEHOLDER_KEY1";
    
    private static final String USERINFO_FILE = "userinfo";

    private static final String USERINFO_USER = "User";
    private static final String USERINFO_PWD = "Password";
    private static final String REMEMBER_ME = "rememberME";
    private static final String USERINFO_UID = "UID";
    
    /**
     * Last user saved while remember-me was off, with its password already encrypted; it is never
     * written to preferences.
     */
    private CBUser userTemp = null;
    
    private static final String TAG = "UserInfoHelper";

    private static UserInfoHelper mInstance = null;
    
    public static UserInfoHelper getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new UserInfoHelper();
        }
        return mInstance;
    }
    
    /**
     * Re-saves the current user with an empty password; an empty password skips encryption, so the
     * stored and in-memory passwords both become empty and verifyUserinfoAvailable turns false
     * while the username remains.
     */
    public void logoutAccount(Context context)
    {
        CBUser user = getInstance().getUserInfo(context);
        LogFile.getInstance().clearCloudInforTableFromDB();
        
        if (user != null)
        {
            user.setPassword("");
            getInstance().saveUserInfo(context, user);
        }

    }
    
    /**
     * On only when the stored string equals the key name itself; a missing key, or the empty
     * string written by setRememberMe(false), reads as off.
     */
    public boolean getRememberMe(Context context)
    {
        boolean result = false;
        SharedPreferences userinfoPref = context.getSharedPreferences(
                USERINFO_FILE, Context.MODE_PRIVATE);
        String remember = userinfoPref.getString(REMEMBER_ME, null);
        
        if (remember != null)
        {
            result = remember.equals(REMEMBER_ME);
        }
        return result;
    }
    
    public void setRememberMe(Context context, boolean isChecked)
    {
        SharedPreferences userinfoPref = context.getSharedPreferences(USERINFO_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfoPref.edit();
        if (isChecked)
        {
            editor.putString(REMEMBER_ME, REMEMBER_ME);
        }
        else
        {
            editor.putString(REMEMBER_ME, "");
        }
        editor.commit();
    }

    /**
     * The user's password must be non-null; returns false only for a null context or user.
     */
    public boolean saveUserInfo( Context context , CBUser user)
    {
        boolean retval = false;
        
        if (context != null && user != null)
        {
            Log.v(TAG, "saveUserInfo");
            String username = user.getUserName();
            String password = user.getPassword();
            String uid = user.getUID();

            String pwdEncrypt = "";
            if ( password.length() != 0 )
            {
                pwdEncrypt = encryptPassword( password );
            }
            
            // With remember-me off, the encrypted password goes only into userTemp and an empty
            // string is persisted in its place.
            if (!getRememberMe(context))
            {
                userTemp = new CBUser(username, pwdEncrypt);
                userTemp.setUID(uid);
                pwdEncrypt = "";
            }
            
            // A null UID is stored as an empty string, so a later getUserInfo returns "" rather
            // than null.
            if (uid == null)
            {
                uid = "";
            }

            SharedPreferences userinfoPref = context.getSharedPreferences(
                    USERINFO_FILE, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = userinfoPref.edit();

            editor.putString( USERINFO_USER , username);
            
            Log.v(TAG, "user=" + user.getUserName());

            editor.putString(USERINFO_PWD, pwdEncrypt);
            
            editor.putString(USERINFO_UID, uid);
            
            editor.commit();

            retval = true;
        }
        return retval;
    }

    private String encryptPassword(String password)
    {
        String retval = AES.encrypt(password, ENCRYPT_KEY);
        if (retval == null)
        {
            retval = "";
        }

        return retval;
    }

    public CBUser getUserInfo(Context context)
    {
        CBUser userInfo = null;

        if (context != null)
        {
            Log.v(TAG, "getUserInfo");
            // Reads preferences when remember-me is on or nothing is held in memory; null means no
            // username was ever stored.
            if (!getRememberMe(context) && userTemp != null)
            {
                userInfo = userTemp;
            }
            else
            {

                SharedPreferences userinfoPref = context.getSharedPreferences(
                        USERINFO_FILE, Context.MODE_PRIVATE);

                String username = userinfoPref.getString(USERINFO_USER, null);

                String password = userinfoPref.getString(USERINFO_PWD, null);
                
                String uid = userinfoPref.getString(USERINFO_UID, null);

                Log.v(TAG, "user=" + username);

                if (username != null)
                {
                    userInfo = new CBUser(username, password, null, null);
                    userInfo.setUID(uid);
                }
            }
        }

        return userInfo;
    }
    
    public boolean verifyUserinfoAvailable(Context context)
    {
        CBUser user = getUserInfo(context);

        return user != null ? user.verifyUserInfoAvailable() : false;
    }
    
    /**
     * A body such as <userinfo><uid>42</uid></userinfo> sets the user's UID to 42. Returns true
     * once parsing finishes, and false for a null stream or any parse error, after which the UID
     * may already have changed. user must be non-null.
     */
    public boolean initUserFromXml( CBUser user, InputStream inputXml )
    {
        boolean bRet = false;

        if ( inputXml == null )
        {
            return bRet;
        }

        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // do not resolve external entities from the server response
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler( getRootElement( user ).getContentHandler() );
            xr.parse( new InputSource( inputXml ) );
            System.out.println("UID:"+user.getUID());
            bRet = true;

        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return bRet;
    }
    
    /**
     * Matches a uid element directly under the userinfo root; the listener receives its text at
     * the end tag, so a response without uid leaves the UID unchanged.
     */
    private RootElement getRootElement(final CBUser user)
    {
        RootElement rootElement = new RootElement("userinfo");
        
        Element child = rootElement.getChild("uid");
        child.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                user.setUID(body);
            }
        });
        
        return rootElement;
    }
}
