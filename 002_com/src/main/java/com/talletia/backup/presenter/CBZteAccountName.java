/*
 * Works out a display name for the logged-in cloud account from the user info string the account
 * service returns, falling back to the localized not-logged-in text. getAccountNameTxt calls
 * getUserName, which looks for a mobile key first, then email, then nickname. It stores the found
 * value in the matching field, which the three getters then return. Those fields hold values only
 * after getAccountNameTxt has run, and they keep old values because nothing resets them.
 */
package com.talletia.backup.presenter;

import com.talletia.backup.cloudbackup.CBZteAccountStatus;
import com.talletia.backup.common.BackupApplication;
import com.talletia.backup.mmi.R;

/**
 * Presenter for CBZteAccountName view. Process the logic
 * of display user name.
 * 
 */
public class CBZteAccountName {
    private String              email    = null;
    private String              mobile   = null;
    private String              nickname = null;

    private String getUserName() {
        if ((CBZteAccountStatus.getInstance().getToken() == null)
                || (CBZteAccountStatus.getInstance().getService() == null)) {
            return null;
        }
        String nick_name = null;
        boolean isEmail = false;
        boolean isMobile = false;
        boolean isNickname = false;
        try {
            String info = CBZteAccountStatus.getInstance().getService()
                    .getUser();
            // Info shorter than six characters is treated as no logged-in user.
            if(info == null || info.length() < 6) {
            	return null;
            } 
            int startIndex = getUserNameLength(info, "mobile");
            if (startIndex == 0) {
                startIndex = getUserNameLength(info, "email");
                if (startIndex == 0) {
                    startIndex = getUserNameLength(info, "nickname");
                    if (startIndex == 0) {
                        return null;
                    } else {
                        isNickname = true;
                    }
                } else {
                    isEmail = true;
                }
            } else {
                isMobile = true;
            }
            // Skips the three characters after the key. For info {"mobile":"123"}, the key ends at
            // index 8, so the quote, colon and quote are skipped and 123"} remains; the next step
            // cuts at the quote to give 123.
            nick_name = info.substring(startIndex + 3);
            startIndex = nick_name.indexOf('\"');
            if (startIndex >= 0) {
                nick_name = nick_name.substring(0, startIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isMobile) {
            mobile = nick_name;
        } else if (isEmail) {
            email = nick_name;
        } else if (isNickname) {
            nickname = nick_name;
        }
        return nick_name;
    }

    private int getUserNameLength(String info, String key) {
        int startIndex = info.indexOf(key);
        // Uses 0 as the not-found marker, so a key found at index 0 also counts as absent.
        if (startIndex > 0) {
            return startIndex + key.length();
        } else {
            return 0;
        }
    }

    public String getAccountNameTxt() {
        String name = getUserName();
        if (name == null) {
            name = BackupApplication.getContext().getString(
                    R.string.AccountNoLogin);
        }
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }
}
