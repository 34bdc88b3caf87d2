/*
 * Client for an HTTPS account server that builds URL-encoded form bodies, posts them to servlet
 * paths under a configured base URL, and turns the replies into small integer result codes, mostly
 * through mapResultCode. On success it saves the returned token cookie and user text in the
 * SsoManager store. Every request goes through openPostConnection, which creates the connection
 * (through the default proxy when isProxyActive holds), sets POST, timeouts and cookie headers,
 * and stores it in the single connection field. writeRequestBody, readTokenCookie and
 * readResponseBody then read that field, so calls run in the order open, optional addCookie, write
 * body, connect, read status, read cookie and body, disconnect. Only one request may be in
 * progress per instance at a time.
 */
package org.zx.AuthComp;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.zx.authenticator4android.AccountChangeListener;
import org.zx.authenticator4android.AccountHelper;
import org.zx.config.AuthConfig;
import org.zx.qqlogin.SinaUserInfo;
import org.zx.sso.SsoManager;

/**
 * Most int-returning methods share one result scheme: 0 for success, 1 for a 200 reply without a
 * token cookie or an unlisted status, 2 for an exception whose text mentions an unreachable
 * network, 3 for missing input or status 400, and 4 for any other exception or status 404, with
 * further server codes mapped in mapResultCode. checkUser and bindBaiduDisk use their own smaller
 * schemes.
 */
@SuppressLint("NewApi")
public class AuthApiClient {

    /**
     * Set on the first getInstance call and then reused; the constructor is public, so separately
     * built instances can exist alongside it.
     */
    protected static AuthApiClient instance = null;
    /**
     * Base URL that each servlet path is appended to in createConnection, so it must not end in a
     * path that conflicts with the leading slash of paths such as /tokenlogin. It is read from
     * AuthConfig at construction, and a change through setServerUrl affects only connections
     * opened afterwards.
     */
    private String serverUrl = null;
    private Context context = null;
    /**
     * Holds the saved token and user text and supplies the context, device id, handset model and
     * app version used in requests; request methods write to it only after a 200 reply.
     */
    private SsoManager accountStore = null;
    /**
     * The connection of the request in progress; each openPostConnection call replaces it, and the
     * read helpers work on whatever it holds at that moment.
     */
    private HttpsURLConnection connection = null;
    /**
     * Set by requestVerifyCodeImage to the Set-Cookie value up to its first semicolon, for example
     * sid=abc; Path=/ gives sid=abc.
     */
    private String cookie = null;
    private String logTag = "ZXSSOAuthImpl";

    /**
     * The store is built before listener registration because
     * AccountChangeListener.registerListener receives it. initHttpsClient replaces the
     * process-wide default SSL socket factory, which affects every HttpsURLConnection opened
     * afterwards, not just this client's.
     */
    public AuthApiClient(Context context) {
        System.out.println("new ZXSSOAuthImpl");
        this.context = context;
        this.accountStore = new SsoManager(this.context);
        this.initHttpsClient(this.context);
        // AuthConfig must already hold the server URL when the first instance is built, because
        // later requests only read this field.
        this.serverUrl = AuthConfig.getInstance().getServerUrl();
        Log.i(logTag, "url="+serverUrl);
        AccountChangeListener.registerListener(context, accountStore);
    }


    /**
     * Synchronized so that two threads cannot both see null and build two clients. The context
     * argument is used only on the first call; later calls return the existing instance whatever
     * context they pass.
     */
    public static synchronized AuthApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new AuthApiClient(context);
        }
        return instance;
    }

    /**
     * 与服务器交互协议中定义的返回值
     */
    private int mapResultCode(int errcode) {
        int result;
        // Maps an HTTP or server-defined status to the client result code. For example, 802 and
        // 805 both give 14, 500 passes through unchanged as 500, and any unlisted status such as
        // 401 or 403 gives 1.
        switch (errcode) {
            case 200:
                result = 0;
                break;
            case 400:
                result = 3;
                break;
            case 404:
                result = 4;
                break;
            case 500:
                result = 500;
                break;
            case 701:
                result = 10;
                break;
            case 702:
                result = 11;
                break;
            case 802:
            case 805:
                result = 14;
                break;
            case 803:
                result = 12;
                break;
            case 804:
                result = 13;
                break;
            case 900:
                result = 20;
                break;
            case 901:
                result = 21;
                break;
            default:
                result = 1;
                break;
        }
        return result;
    }

    /**
     * Reads the saved token without network access; any exception from the store is swallowed and
     * reported as null, the same as having no token.
     */
    public String getLocalToken() {
        String token = null;
        try {
            token = this.accountStore.getToken();
        } catch (Exception e) {
        }
        return token;
    }

    /**
     * Posts the password with phone and/or email to /useraddaccount and, on a 200 reply with a
     * token cookie, saves the token and body. It returns 3 without any request when pwd is null or
     * when both phone and email are null.
     */
    public int loginByUserInfo(String email, String phone, String pwd, String ext) {
        int result = 3;
        if (pwd != null && (phone != null || email != null)) {
            // The password goes first so that each optional field can start with &; a password p
            // and phone 123 give pwd=p&phone=123.
            String param = "pwd=" + URLEncoder.encode(pwd);
            String token;
            int statCode;
            if (phone != null) {
                param += "&phone=" + URLEncoder.encode(phone);
            }
            if (email != null) {
                param += "&email=" + URLEncoder.encode(email);
            }

            // Only the request and the status read are inside the try; the cookie and body reads
            // that follow report their own failures as null rather than throwing.
            try {
                this.openPostConnection("/useraddaccount");
                this.writeRequestBody(param);
                this.connection.connect();
                statCode = this.connection.getResponseCode();
                Log.i(logTag, "loginByUserInfo status=" + statCode);
            } catch (Exception ex) {
                Log.e(logTag, "loginByUserInfo e =" + ex.toString());
                this.connection.disconnect();
                // An exception whose text mentions an unreachable network gives 2; any other
                // failure, such as a timeout or refused connection, gives 4.
                return ex.toString().contains("Network is unreachable") ? 2 : 4;
            }

            // These branches give the same values as mapResultCode for 400, 500, 900 and 901, but
            // 404 and the 7xx and 8xx codes fall through to the final else and give 1 here.
            if (statCode == 400) {
                this.connection.disconnect();
                result = 3;
            } else if (statCode == 500) {
                this.connection.disconnect();
                result = 500;
            } else if (statCode == 900) {
                this.connection.disconnect();
                result = 20;
            } else if (statCode == 901) {
                this.connection.disconnect();
                result = 21;
            } else if (statCode == 200) {
                // The cookie and the body both come from the still-open connection, so the
                // disconnect has to wait until both are read.
                token = this.readTokenCookie();
                String user = this.readResponseBody();
                if (this.connection != null) {
                    this.connection.disconnect();
                }

                // A 200 reply without a token cookie counts as failure 1, and nothing is saved,
                // not even the user text.
                if (token == null) {
                    result = 1;
                } else {
                    this.accountStore.saveAll(token, user);
                    Log.i(logTag, "loginByUserInfo token received");
                    result = 0;
                }
            } else {
                this.connection.disconnect();
                result = 1;
            }
        }

        return result;
    }

    /**
     * Sends the token as a cookie to /tokenlogin and returns the raw body text. The status is read
     * to complete the exchange but is not checked. For an error status, getInputStream throws
     * inside readResponseBody, which then returns null, and any other exception also gives null.
     */
    public String loginByToken(String token) {
        try {
            this.openPostConnection("/tokenlogin");
            // The token is wrapped in double quotes, the same form readTokenCookie strips from
            // replies. addCookie appends it after any client header cookies that
            // openPostConnection already set.
            this.addCookie(this.connection, "token=\"" + token + "\"");
            this.connection.connect();
            this.connection.getResponseCode();
            return this.readResponseBody();
        } catch (Exception ex) {
            Log.e(logTag, "loginByToken e =" + ex.toString());
            return null;
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
    }

    /**
     * Posts sinaID with type loginbySina to /sinaaccount. A 200 reply saves the token and body,
     * and any other status is mapped through mapResultCode.
     */
    public int loginBySina(String sinaId) {
        String param = "sinaID=" + URLEncoder.encode(sinaId);
        param += "&type=" + URLEncoder.encode("loginbySina");
        try {
            openPostConnection("/sinaaccount");
            this.writeRequestBody(param);
            this.connection.connect();
            int statCode = this.connection.getResponseCode();
            Log.i(logTag, "loginbySinaAccount status=" + statCode);
            // Unlike loginByUserInfo, every non-200 status goes through mapResultCode here, so 404
            // gives 4 and 701 gives 10.
            if (statCode == 200) {
                String token = this.readTokenCookie();
                String user = this.readResponseBody();
                if (this.connection != null) {
                    this.connection.disconnect();
                }

                if (token == null) {
                    return 1;
                } else {
                    this.accountStore.saveAll(token, user);
                    return 0;
                }
            } else {
                return mapResultCode(statCode);
            }
        } catch (Exception ex) {
            Log.e(logTag, "loginbySinaAccount e =" + ex.toString());
            this.connection.disconnect();
            return ex.toString().contains("Network is unreachable") ? 2 : 4;
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }

    }

    /**
     * Asks /qqaccount to release the QQ binding of openId. The token travels as a body field, not
     * as a cookie, and a token cookie in a 200 reply replaces the stored token and user. openId
     * and token are inserted without URL encoding, so callers must pass values that need none.
     */
    public int unbindQq(String token, String openId) {
        int result = 0;
        int statCode;
        try {
            this.openPostConnection("/qqaccount");
            // prependType puts type= first, giving type=releasebindwithqq&openid=...&token=....
            this.writeRequestBody(
                    this.prependType("releasebindwithqq", "openid=" + openId + "&token=" + token));
            this.connection.connect();
            statCode = this.connection.getResponseCode();
            Log.e(logTag, "connect.getResponseCode status =" + statCode);
            if (statCode == 200) {
                String newToken = this.readTokenCookie();
                String user = this.readResponseBody();
                Log.i(logTag, user);
                if (this.connection != null) {
                    this.connection.disconnect();
                }

                if (newToken != null) {
                    this.accountStore.saveAll(newToken, user);
                    result = 0;
                }
            } else {
                result = this.mapResultCode(statCode);
            }
        } catch (Exception ex) {
            Log.e(logTag, "unBindTencentAcc e =" + ex.toString());
            result = ex.toString().contains("Network is unreachable") ? 2 : 4;
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Logs in with a QQ openId through /qqaccount. The body is type=loginbyqq&openid=<openId>,
     * with openId not encoded, and a 200 reply with a token saves the token and user.
     */
    public int loginByQq(String openId) {
        int result = 1;
        try {
            this.openPostConnection("/qqaccount");
            this.writeRequestBody(this.prependType("loginbyqq","openid=" + openId));
            this.connection.connect();
            int statCode = this.connection.getResponseCode();
            Log.e(logTag, "connect.getResponseCode status =" + statCode);
            if (statCode == 200) {
                String token = this.readTokenCookie();
                String user = this.readResponseBody();
                Log.i(logTag, user);
                if (this.connection != null) {
                    this.connection.disconnect();
                }

                if (token != null) {
                    this.accountStore.saveAll(token, user);
                    result = 0;
                } else {
                    result = 1;
                }
            } else {
                // Any non-200 status replaces the initial 1 through mapResultCode, so 400 gives 3.
                result = this.mapResultCode(statCode);
            }
        } catch (Exception ex) {
            Log.e(logTag, "loginByTencentAccount e =" + ex.toString());
            result = ex.toString().contains("Network is unreachable") ? 2 : 4;
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns type=<encoded type>& followed by param unchanged; type loginbyqq with param
     * openid=42 gives type=loginbyqq&openid=42. param itself is not encoded, so callers must
     * encode its parts.
     */
    private String prependType(String type, String param){
        String result  = "";
        result+= "type=" + URLEncoder.encode(type) + "&";
        result+= param;
        return result;
    }

    /**
     * Creates an account bound to the QQ identity described by param. Because the credential
     * arguments are null, buildRegisterParams adds only group (when bandUser is not 0), device id,
     * model and appid.
     */
    public int bindQQWithoutAccount(String param, int bandUser, String appId) {
        int result = 0;
        int statCode;
        try {
            // buildRegisterParams reads device details from the store before any connection is
            // opened, so an exception there is caught and classified like a network failure.
            String registerParams = this.buildRegisterParams(null, null, null, null, null,bandUser, appId);
            Log.e(logTag, " bindQQWithoutZteAcc tencentParams: =" + param);
            this.openPostConnection("/qqaccount");
            this.writeRequestBody(this.prependType("bindqqwithoutzteaccount", param + "&" + registerParams));
            this.connection.connect();
            statCode = this.connection.getResponseCode();
            Log.e(logTag, "connect.getResponseCode status =" + statCode);
            if (statCode == 200) {
                String token = this.readTokenCookie();
                String user = this.readResponseBody();
                Log.i(logTag, user);
                if (this.connection != null) {
                    this.connection.disconnect();
                }

                // Returning from inside try still runs the finally block, so the connection is
                // also closed on this path.
                if (token == null) {
                    return 1;
                }

                this.accountStore.saveAll(token, user);
            } else {
                result = this.mapResultCode(statCode);
            }
        } catch (Exception ex) {
            Log.e(logTag, "bindQQWithoutZteAcc e =" + ex.toString());
            result = ex.toString().contains("Network is unreachable") ? 2 : 4;
            return result;
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Same flow as bindQQWithoutAccount, but the registration fields also carry email, phone,
     * password and pid from the arguments, under a different type value.
     */
    public int bindQQWithNewAccount(String param, String email,
            String phone, String pwd, String pid, int bandUser, String appId) {
        int result = 0;
        int statCode;
        try {
            String registerParams = this.buildRegisterParams(email, phone, pwd, pid, null, bandUser, appId);
            Log.e(logTag, " bindTencentByZTEToken tencentParams: =" + param);
            this.openPostConnection("/qqaccount");
            this.writeRequestBody(this.prependType("bindqqwithnewztetoken", param + "&" + registerParams));
            this.connection.connect();
            statCode = this.connection.getResponseCode();
            Log.e(logTag, "connect.getResponseCode status =" + statCode);
            if (statCode == 200) {
                String token = this.readTokenCookie();
                String user = this.readResponseBody();
                Log.i(logTag, user);
                if (this.connection != null) {
                    this.connection.disconnect();
                }
                if (token == null) {
                    return 1;
                }

                this.accountStore.saveAll(token, user);
            } else {
                result = this.mapResultCode(statCode);
            }
        } catch (Exception ex) {
            Log.e(logTag, "loginByTencentAccount e =" + ex.toString());
            result = ex.toString().contains("Network is unreachable") ? 2 : 4;
            return result;
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Binds the QQ identity in param to an existing account named by email or phone and password.
     * Because bandUser is 0 and appId is null, buildRegisterParams adds no group or appid field,
     * only the credential and device fields.
     */
    public int bindQQWithAccount(String param, String email,
            String phone, String pwd, String verifyCode) {
        int result = 0;
        int statCode;
        try {
            String registerParams = this.buildRegisterParams(email, phone, pwd, null, null, 0, null);
            Log.e(logTag, " bindTencentByZTEToken tencentParams: =" + param);
            this.openPostConnection("/qqaccount");
            this.writeRequestBody(this.prependType("bindQQWithZTEAccount", param + "&" + registerParams));
            this.connection.connect();
            statCode = this.connection.getResponseCode();
            Log.e(logTag, "connect.getResponseCode status =" + statCode);
            if (statCode == 200) {
                String token = this.readTokenCookie();
                String user = this.readResponseBody();
                Log.i(logTag, user);
                if (this.connection != null) {
                    this.connection.disconnect();
                }

                if (token == null) {
                    return 1;
                }

                this.accountStore.saveAll(token, user);
            } else {
                result = this.mapResultCode(statCode);
            }
        } catch (Exception ex) {
            Log.e(logTag, "loginByTencentAccount e =" + ex.toString());
            result = ex.toString().contains("Network is unreachable") ? 2 : 4;
            return result;
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Binds the QQ identity in param to the account that owns token, which is sent as a body
     * field, not as a cookie. A token cookie in a 200 reply replaces the stored one, and a 200
     * reply without one gives 1.
     */
    public int bindTencentByToken(String param, String token) {
        int result = 0;
        int resultCode;
        try {
            Log.e(logTag, " bindTencentByZTEToken tencentParams: =" + param);
            this.openPostConnection("/qqaccount");
            this.writeRequestBody(this.prependType("bindqqwithztetoken", param + "&token=" + token));
            this.connection.connect();
            resultCode = this.connection.getResponseCode();
            Log.e(logTag, "connect.getResponseCode status =" + resultCode);
            if (resultCode == 200) {
                String newToken = this.readTokenCookie();
                String user = this.readResponseBody();
                Log.i(logTag, user);
                if (this.connection != null) {
                    this.connection.disconnect();
                }

                if (newToken != null) {
                    this.accountStore.saveAll(newToken, user);
                    result = 0;
                } else {
                    result = 1;
                }
            } else {
                result = this.mapResultCode(resultCode);
            }
        } catch (Exception ex) {
            Log.e(logTag, "loginByTencentAccount e =" + ex.toString());
            this.connection.disconnect();
            result = ex.toString().contains("Network is unreachable") ? 2 : 4;
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns the stored user text; a store exception is swallowed and gives null, the same as
     * having no user.
     */
    public String getCurrentUser() {
        System.out.println(" getUser");
        String user = null;
        try {
            user = this.accountStore.getUser();
        } catch (Exception e) {

        }
        return user;
    }

    /**
     * Removes the Sina binding from the account whose token is sent as a cookie. On a 200 reply,
     * the body replaces only the stored user data and the saved token is kept. It returns 1
     * without any request when token is null.
     */
    public int unbandSinaByToken(String token) {
        // Prints *** in place of the token, so the token value never reaches the console.
        System.out.println("DEV--:token=" + (token != null ? "***" : null));
        int result = 1;
        if (token == null) {
            return result;
        } else {
            String param = "type=" + URLEncoder.encode("delete");
            try {
                this.openPostConnection("/sinaaccount");
                this.addCookie(this.connection, "token=\"" + token + "\"");
                this.writeRequestBody(param);
                this.connection.connect();
                int statCode = this.connection.getResponseCode();
                if (statCode == 200) {
                    String user = this.readResponseBody();
                    Log.i(logTag, "unbandSinaByToken-user=" + user);
                    this.accountStore.saveUserData(user);
                }

                if (this.connection != null) {
                    this.connection.disconnect();
                }

                Log.e(logTag, "unbandSinaByToken status =" + statCode);
                // Every status is mapped here, including 200, which gives 0 through mapResultCode
                // rather than through a separate assignment.
                result = this.mapResultCode(statCode);
            } catch (Exception ex) {
                Log.e(logTag, "unbandSinaByToken e =" + ex.toString());
                result = ex.toString().contains("Network is unreachable") ? 2 : 4;
            } finally {
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }
            return result;
        }
    }

    /**
     * Links the Sina user's identity to the account whose token is sent as a cookie. On a 200
     * reply, only the user data is saved, and the status decides the result through mapResultCode.
     * A null token gives 1 without any request.
     */
    public int bindSinaByToken(String token, SinaUserInfo user) {
        System.out.println("DEV--:bandSinaByToken-token=" + (token != null ? "***" : null));
        int result = 1;
        if (token == null) {
            return result;
        } else {
            // buildSinaParams includes only the optional Sina fields that are non-null, and type
            // is appended last.
            String param = this.buildSinaParams(user);
            param += "&type=" + URLEncoder.encode("tokenBindSina");
            try {
                this.openPostConnection("/sinaaccount");
                this.addCookie(this.connection, "token=\"" + token + "\"");
                this.writeRequestBody(param);
                this.connection.connect();
                int statCode = this.connection.getResponseCode();
                if (statCode == 200) {
                    String userData = this.readResponseBody();
                    Log.i(logTag, "bandSinaByToken-user=" + userData);
                    this.accountStore.saveUserData(userData);
                }
                Log.e(logTag, "bandSinaByToken status =" + statCode);
                result = this.mapResultCode(statCode);
            } catch (Exception ex) {
                Log.e(logTag, "bandSinaByToken e =" + ex.toString());
                result = ex.toString().contains("Network is unreachable") ? 2 : 4;
            } finally {
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }
            return result;
        }
    }

    /**
     * Asks /sinaaccount to create a default account bound to the Sina user, with no credentials;
     * appid is sent only when it is given. A 200 reply with a token cookie saves the token and
     * user.
     */
    public int addSinaDefaultBind(SinaUserInfo user, String appId) {
        String param = this.buildSinaParams(user);
        if (appId != null) {
            param += "&appid=" + URLEncoder.encode(appId);
        }
        param += "&type=" + URLEncoder.encode("addSinaDefBind");
        int result = 0;
        try {
            this.openPostConnection("/sinaaccount");
            this.writeRequestBody(param);
            this.connection.connect();
            int statCode = this.connection.getResponseCode();
            Log.i(logTag, "addSinaDefBandZTEAccount status=" + statCode);
            if (statCode == 200) {
                String token = this.readTokenCookie();
                String userData = this.readResponseBody();
                if (this.connection != null) {
                    this.connection.disconnect();
                }

                if (token == null) {
                    return 1;
                }

                this.accountStore.saveAll(token, userData);
                result = 0;
            } else {
                result = this.mapResultCode(statCode);
            }
        } catch (Exception ex) {
            Log.e(logTag, "addSinaDefBandZTEAccount e =" + ex.toString());
            result = ex.toString().contains("Network is unreachable") ? 2 : 4;
        } finally {
            if (this.connection != null) {
                    this.connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Registers a new account from the given credentials and binds the Sina user to it in a single
     * request. It returns 3 without any request under the same input rule as loginByUserInfo.
     */
    public int regAndBindSina(SinaUserInfo user, String email, String phone, String pwd,
            String verifyCode) {
        int result = 3;
        if (pwd != null && (phone != null || email != null)) {
            // buildBindParams encodes pwd unconditionally, which the guard above allows because it
            // ensures pwd is non-null.
            String param = this.buildBindParams(user, email, phone, pwd);
            param += "&type=" + URLEncoder.encode("regZTEBindSina");
            try {
                this.openPostConnection("/sinaaccount");
                this.writeRequestBody(param);
                this.connection.connect();

                int statCode = this.connection.getResponseCode();
                Log.i(logTag, "regAndBandZTEAcoount status=" + statCode);
                if (statCode == 200) {
                    String token = this.readTokenCookie();
                    String userData = this.readResponseBody();
                    if (this.connection != null) {
                        this.connection.disconnect();
                    }

                    if (token == null) {
                        return 1;
                    }

                    this.accountStore.saveAll(token, userData);
                    result = 0;
                } else {
                    result = this.mapResultCode(statCode);
                }
            } catch (Exception ex) {
                Log.e(logTag, "regAndBandZTEAcoount e =" + ex.toString());
                result = ex.toString().contains("Network is unreachable") ? 2 : 4;
            } finally {
                if (this.connection != null) {
                        this.connection.disconnect();
                }
            }
        }

        return result;
    }
    
    /**
     * Checks whether the Sina id is already bound for uid. Only the status matters: 200 gives 0,
     * other statuses are mapped, and nothing is read or saved.
     */
    public int checkSinaBound(String sinaId, String uid){
        String param = "sinaID=" + URLEncoder.encode(sinaId);
        param += "&uid="+URLEncoder.encode(uid);
        param += "&type=" + URLEncoder.encode("checkSinaIsBound");
        try {
            this.openPostConnection("/sinaaccount");
            this.writeRequestBody(param);
            this.connection.connect();
            int statCode = this.connection.getResponseCode();
            Log.i(logTag, "checkSinaIsBound status="+ statCode);
            return this.mapResultCode(statCode);
        } catch (Exception ex) {
            Log.e(logTag, "checkSinaIsBound e =" + ex.toString());
            return ex.toString().contains("Network is unreachable") ? 2 : 4;
        } finally {
            if (this.connection != null) {
                    this.connection.disconnect();
            }
        }
    }
    
    /**
     * Binds the Sina user to an existing account named by email or phone and password. A 200 reply
     * with a token saves the token and user, and here the connection is closed only in the finally
     * block.
     */
    public int bindSinaToAccount(SinaUserInfo user, String email,
            String phone, String pwd, String verifyCode) {
        int result = 3;
        if (pwd != null && (phone != null || email != null)){
            String param = this.buildBindParams(user, email, phone, pwd);
            param += "&type=" + URLEncoder.encode("sinaBindZTE");
            try {
                this.openPostConnection("/sinaaccount");
                this.writeRequestBody(param);
                this.connection.connect();
                int statCode = this.connection.getResponseCode();
                Log.i(logTag, "sinaBandZTEAcoount status=" + statCode);
                if (statCode == 200) {
                    String token = this.readTokenCookie();
                    String userData = this.readResponseBody();
                    Log.i(logTag, "sinaBandZTEAcoount-user=" + userData);
                    if (token == null) {
                        return 1;
                    }

                    this.accountStore.saveAll(token, userData);
                    result = 0;
                } else {
                    result = this.mapResultCode(statCode);
                }
            } catch (Exception ex) {
                Log.e(logTag, "sinaBandZTEAcoount e =" + ex.toString());
                result = ex.toString().contains("Network is unreachable") ? 2 : 4;
            } finally {
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }
        }
        return result;
    }
    
    /**
     * Puts pwd first, then phone and email when present, then the Sina fields when user is
     * non-null. Uid, access token, refresh token and expiry are encoded unconditionally, while
     * nickname and image URL are skipped when null. For example, the result could be
     * pwd=p&phone=1&sinaID=9&accTkn=a&rfhTkn=r&tknExpire=3600.
     */
    private String buildBindParams(SinaUserInfo user, String email, String phone,
            String pwd){
        String param = "pwd=" + URLEncoder.encode(pwd);
        if (phone != null) {
            param +=  "&phone=" + URLEncoder.encode(phone);
        }
        if (email != null) {
            param += "&email=" + URLEncoder.encode(email);
        }
        if (user != null) {
            param += "&sinaID=" + URLEncoder.encode(user.getUid());
            if (user.getNickname() != null) {
                param +="&nick=" + URLEncoder.encode(user.getNickname());
            }
            param += "&accTkn=" + URLEncoder.encode(user.getAccessToken());
            param +="&rfhTkn=" + URLEncoder.encode(user.getRefreshToken());
            param += "&tknExpire=" + URLEncoder.encode(user.getExpiresIn());
            if (user.getImageUrl() != null) {
                param += "&imgUrl="+ URLEncoder.encode(user.getImageUrl());
            }
        }
        
        return param;
    }
    
    /**
     * Returns null for a null user. Otherwise it starts with sinaID and adds each other field only
     * when its getter returns non-null, so there is no leading & to strip.
     */
    private String buildSinaParams(SinaUserInfo user){
        String param = null;
        if (user != null){
            param = "sinaID=" + URLEncoder.encode(user.getUid());
            if (user.getNickname() != null) {
                param += "&nick=" + URLEncoder.encode(user.getNickname());
            }
            if (user.getAccessToken() != null) {
                param += "&accTkn=" + URLEncoder.encode(user.getAccessToken());
            }
            if (user.getRefreshToken() != null) {
                param += "&rfhTkn=" + URLEncoder.encode(user.getRefreshToken());
            }
            if (user.getExpiresIn() != null) {
                param += "&tknExpire=" + URLEncoder.encode(user.getExpiresIn());
            }
            if (user.getImageUrl() != null) {
                param += "&imgUrl=" + URLEncoder.encode(user.getImageUrl());
            }
        }
        return param;
    }

    /**
     * Posts credentials to /tokenrequest and returns the token from the reply cookies without
     * storing it. It gives null for missing input, a non-200 status, no token cookie, or any
     * exception. The cookie scan follows the same steps as readTokenCookie.
     */
    public String requestToken(String email, String phone, String pwd, String appendCode) {
        // count starts at 1 because header index 0 holds the status line, whose key is null and
        // would end the scan at once.
        int count = 1;
        String token = null;
        
        if (pwd != null && (phone != null || email != null)) {
            String param;
            
            int statCode;
            param = "pwd=" + URLEncoder.encode(pwd);
            if (phone != null) {
                param +=  "&phone=" + URLEncoder.encode(phone);
            }
            if (email != null) {
                param += "&email=" + URLEncoder.encode(email);
            }
            try {
                this.openPostConnection("/tokenrequest");
                this.writeRequestBody(param);
                this.connection.connect();
                statCode = this.connection.getResponseCode();
                
                // Returning from inside try still runs the finally block, which disconnects.
                if(statCode != 200){
                    return token;
                }

                while (true) {
                    String key = this.connection.getHeaderFieldKey(count);
                    if (key == null) {
                        token = null;
                        break;
                    }

                    if (key.equalsIgnoreCase("Set-Cookie")) {
                        String value = this.connection.getHeaderField(count);
                        if (value != null && value.startsWith("token=")) {
                            // 6 is the length of "token="; a value without ";" is read to the
                            // end of the header value.
                            token = value.substring(6, value.indexOf(";") == -1 ? value.length() : value.indexOf(";"));
                            break;
                        }
                    }

                    ++count;
                }

                // Strips one pair of surrounding quotes, so "ab12" becomes ab12; a value with only
                // one quote is left as it is.
                if (token != null && token.startsWith("\"") && token.endsWith("\"")) {
                    token = token.substring(1, token.length() - 1);
                }

                Log.i(logTag, "requestToken token=" + (token != null ? "***" : null));
            } catch (Exception ex) {
                Log.e(logTag, "requestToken e =" + ex.toString());
            } finally {
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }
        }
        return token;
    }

    /**
     * Asks /checkuserinfo whether the phone or email is known, sending only the phone when both
     * are given. It returns 0 for 200, 3 for 400 or missing input, 1 for any other status, and 2
     * for every exception whatever its cause.
     */
    public int checkUser(String phone, String email) {
        int result = 3;
        if (phone != null || email != null) {
            String param = null;
            if (phone != null) {
                param = "phone=" + URLEncoder.encode(phone);
            } else if (email != null) {
                param = "email=" + URLEncoder.encode(email);
            }
            int statCode;
            try {
                this.openPostConnection("/checkuserinfo");
                this.writeRequestBody(param);
                this.connection.connect();
                statCode = this.connection.getResponseCode();

                Log.i(logTag, "checkUser status=" + statCode);
            } catch (Exception ex) {
                Log.e(logTag, "checkUser e =" + ex.toString());
                this.connection.disconnect();
                return 2;
            }

            this.connection.disconnect();
            if (statCode == 200) {
                result = 0;
            } else if (statCode != 400) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * 修改用户图像地址
     */
    public int modifyUserImage(int uid, String imgUrl) {
        // uid is written as plain decimal and imgUrl is encoded. For example, uid 7 and imgUrl a b
        // give type=modifyimgurl&uid=7&imgurl=a+b, and sendUpdateRequest then saves the returned
        // token and user.
        String param = "type=" + URLEncoder.encode("modifyimgurl");
        param += "&uid=" + uid;
        param += "&imgurl=" + URLEncoder.encode(imgUrl);
        return sendUpdateRequest(uid,"/userinfomodify", param);
    }

    /**
     * Sends profile fields to /userinfomodify and, on a 200 reply, writes the same values into the
     * local store without reading any token or body. statCode also holds the result: 3 when phone
     * and email are both null, otherwise the mapped status.
     */
    public int modifyUserInfo(int uid, String email, String phone, String pid, String ext, int bandUser) {
        int statCode = 0;
        if (phone == null && email == null) {
            statCode = 3;
        } else {
            String params = "uid=" + uid;
            if (phone != null) {
                params += "&phone=" + URLEncoder.encode(phone);
            }
            if (email != null) {
                params += "&email=" + URLEncoder.encode(email);
            }
            if (pid != null) {
                params += "&pid=" + URLEncoder.encode(pid);
            }
            if (ext != null) {
                params += "&ext=" + URLEncoder.encode(ext);
            }
            // group is always sent here, including 0, whereas buildRegisterParams leaves it out
            // for 0.
            params += "&group=" + bandUser;
            try {
                this.openPostConnection("/userinfomodify");
                this.writeRequestBody(params);
                this.connection.connect();
                statCode = this.connection.getResponseCode();

                Log.i(logTag, "modifyUserInfo status=" + statCode);
            } catch (Exception ex) {
                Log.e(logTag, "modifyUserInfo e =" + ex.toString());
                this.connection.disconnect();
                statCode = ex.toString().contains("Network is unreachable") ? 2 : 4;
                return statCode;
            }

            this.connection.disconnect();
            if (statCode == 200) {
                statCode = 0;
                this.accountStore.saveUser(uid, phone, email, pid, ext, bandUser);
            } else {
                statCode = this.mapResultCode(statCode);
            }
        }
        return statCode;
    }

    /**
     * 修改用户密码
     */
    public int modifyUserPassword(int uid, String password, String newpassword) {
        int statCode;
        if (password == null || newpassword == null) {
            statCode = 3;
        } else {
            String param = "uid=" + uid;
            param += "&curpwd=" + URLEncoder.encode(password);
            param += "&pwd=" + URLEncoder.encode(newpassword);
            try {
                this.openPostConnection("/userpwdmodify");
                this.writeRequestBody(param);
                this.connection.connect();
                statCode = this.connection.getResponseCode();

                Log.i(logTag, "modifyUserPwd status=" + statCode);
            } catch (Exception ex) {
                Log.e(logTag, "modifyUserPwd e =" + ex.toString());
                this.connection.disconnect();
                return ex.toString().contains("Network is unreachable") ? 2 : 4;
            }
            // The cookie is read before the status check and before the disconnect because the
            // headers live on the open connection, but it is used only for 200.
            String token  = this.readTokenCookie();
            this.connection.disconnect();
            if (statCode == 200) {
                statCode = 0;
                this.accountStore.saveToken(token);
            } else {
                statCode = this.mapResultCode(statCode);
            }
        }
        return statCode;
    }

    /**
     * Requests password recovery from /usergetpwd by phone, email or both. lan is reduced to cn or
     * en, and every status, including 200, goes through mapResultCode.
     */
    public int getUserPassword(String phoneno, String email, String lan) {
        int statCode;
        if (phoneno == null && email == null) {
            statCode = 3;
        } else {
            String param = null;
            // there hase a get pwd by phone and email branch
            if (phoneno != null && email != null) {
                param = "phone=" + URLEncoder.encode(phoneno)

                        + "&email=" + URLEncoder.encode(email);
            } else if (phoneno != null) {
                param = "phone=" + URLEncoder.encode(phoneno);
            } else if (email != null) {
                param = "email=" + URLEncoder.encode(email);
            }
            // lan is not URL-encoded, which is fine because toLanguageCode only ever returns cn or
            // en.
            param += "&lan=" + toLanguageCode(lan);
            try {
                this.openPostConnection("/usergetpwd");
                this.writeRequestBody(param);
                this.connection.connect();
                statCode = this.connection.getResponseCode();

                Log.i(logTag, "getUserPwd status=" + statCode);
            } catch (Exception ex) {
                Log.e(logTag, "getUserPwd e =" + ex.toString());
                this.connection.disconnect();
                return ex.toString().contains("Network is unreachable") ? 2 : 4;
            }

            this.connection.disconnect();
            statCode = mapResultCode(statCode);
        }
        return statCode;
    }

    /**
     * zh in any letter case gives cn; every other value, null included, gives en, since
     * equalsIgnoreCase returns false for null.
     */
    private String toLanguageCode(String lan) {
        return ("zh".equalsIgnoreCase(lan)) ? "cn" : "en";
    }

    /**
     * Installs the socket factory of a TLS context as the default for every HttpsURLConnection
     * created afterwards in the process. On failure it only logs, leaving the previous default in
     * place.
     */
    public void initHttpsClient(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // default trust managers: server certificates are verified
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
        } catch (Exception ex) {
            Log.e(logTag, "initHttpsClient e=" + ex.toString());
        }
    }

    /**
     * Only connections opened after this call use the new URL; one already in progress keeps its
     * old target.
     */
    public void setServerUrl(String url) {
        this.serverUrl = url;
        System.out.println("set server url as:" + this.serverUrl);
    }

    /**
     * 请求登录验证图片
     * @param width
     * @param height
     * @return null，异常错误，其它，验证图片
     */
    public Bitmap requestVerifyCodeImage(int width, int height) {
        // Posts the requested size, reads the whole body byte by byte and keeps the session
        // cookie. It decodes a Bitmap only for status 200 and returns null for any other status,
        // any exception, or bytes BitmapFactory cannot decode.
        String param = "width=" +String.valueOf(width) +"&"
                +"height="+String.valueOf(height);
        Bitmap bitmap = null;
        int statCode;
        
        try {
            this.openPostConnection("/verifycoderequest");
            this.writeRequestBody(param);
            this.connection.connect();
            statCode = this.connection.getResponseCode();
            
            // getInputStream is called before the status is checked, so an error status throws
            // here and ends in the catch block with a null result.
            InputStream is = this.connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int ch;

            while ((ch = is.read()) != -1) {
                bos.write(ch);
            }
            is.close();
            byte[] data = bos.toByteArray();
            bos.close();
            // get cookie for client verification
            String value = this.connection.getHeaderField("Set-Cookie");
            // The cookie is saved before the status check, so even a failed image request updates
            // it. A value without a semicolon leaves the field unchanged.
            if (value != null && value.indexOf(";") != -1) {
                this.cookie = value.substring(0, value.indexOf(";"));
            }
            
            if (data == null || statCode !=200) {
                this.connection.disconnect();
                return bitmap;
            }
            // The connection can be closed before decoding because every byte is already in data.
            this.connection.disconnect();
            
            //将图片转化得到Bitmap对象
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception ex) {
            this.connection.disconnect();
            Log.e(logTag, "requestVerifyCodeImage e="+ex);
        }
        
        return bitmap;
    }

    /**
     * 清空所有保存的用户帐号数据
     */
    public int clearAccounts() {
        // Removes the platform accounts through AccountHelper first, then deletes the local user
        // and returns the result of deleteUser.
        AccountManager accountManager = AccountManager.get(this.context);
        AccountHelper.removeAccounts(accountManager);
        return this.accountStore.deleteUser();
    }
    
    
/**
 * Sends the bdtoken access token and expiry under the given type to /bdaccount, with the account
 * token as a cookie, and on a 200 reply saves all three locally. It uses its own codes: 3 for null
 * input, 2 for any exception, 0 for 200 and 1 for any other status.
 */
public int bindBaiduDisk(String type ,String token, String bdtoken, String expires) {
    int statCode;
    
    if(token == null || bdtoken == null || expires == null) {
        return 3;
    }
    
    String param = "type=" + URLEncoder.encode(type);
    param += "&access_token=" + URLEncoder.encode(bdtoken);
    param += "&expire=" + URLEncoder.encode(expires);
    try {
        this.openPostConnection("/bdaccount");
        this.addCookie(this.connection, "token=\"" + token + "\"");
        this.writeRequestBody(param);
        this.connection.connect();
        statCode = this.connection.getResponseCode();
        
        Log.i(logTag, "handleBaiduDiskAccount status=" + statCode);
    } catch (Exception ex) {
        Log.e(logTag, "handleBaiduDiskAccount e =" + ex.toString());
        this.connection.disconnect();
        statCode = 2;
        return statCode;
    }
    
    this.connection.disconnect();
    if (statCode == 200) {
        statCode = 0;
        this.accountStore.saveBaiduUser(token, bdtoken, expires);        
    } else {
        statCode = 1;
    }
    
    return statCode;
}
    

    /**
     * Shared post-and-save path for updates. A 200 reply reads the token and body, saving both or
     * giving 1 when there is no token; other statuses are mapped, and exceptions give 2 or 4.
     * params must already carry every field the server needs.
     */
    private int sendUpdateRequest(int uid, String operation, String params) {
        int statCode;
        int result = 0;

        try {
            this.openPostConnection(operation);
            this.writeRequestBody(params);
            this.connection.connect();

            statCode = this.connection.getResponseCode();
            if (statCode == 200) {
                String token = this.readTokenCookie();
                String user = this.readResponseBody();
                Log.i(logTag, user);

                if (token == null) {
                    result = 1;
                } else {
                    this.accountStore.saveAll(token, user);
                }
            } else {
                result = mapResultCode(statCode);
            }
            Log.i(logTag, "sendUpdateReqToServer status:" + result);
        } catch (Exception e) {
            Log.e(logTag, "unbandSinaByToken e =" + e.toString());
            result = e.toString().contains("Network is unreachable") ? 2 : 4;
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Builds the registration body from the non-null arguments plus the device id and model held
     * by the store. token is sent as pid, and group is left out when bandUser is 0. For example,
     * pwd p, phone 1 and bandUser 2 with no device data give pwd=p&phone=1&group=2.
     */
    private String buildRegisterParams(String email, String phone, String pwd,
            String token, String ext, int bandUser, String appId) {
        String deviceId = accountStore.getDeviceId();
        String deviceName = accountStore.getHandsetModel();
        String param = "";
        if (pwd != null)
            param = "pwd=" + URLEncoder.encode(pwd);
        if (phone != null)
            param += "&phone=" + URLEncoder.encode(phone);
        if (email != null)
            param += "&email=" + URLEncoder.encode(email);
        if (token != null)
            param += "&pid=" + URLEncoder.encode(token);
        if (ext != null)
            param += "&ext=" + URLEncoder.encode(ext);
        if (bandUser != 0)
            param += "&group=" + bandUser;
        if (deviceId != null)
            param += "&imei=" + URLEncoder.encode(deviceId);
        if (deviceName != null)
            param += "&device=" + URLEncoder.encode(deviceName);
        if (appId != null)
            param += "&appid=" + URLEncoder.encode(appId);
        return param;
    }

    /**
     * Registers through /userregister. It returns 3 without any request when pwd is missing or
     * both phone and email are missing, and on a 200 reply with a token cookie it saves the token
     * and user.
     */
    public int registerUserInfo(String email, String phone, String pwd,
            String token, String ext, int bandUser, String appId) {
        int result = 3;
        if (pwd != null && (phone != null || email != null)) {
            String params = this.buildRegisterParams(email, phone, pwd, token, ext, bandUser, appId);
            try {
                this.openPostConnection("/userregister");
                this.writeRequestBody(params);
                this.connection.connect();

                int statCode = this.connection.getResponseCode();
                Log.i(logTag, "registerUserInfo status=" + statCode);
                if (statCode == 200) {
                    // Overwrites the token argument, which was already sent as pid, with the token
                    // from the reply.
                    token = this.readTokenCookie();
                    String user = this.readResponseBody();

                    if (token == null) {
                        result = 1;
                    } else {
                        this.accountStore.saveAll(token, user);
                        result = 0;
                    }
                } else {
                    result = this.mapResultCode(statCode);
                }
            } catch (Exception e) {
                Log.e(logTag, "registerUserInfo exception=" + e.toString());
                this.connection.disconnect();
                result = e.toString().contains("Network is unreachable") ? 2 : 4;
            } finally {
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Updates phone, email and password for an account created through a third-party login, with
     * uid sent as given and not encoded. On a 200 reply, uid is parsed with Integer.parseInt
     * before saving, so a non-numeric uid throws NumberFormatException out of this method.
     */
    public int modifyUserInfoThirdParty(String uid, String phone, String email, String pwd,
            String ext) {
        int statCode = 0;
        if (phone == null && email == null) {
            statCode = 3;
        } else {
            String params = "uid=" + uid;
            if (phone != null) {
                params += "&phone=" + URLEncoder.encode(phone);
            }
            if (email != null) {
                params += "&email=" + URLEncoder.encode(email);
            }
            if (pwd != null) {
                params += "&pwd=" + URLEncoder.encode(pwd);
            }
            try {
                this.openPostConnection("/userinfomodify3rdlogin");
                this.writeRequestBody(params);
                this.connection.connect();
                statCode = this.connection.getResponseCode();

                System.out.println("modifyUserInfo3RdLogin status=" + statCode);
            } catch (Exception ex) {
                Log.e(logTag, "modifyUserInfo3RdLogin e =" + ex.toString());
                this.connection.disconnect();
                statCode = ex.toString().contains("Network is unreachable") ? 2 : 4;
                return statCode;
            }

            this.connection.disconnect();
            if (statCode == 200) {
                statCode = 0;
                this.accountStore.saveUser(Integer.parseInt(uid), phone, email, null, ext, 0);
            } else {
                statCode = this.mapResultCode(statCode);
            }
        }
        return statCode;
    }

    /**
     * Tells whether a default proxy is set and the mobile network reports an APN
     */
    private boolean isProxyActive() {
        boolean active = false;
        String defaultHost = Proxy.getDefaultHost();
        int defaultPort = Proxy.getDefaultPort();
        Log.w(logTag, "default proxy: " + defaultHost + defaultPort);
        Log.w(logTag, "proxy: " + Proxy.getHost(accountStore.getContext())
                + Proxy.getPort(accountStore.getContext()));
        // Both conditions are needed: a default proxy host with a port other than -1, and mobile
        // network info with a non-null APN name. Otherwise the request goes out directly.
        if (defaultHost != null && defaultPort != -1) {
            ConnectivityManager connectivityManager = (ConnectivityManager) accountStore.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null == info) {
                Log.w(logTag, ">>>>> NetworkInfo null");
            } else {
                String strCurrentAPN = info.getExtraInfo();
                Log.w(logTag, ">>>>> currentAPN:" + strCurrentAPN);
                active = strCurrentAPN != null;
            }
        }
        return active;
    }

    /**
     * Create a http connection for the specify servlet
     */
    private HttpsURLConnection createConnection(String servlet) throws IOException {
        // The cast requires serverUrl to be an https URL, because an http URL yields a plain
        // HttpURLConnection and the cast fails with ClassCastException.
        URL url = new URL(this.serverUrl + servlet);
        HttpsURLConnection connection = null;
        boolean bProxy = isProxyActive();
        Log.e(logTag, ">>>>> bProxy:" + bProxy);
        // The proxy is built from the same default host and port that isProxyActive checked, as an
        // HTTP proxy.
        if (bProxy == true) {
            // create the proxy
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                    new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
            connection = (HttpsURLConnection) url.openConnection(proxy);
            Log.e(logTag, ">>>>> openConnection(proxy) ok");
        } else {
            connection = (HttpsURLConnection) url.openConnection();
        }

        return connection;
    }

    /**
     * Prepares a POST with a form content type and 15-second connect and read timeouts, but does
     * not connect it; it stores the result in connection for the caller's next steps.
     */
    private void openPostConnection(String servlet) throws IOException {
        this.connection = this.createConnection(servlet);
        this.connection.setRequestMethod("POST");
        this.connection.setDoOutput(true);
        this.connection.setUseCaches(false);
        this.connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
        this.connection.setConnectTimeout(15000);
        this.connection.setReadTimeout(15000);

        ConnectivityManager connectivityManager = (ConnectivityManager) accountStore.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network info decides two things: whether Connection: close is set, and
        // whether the client header cookies are added.
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With no mobile network info, addClientHeaders is skipped, so the request carries no
        // client version, device id or model cookies.
        if (null == info) {
            Log.e(logTag, ">>>>> NetworkInfo null");
        } else {
            String strCurrentAPN = info.getExtraInfo();
            // A null APN name is treated like an APN that is not WAP and gets Connection: close.
            if (null == strCurrentAPN) {
                Log.e(logTag, ">>>>> connect.setRequestProperty close");
                this.connection.setRequestProperty("Connection", "close");
            } else if (!strCurrentAPN.toLowerCase().contains("wap")
                    && !strCurrentAPN.toLowerCase().contains("#777")) {
                // WAP APNs keep the connection open
                Log.e(logTag, ">>>>> connect.setRequestProperty close");
                this.connection.setRequestProperty("Connection", "close");
            }
            addClientHeaders();
        }
    }

    /**
     * Add client headers to cookies each http request return
     */
    private void addClientHeaders() {
        // Joins three quoted name=value pairs with ;, for example
        // clientver="1.0";imei="123";model="X". A null store value appears as the text null inside
        // the quotes.
        String version = "clientver=\"" + accountStore.getAppVersion() + "\"";
        String deviceId = "imei=\"" + accountStore.getDeviceId() + "\"";
        String deviceName = "model=\"" + accountStore.getHandsetModel() + "\"";
        addCookie(this.connection, version + ";" + deviceId + ";" + deviceName);
    }
    
    /**
     * Appends to any Cookie request property already set, with "; " between, so calls build on
     * each other; the client headers and then a token give ...model="X"; token="t". It must run
     * before the connection is made, because request properties cannot be changed once connected.
     */
    private void addCookie(HttpsURLConnection connection, String cookie) {
        StringBuilder strbuf;
        String cookies = connection.getRequestProperty("Cookie");
        if (cookies != null) {
            strbuf = new StringBuilder(cookies);
            strbuf.append("; ");
        } else {
            strbuf = new StringBuilder();
        }
        strbuf.append(cookie);
        connection.setRequestProperty("Cookie", strbuf.toString());
    }

    /**
     * getOutputStream connects implicitly, so the connect() the callers make afterwards finds the
     * connection already open. Closing the writer ends the request body before the response is
     * read.
     */
    private void writeRequestBody(String param) throws IOException {
        PrintWriter pw = new PrintWriter(connection.getOutputStream());
        pw.print(param);
        pw.flush();
        pw.close();
    }

    /**
     * Scans the response headers from index 1 for the first Set-Cookie whose value starts with
     * "token=". It returns the text between that prefix and the first ";" (or the end of the
     * value), with one pair of surrounding quotes removed; token="ab12"; Path=/ gives ab12. It
     * returns null when there is no such cookie, or on any other error.
     */
    private String readTokenCookie() {
        String token = null;
        try {
            // The scan starts at index 1 because index 0 is the status line, whose key is null and
            // would stop the loop at once.
            int i = 1;
            while (true) {
                String key = connection.getHeaderFieldKey(i);
                if (key == null)
                    break;

                if (key.equalsIgnoreCase("Set-Cookie")) {
                    String value = connection.getHeaderField(i);
                    if (value != null && value.startsWith("token=")) {
                        token = value.substring(6, value.indexOf(";") == -1 ? value.length() : value.indexOf(";"));
                        break;
                    }
                }

                i++;
            }
            // Only a value that both starts and ends with a quote loses its quotes; token=ab;
            // Path=/ gives ab unchanged.
            if (token != null && token.startsWith("\"")
                    && token.endsWith("\""))
                token = token.substring(1, (token.length() - 1));
        } catch (Exception ex) {
        }
        return token;
    }

    /**
     * Reads the whole response body and decodes it as UTF-8. It returns null on any exception,
     * including the IOException that getInputStream throws for an error status. Only the input
     * stream is closed; the caller disconnects.
     */
    private String readResponseBody() {
        try {
            InputStream is = this.connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int ch;

            // All bytes are collected before decoding, so multi-byte UTF-8 characters are decoded
            // whole rather than split across reads.
            while ((ch = is.read()) != -1) {
                bos.write(ch);
            }

            is.close();
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            Log.e(logTag, " getConnectStream e=" + ex.toString());
        }
        return null;
    }
    
}
