/*
 * Holds login or registration input and checks it locally. Both constructors call classifyAccount,
 * which copies the account into email when it matches the email pattern, or into phone when it is
 * exactly eleven digits. The validators check the account, password and confirmation.
 * buildQueryString turns account and password into a URL-encoded query string.
 */
package com.talletia.backup.cloudbackup.userinfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountInfo2 {
    private String phone;
    private String email;
    private String account;
    private String extraInfo;
    private String password;
    private String confirmPassword;
    /**
     * Both patterns are applied with matches(), so the whole account must fit. PHONE_PATTERN
     * accepts exactly eleven digits, so a twelve-digit account fails.
     */
    private static final String EMAIL_PATTERN = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    private static final String PHONE_PATTERN = "\\d{11}";

    public AccountInfo2(String account, String password) {
        this.account = account;
        this.password = password;
        classifyAccount(account);
    }

    /**
     * The email argument is overwritten by classifyAccount when the account itself matches the
     * email pattern.
     */
    public AccountInfo2(String account, String password, String confirm_password,
            String email) {
        this.account = account;
        this.password = password;
        this.confirmPassword = confirm_password;
        this.email = email;
        classifyAccount(account);
    }

    /**
     * Both bounds are inclusive, and max is passed before min.
     */
    private boolean isLengthInRange(String pwd, int maxLength, int minLength) {
        int len = pwd.length();
        return len >= minLength && len <= maxLength;
    }

    /**
     * Returns true for an empty input and stops at the first character outside the allowed set.
     * The input must not be null.
     */
    private boolean containsOnlyChars(String pwd, String string) {
        boolean res = true;
        int len = pwd.length();
        for (int i = 0; i < len; i++) {
            String tmp = "" + pwd.charAt(i);
            if (string.contains(tmp)) {
                res = true;
            } else {
                res = false;
                return res;
            }
        }
        return res;
    }

    private void classifyAccount(String account) {
        if (this.account != null) {
            Pattern emailPattern = Pattern.compile(EMAIL_PATTERN);
            Pattern phonePattern = Pattern.compile(PHONE_PATTERN);
            Matcher emailMatcher = emailPattern.matcher(account);
            Matcher phoneMatcher = phonePattern.matcher(account);
            // Email is tried first. An account matching neither pattern leaves email and phone as
            // they were.
            if (emailMatcher.matches()) {
                this.email = this.account;
            } else if (phoneMatcher.matches()) {
                this.phone = account;
            }
        }
    }

    private boolean isAccountCharsValid() {
        String s = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-.@";
        return containsOnlyChars(this.account, s);
    }

    /**
     * @return the phone number
     */
    public String getPhone() {
        return phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the account
     */
    public String getAccount() {
        return account;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPasswordConfirmed() {
        return this.password.equals(this.confirmPassword);
    }

    public String buildQueryString() {
        if (account == null) {
            return null;
        } else if (this.account.contains("@")) {
            return "?email=" + encodeParam(account) + "&pwd=" + encodeParam(password);
        } else {
            return "?phone=" + encodeParam(account) + "&pwd=" + encodeParam(password);
        }
    }

    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public boolean isEmailEmpty() {
        return this.email == null || this.email.length() == 0;
    }

    public boolean isAccountEmpty() {
        return this.account == null || this.account.length() == 0;
    }

    /**
     * Requires a non-null account. It passes only if every character is a letter, digit,
     * underscore, hyphen, dot or @ and the whole string matches a pattern. For example,
     * 12345678901 passes and 1234567890, with ten digits, fails.
     */
    public boolean isValidAccount() {
        // must not be empty
        boolean res = false;
        int accountOk = 0;
        if (isAccountCharsValid()) {
            accountOk = 1;
        }
        Pattern emailPattern = Pattern.compile(EMAIL_PATTERN);
        Pattern phonePattern = Pattern.compile(PHONE_PATTERN);
        Matcher emailMatcher = emailPattern.matcher(this.account);
        Matcher phoneMatcher = phonePattern.matcher(this.account);
        if (accountOk == 1) {
            if (emailMatcher.matches()) {
                res = true;
            } else if (phoneMatcher.matches()) {
                res = true;
            }
        }
        return res;
    }

    /*
     * length:[6-16] string:[1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ]
     */
    public boolean isValidPassword() {
        String s = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int maxLength = 16;
        int minLength = 6;
        return isLengthInRange(this.password, maxLength, minLength) && containsOnlyChars(this.password, s);
    }

    // only check password for empty
    public boolean isPasswordEmpty() {
        // Throws if password is null, and a password of only spaces counts as not empty.
        return this.password.length() == 0;
    }

    public boolean isConfirmPasswordEmpty() {
        // confirmPassword is set only by the four-argument constructor, so call this only on
        // instances built that way.
        return this.confirmPassword.length() == 0;
    }

    /**
     * Login needs a well-formed account but only a non-empty password, not the stricter
     * isValidPassword rules.
     */
    public boolean canLogin() {
        // account must not be empty
        return isValidAccount() && !isPasswordEmpty();
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
