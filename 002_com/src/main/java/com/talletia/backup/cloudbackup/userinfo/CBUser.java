/*
 * Holds one account's sign-in fields and checks them before they are used. Both constructors store
 * the raw fields and then classify the username: if it matches EMAIL_FORMAT it is copied into
 * email, otherwise if it is exactly eleven digits it is copied into phone, otherwise neither is
 * set. The validation methods test username and password against character whitelists, the two
 * regexes and a length range. getAuthString turns the pair into a query string. UID is set by no
 * constructor and stays null until setUID.
 */
package com.talletia.backup.cloudbackup.userinfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CBUser
{
    /**
     * Used with matches(), so the whole string must fit: 12345678901 passes, while a 10- or
     * 12-digit string fails.
     */
    private static final String PHONE_FORMAT = "\\d{11}";

    private static final String EMAIL_FORMAT = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

    private String username;

    private String password;

    private String pwdConfirm;

    private String email;

    private String phone;

    private String UID;

    public CBUser( String username , String password , String pwdConfirm , String email )
    {
        this.username = username;
        this.password = password;
        this.pwdConfirm = pwdConfirm;
        this.email = email;
        // Runs after the fields are assigned because the helper reads this.username; an
        // email-shaped username overwrites the email argument passed in.
        setEmailOrPhoneByUserName(username);
    }
    
    private void setEmailOrPhoneByUserName(String username)
    {
        if (this.username != null)
        {
            Pattern emailPattern = Pattern.compile(EMAIL_FORMAT);
            Matcher emailMatcher = emailPattern.matcher(username);
            
            Pattern phonePattern = Pattern.compile(PHONE_FORMAT);
            Matcher phoneMatcher = phonePattern.matcher(username);
            //判断邮箱
            if (emailMatcher.matches())
            {
                this.email = this.username;
            }
            //判断手机
            else if (phoneMatcher.matches())
            {
                this.phone = username;
            }
        }
    }
    
    public CBUser( String username , String password )
    {
        this.username = username;
        this.password = password;
        setEmailOrPhoneByUserName(username);
    }

    public String getPhone()
    {
        return this.phone;
    }
    
    public String getUserName()
    {
        return this.username;
    }

    public String getPassword()
    {
        return this.password;
    }

    public void setPassword(String pwd)
    {
        password = pwd;
    }

    public String getEmail()
    {
        return this.email;
    }

    public boolean checkConfirmPwd()
    {
        return password.equals(pwdConfirm);
    }

    public String getAuthString()
    {
        return username == null ? null : username.contains("@") ? "?email=" + username + "&pwd=" + encodeParam(password) : "?phone="
                + username + "&pwd=" + encodeParam(password);
    }

    private static String encodeParam(String value)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }

    public boolean isEmailEmpty()
    {
        return (email == null || email.length() == 0);
    }

    public boolean isUsernameEmpty()
    {
        return (username == null || username.length() == 0);
    }

    private boolean isUsernameValid()
    {
        return isValidString(username, "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-.@");
    }

    /**
     * Username must be non-null, because the whitelist check calls length() on it; the result is
     * true only if every character is whitelisted and the whole string matches the email or phone
     * pattern.
     */
    public boolean isEmailOrPhoneValid()
    {
        boolean bCheckEmail = false;

        if (isUsernameValid())
        {
            Pattern emailPattern = Pattern.compile(EMAIL_FORMAT);
            Matcher emailMatcher = emailPattern.matcher(username);
            
            Pattern phonePattern = Pattern.compile(PHONE_FORMAT);
            Matcher phoneMatcher = phonePattern.matcher(username);
            //判断邮箱
            if (emailMatcher.matches())
            {
                bCheckEmail = true;
            }
            //判断手机
            else if (phoneMatcher.matches())
            {
                bCheckEmail = true;
            }
        }

        return bCheckEmail;
    }

    /**
     * An empty string returns true, since the loop never runs.
     */
    private boolean isValidString(String str, String validSring)
    {
        boolean checked = true;
        int len = str.length();

        for (int i = 0; i < len; i++)
        {
            if (!validSring.contains("" + str.charAt(i)))
            {
                checked = false;

                break;
            }
        }
        return checked;
    }

    /**
     * Both bounds are inclusive: with MaxLen 16 and MinLen 6, lengths 6 through 16 pass.
     */
    private boolean isValidLength(String str, int MaxLen, int MinLen)
    {
        int length = str.length();

        if (length < MinLen || MaxLen < length)
        {
            return false;
        }

        return true;
    }

    /**
     * abc123 passes; abc12 fails on length; abc_123 fails because underscore is not in the
     * letters-and-digits whitelist.
     */
    public boolean isPasswordValid()
    {
        return isValidLength(password, 16, 6)
                && isValidString(password, "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    public boolean isPasswordEmpty()
    {
        return password.length() == 0 ? true : false;
    }

    public boolean isPwdConfirmEmpty()
    {
        return pwdConfirm.length() == 0 ? true : false;
    }

    /**
     * Only requires a non-empty password, not one that passes isPasswordValid.
     */
    public boolean verifyUserInfoAvailable()
    {
        return isEmailOrPhoneValid() && !isPasswordEmpty();
    }

    public String getUID()
    {
        return UID;
    }

    public void setUID(String uID)
    {
        UID = uID;
    }
}
