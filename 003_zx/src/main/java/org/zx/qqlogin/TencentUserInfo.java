/*
 * Holds the profile and token fields of a signed-in user and turns them into a parameter string
 * for the account calls. TencentAccountManager builds one through the no-argument constructor and
 * setters, using the login and user info replies. The String constructor reads from JSON text the
 * same keys that toParamString writes.
 */
package org.zx.qqlogin;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息类
 */
public class TencentUserInfo implements Serializable{
    private String nickname;
    private String accessToken;
    private String openId;

    /**
     * The size-named fields are filled in handleUserInfoResponse from figureurl, figureurl_1 and
     * figureurl_2; the two QQ ones are set only by the String constructor.
     */
    private String figureUrl30;
    private String figureUrl50;
    private String figureUrl100;
    private String figureUrlQq41;
    private String figureUrlQq100;
    /**
     * Kept as text, as received; nothing here converts it to a number.
     */
    private String expiresIn;
    private String refreshToken;

    /**
     * Left empty; the fields are filled afterwards through the setters.
     */
    public TencentUserInfo() {

    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFigureUrl50() {
        return figureUrl50;
    }

    public void setFigureUrl30(String figureUrl30) {
        this.figureUrl30 = figureUrl30;
    }

    public String getOpenId() {
        return openId;
    }

    public void setFigureUrl50(String figureUrl50) {
        this.figureUrl50 = figureUrl50;
    }

    /**
     * Joins each non-null field as key=value in a fixed order, with & before every key except
     * openid, and appends values as they are without encoding. With only openId o1 and accessToken
     * t1 set, the result is openid=o1&access_token=t1; with openId null, the string starts with &.
     */
    public String toParamString() {
        StringBuffer sb = new StringBuffer();
        if (openId != null) {
            sb.append("openid=" + openId);
        }
        if (expiresIn != null) {
            sb.append("&expires_in=" + expiresIn);
        }

        if (accessToken != null) {
            sb.append("&access_token=" + accessToken);
        }
        if (nickname != null) {
            sb.append("&nickname=" + nickname);
        }
        if (refreshToken != null) {
            sb.append("&refresh_token=" + refreshToken);
        }
        if (figureUrl30 != null) {
            sb.append("&figureurl30=" + figureUrl30);
        }
        if (figureUrl50 != null) {
            sb.append("&figureurl50=" + figureUrl50);
        }
        if (figureUrl100 != null) {
            sb.append("&figureurl100=" + figureUrl100);
        }
        if (figureUrlQq41 != null) {
            sb.append("&figureurlqq41=" + figureUrlQq41);
        }
        if (figureUrlQq100 != null) {
            sb.append("&figureurlqq100=" + figureUrlQq100);
        }
        return sb.toString();
    }

    /**
     * Null input leaves every field null, and text that is not valid JSON returns early with the
     * same result.
     */
    public TencentUserInfo(String userInfo) {
        JSONObject jsonObj = null;
        if (userInfo != null) {
            try {
                jsonObj = new JSONObject(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Each key has its own try, so a missing key leaves only that field null.
            try {
                // A value that is not a string throws ClassCastException, which is not caught
                // here.
                openId = (String) jsonObj.get("openid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                expiresIn = (String) jsonObj.get("expires_in");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                accessToken = (String) jsonObj.get("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                nickname = (String) jsonObj.get("nickname");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                refreshToken = (String) jsonObj.get("refresh_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                figureUrl30 = (String) jsonObj.get("figureurl30");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                figureUrl50 = (String) jsonObj.get("figureurl50");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                figureUrl100 = (String) jsonObj.get("figureurl100");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            try {
                figureUrlQq41 = (String) jsonObj.get("figureurlqq41");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            try {
                figureUrlQq100 = (String) jsonObj.get("figureurlqq100");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public void setFigureUrl100(String figureUrl100) {
        this.figureUrl100 = figureUrl100;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

}
