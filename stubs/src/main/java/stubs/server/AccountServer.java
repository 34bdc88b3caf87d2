// Stand-in for the account app's sign-in server and icon server (not rebuilt): HTTPS on 127.0.0.1, accounts kept in memory.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the servlets that org.zx.AuthComp.AuthApiClient posts to (register, log in, tokens, user
 * info, password, QQ and Sina Weibo bindings) and the icon upload of the account screen, with the
 * status codes that the client maps to its results (200 done, 400 bad input, 701 name taken, 803
 * already bound, 804 not bound, 900 no such user, 901 wrong password).
 * start() also makes this JVM trust the server's own certificate, as a phone would once its CA
 * is installed, so the client's default certificate checks pass.
 */
public class AccountServer {
    private static final String PASS = "stand-in";

    /** One account. exten is the JSON text of the account's extras (ext_tencent, ext_sina, ext_imgurl). */
    static final class User {
        final int uid;
        String phone;
        String email;
        String pwd;
        String nickname;
        String exten;

        User(int uid) {
            this.uid = uid;
        }
    }

    private final HttpsServer server;
    /**
     * Accounts, session tokens and uploaded icons live only in these maps and nothing is written
     * to disk, so all of it is lost with this object, and a new instance starts again at uid 1001
     * with no accounts.
     */
    private final Map<Integer, User> users = new HashMap<Integer, User>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, byte[]> icons = new HashMap<String, byte[]>();
    /** Addresses that a "get password" request sent the password to, in order. */
    public final List<String> passwordMails = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1001;
    private int nextIcon = 1;

    public AccountServer() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = AccountServer.class.getResourceAsStream("server.p12");
        ks.load(in, PASS.toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    /** Starts serving on a free loopback port and makes this JVM trust the server's certificate. */
    public AccountServer start() throws IOException {
        File trust = File.createTempFile("account-server-trust", ".p12");
        trust.deleteOnExit();
        InputStream in = AccountServer.class.getResourceAsStream("trust.p12");
        OutputStream out = new FileOutputStream(trust);
        copy(in, out);
        out.close();
        // These properties change the default trust store for the whole JVM, which no remote
        // server could do for its client. The default SSL context reads them only when it is first
        // built, so start() has to run before anything in this JVM opens its first default TLS
        // connection, or the client's certificate checks still fail.
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the client's servlet paths are appended to. */
    public String authUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/authorise";
    }

    public String iconUploadUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/iconserver/upload";
    }

    /** The stored account with this phone or e-mail, as its user JSON, or null. */
    public synchronized String user(String phoneOrEmail) {
        User u = find(phoneOrEmail, phoneOrEmail);
        return u == null ? null : userJson(u).toString();
    }

    public synchronized String password(String phoneOrEmail) {
        User u = find(phoneOrEmail, phoneOrEmail);
        return u == null ? null : u.pwd;
    }

    public synchronized byte[] icon(String url) {
        return icons.get(url.substring(url.indexOf("/iconserver/")));
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Reply reply;
        try {
            synchronized (this) {
                String path = ex.getRequestURI().getPath();
                if (path.startsWith("/iconserver/")) {
                    reply = icon(ex, path, body);
                } else {
                    Map<String, String> p = parse(new String(body, "UTF-8"));
                    String token = cookieToken(ex.getRequestHeaders().getFirst("Cookie"));
                    reply = route(path.substring(path.lastIndexOf('/')), p, token);
                }
            }
        } catch (Exception e) {
            // Any exception inside the handlers is answered as a bare 500 with no body, for
            // example a missing or non-numeric uid reaching Integer.valueOf.
            reply = new Reply(500);
        }
        if (reply.token != null) {
            ex.getResponseHeaders().add("Set-Cookie", "token=\"" + reply.token + "\"; Path=/");
        }
        if (reply.picUrl != null) {
            ex.getResponseHeaders().add("picUrl", reply.picUrl);
        }
        byte[] out = reply.body == null ? new byte[0] : reply.body;
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    static final class Reply {
        final int status;
        String token;
        byte[] body;
        String picUrl;

        Reply(int status) {
            this.status = status;
        }
    }

    private Reply route(String servlet, Map<String, String> p, String cookieToken) throws Exception {
        String phone = p.get("phone");
        String email = p.get("email");
        User current = cookieToken == null ? null : users.get(tokens.get(cookieToken));
        if (servlet.equals("/userregister")) {
            if (p.get("pwd") == null || (phone == null && email == null)) {
                return new Reply(400);
            }
            if (find(phone, email) != null) {
                return new Reply(701);
            }
            User u = create(phone, email, p.get("pwd"));
            u.nickname = p.get("pid");
            u.exten = p.get("ext");
            return signedIn(u);
        } else if (servlet.equals("/useraddaccount") || servlet.equals("/tokenrequest")) {
            User u = find(phone, email);
            if (u == null) {
                return new Reply(900);
            }
            if (!u.pwd.equals(p.get("pwd"))) {
                return new Reply(901);
            }
            return servlet.equals("/tokenrequest") ? tokenOnly(u) : signedIn(u);
        } else if (servlet.equals("/tokenlogin")) {
            return current == null ? new Reply(401) : json(current);
        } else if (servlet.equals("/checkuserinfo")) {
            return find(phone, email) != null ? new Reply(701) : new Reply(200);
        } else if (servlet.equals("/usergetpwd")) {
            User u = find(phone, email);
            if (u == null) {
                return new Reply(900);
            }
            // Nothing is mailed here: the address (the e-mail if one was sent, else the phone) is
            // only appended to passwordMails, for a caller of this class to read.
            passwordMails.add(email != null ? email : phone);
            return new Reply(200);
        } else if (servlet.equals("/userpwdmodify")) {
            User u = users.get(Integer.valueOf(p.get("uid")));
            if (u == null) {
                return new Reply(900);
            }
            if (!u.pwd.equals(p.get("curpwd"))) {
                return new Reply(901);
            }
            u.pwd = p.get("pwd");
            return tokenOnly(u);
        } else if (servlet.equals("/userinfomodify") || servlet.equals("/userinfomodify3rdlogin")) {
            User u = users.get(Integer.valueOf(p.get("uid")));
            if (u == null) {
                return new Reply(900);
            }
            if ("modifyimgurl".equals(p.get("type"))) {
                u.exten = putExt(u.exten, "ext_imgurl", p.get("imgurl"));
                return signedIn(u);
            }
            User other = find(phone, email);
            if (other != null && other != u) {
                return new Reply(701);
            }
            u.phone = phone;
            u.email = email;
            if (servlet.equals("/userinfomodify3rdlogin")) {
                if (p.get("pwd") != null) {
                    u.pwd = p.get("pwd");
                }
            } else {
                u.nickname = p.get("pid");
                u.exten = p.get("ext");
            }
            return new Reply(200);
        } else if (servlet.equals("/qqaccount")) {
            return qq(p, current);
        } else if (servlet.equals("/sinaaccount")) {
            return sina(p, current);
        }
        return new Reply(404);
    }

    private Reply qq(Map<String, String> p, User current) throws Exception {
        String type = p.get("type");
        String openId = p.get("openid");
        User bound = findExt("ext_tencent", "openid", openId);
        if ("loginbyqq".equals(type)) {
            return bound == null ? new Reply(900) : signedIn(bound);
        }
        if ("releasebindwithqq".equals(type)) {
            User u = users.get(tokens.get(p.get("token")));
            if (u == null || u != bound) {
                return new Reply(804);
            }
            u.exten = putExt(u.exten, "ext_tencent", null);
            return signedIn(u);
        }
        if (bound != null) {
            return new Reply(803);
        }
        User u;
        if ("bindqqwithoutzteaccount".equals(type)) {
            u = create(null, null, null);
            u.nickname = p.get("nickname");
        } else if ("bindqqwithztetoken".equals(type)) {
            u = users.get(tokens.get(p.get("token")));
            if (u == null) {
                return new Reply(400);
            }
        } else if ("bindqqwithnewztetoken".equals(type)) {
            if (p.get("pwd") == null || find(p.get("phone"), p.get("email")) != null) {
                return p.get("pwd") == null ? new Reply(400) : new Reply(701);
            }
            u = create(p.get("phone"), p.get("email"), p.get("pwd"));
        } else if ("bindQQWithZTEAccount".equals(type)) {
            u = find(p.get("phone"), p.get("email"));
            if (u == null || !u.pwd.equals(p.get("pwd"))) {
                return new Reply(u == null ? 900 : 901);
            }
        } else {
            return new Reply(400);
        }
        JSONObject qq = new JSONObject();
        for (String key : new String[] {"openid", "expires_in", "access_token", "nickname", "refresh_token",
                "figureurl30", "figureurl50", "figureurl100", "figureurlqq41", "figureurlqq100"}) {
            if (p.get(key) != null) {
                qq.put(key, p.get(key));
            }
        }
        u.exten = putExt(u.exten, "ext_tencent", qq.toString());
        return signedIn(u);
    }

    private Reply sina(Map<String, String> p, User current) throws Exception {
        String type = p.get("type");
        String sinaId = p.get("sinaID");
        User bound = sinaId == null ? null : findExt("ext_sina", "sina_id", sinaId);
        if ("loginbySina".equals(type)) {
            return bound == null ? new Reply(900) : signedIn(bound);
        }
        if ("checkSinaIsBound".equals(type)) {
            if (bound == null) {
                return new Reply(804);
            }
            // bound to another account than the one asking
            return new Reply(String.valueOf(bound.uid).equals(p.get("uid")) ? 200 : 803);
        }
        if ("delete".equals(type)) {
            if (current == null) {
                return new Reply(400);
            }
            current.exten = putExt(current.exten, "ext_sina", null);
            return json(current);
        }
        if (bound != null) {
            return new Reply(803);
        }
        User u;
        if ("tokenBindSina".equals(type)) {
            u = current;
            if (u == null) {
                return new Reply(400);
            }
        } else if ("addSinaDefBind".equals(type)) {
            u = create(null, null, null);
            u.nickname = p.get("nick");
        } else if ("regZTEBindSina".equals(type)) {
            if (find(p.get("phone"), p.get("email")) != null) {
                return new Reply(701);
            }
            u = create(p.get("phone"), p.get("email"), p.get("pwd"));
        } else if ("sinaBindZTE".equals(type)) {
            u = find(p.get("phone"), p.get("email"));
            if (u == null || !u.pwd.equals(p.get("pwd"))) {
                return new Reply(u == null ? 900 : 901);
            }
        } else {
            return new Reply(400);
        }
        JSONObject sina = new JSONObject();
        String[][] keys = {{"sinaID", "sina_id"}, {"nick", "sina_nick"}, {"accTkn", "sina_acctkn"},
                {"rfhTkn", "sina_rfhtkn"}, {"tknExpire", "sina_expr"}, {"imgUrl", "sina_imgurl"}};
        for (String[] key : keys) {
            if (p.get(key[0]) != null) {
                sina.put(key[1], p.get(key[0]));
            }
        }
        u.exten = putExt(u.exten, "ext_sina", sina.toString());
        return "tokenBindSina".equals(type) ? json(u) : signedIn(u);
    }

    /** Stores the uploaded picture (its bytes end with the client's closing boundary) and names its address. */
    private Reply icon(HttpExchange ex, String path, byte[] body) {
        if (!path.equals("/iconserver/upload")) {
            byte[] img = icons.get(path);
            Reply r = new Reply(img == null ? 404 : 200);
            r.body = img;
            return r;
        }
        String end = "--*****--";
        int len = body.length;
        // Searching back from the end, only the closing boundary and what follows it are cut off.
        // Everything before it is stored as the picture, and a body without the boundary is stored
        // whole.
        for (int i = body.length - end.length(); i >= 0; i--) {
            if (new String(body, i, end.length()).equals(end)) {
                len = i;
                break;
            }
        }
        byte[] img = new byte[len];
        System.arraycopy(body, 0, img, 0, len);
        String org = ex.getRequestHeaders().getFirst("orgUrl");
        // With an orgUrl header, the picture replaces the one stored under that path and no picUrl
        // is sent back. Without it, a new numbered path is made.
        String name = org != null ? "/iconserver" + org : "/iconserver/1/0/0/" + (nextIcon++);
        icons.put(name, img);
        Reply r = new Reply(200);
        if (org == null) {
            r.picUrl = "https://127.0.0.1:" + server.getAddress().getPort() + name;
        }
        return r;
    }

    private User create(String phone, String email, String pwd) {
        User u = new User(nextUid++);
        u.phone = phone;
        u.email = email;
        u.pwd = pwd;
        users.put(u.uid, u);
        return u;
    }

    private User find(String phone, String email) {
        for (User u : users.values()) {
            if ((phone != null && phone.equals(u.phone)) || (email != null && email.equals(u.email))) {
                return u;
            }
        }
        return null;
    }

    private User findExt(String ext, String key, String value) throws JSONException {
        for (User u : users.values()) {
            if (u.exten != null && value != null) {
                JSONObject e = new JSONObject(u.exten);
                if (e.has(ext) && value.equals(new JSONObject(e.getString(ext)).optString(key))) {
                    return u;
                }
            }
        }
        return null;
    }

    private static String putExt(String exten, String key, String value) throws JSONException {
        JSONObject e = exten == null ? new JSONObject() : new JSONObject(exten);
        if (value == null) {
            e.remove(key);
        } else {
            e.put(key, value);
        }
        return e.toString();
    }

    /** A token the client parses as token$$session$$uid$$created$$lifetime. */
    private String newToken(User u) {
        // The seven-day lifetime (604800 seconds) is only written into the token text and is never
        // checked here. A token stays in the tokens map until the server is gone, even after the
        // password changes or a binding is released.
        String t = "token$$" + Long.toHexString(random.nextLong()) + "$$" + u.uid + "$$"
                + System.currentTimeMillis() + "$$" + 7 * 24 * 3600;
        tokens.put(t, u.uid);
        return t;
    }

    private Reply tokenOnly(User u) {
        Reply r = new Reply(200);
        r.token = newToken(u);
        return r;
    }

    private Reply signedIn(User u) throws Exception {
        Reply r = json(u);
        r.token = newToken(u);
        return r;
    }

    private Reply json(User u) throws Exception {
        Reply r = new Reply(200);
        r.body = userJson(u).toString().getBytes("UTF-8");
        return r;
    }

    private static JSONObject userJson(User u) {
        JSONObject o = new JSONObject();
        try {
            o.put("uid", String.valueOf(u.uid));
            o.putOpt("mobile", u.phone);
            o.putOpt("email", u.email);
            o.putOpt("nickname", u.nickname);
            o.putOpt("exten", u.exten);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static String cookieToken(String cookies) {
        if (cookies == null) {
            return null;
        }
        for (String c : cookies.split(";")) {
            c = c.trim();
            if (c.startsWith("token=")) {
                return c.substring(6).replace("\"", "");
            }
        }
        return null;
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(in, bos);
        return bos.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
    }
}
