/*
 * Feedback entry point that an app creates with its Activity. It builds an encrypted clientinfo
 * string, opens the feedback web page or companion app, and asks the server how many new replies
 * there are. feedback2 and getNewMessageCount2 both bind the account service first so the user's
 * identity can go into clientinfo. feedback2 defers itself by 500 ms while the bind is pending,
 * whereas getNewMessageCount2 sleeps up to three seconds on its own thread. Both unbind when their
 * work is done, and release unbinds and cancels any pending retry. The Activity is held weakly, so
 * every call assumes it is still alive.
 */
package com.talletia.feedback.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zx.AuthComp.IMyService;

import com.talletia.crashreport.Config;
import com.talletia.feedback.cache.DatabaseStore;

public class FeedbackClient {
	private final static String SDK_VERSION = "2.1.1";
	private final static String VERSION_KEY = "sdkVer";
	/**
	 * Password passed to DesUtil.encrypt for clientinfo; DESKeySpec needs it to have at least 8
	 * bytes and uses only the first 8.
	 */
	private final static String ENCRYPT_KEY = "DES_KEY_PLACEHOLDER";
	private final String defaultUrl = "http://fb.example/feedback/";

	/**
	 * Held weakly so the client does not keep the Activity alive; each use casts get() to Activity
	 * or Context.
	 */
	private WeakReference /* <Activity> */activityRef = null;

	IMyService accountService = null;
	private ServiceConnection connection = null;
	/**
	 * Set by AccountServiceConnection after user info has been synced, and read by the waits in
	 * feedback2 and getNewMessageCount2.
	 */
	boolean accountConnected = false;
	/**
	 * Holds the result of bindService. True means a connection is pending or live, so the wait
	 * logic applies; false, after a refused bind or an unbind, lets requests go ahead without the
	 * account.
	 */
	private boolean bindRequested = false;

	private String feedbackUrl = null;

	/**
	 * Counts one-second sleeps in getNewMessageCount2, capped by MAX_WAIT_ATTEMPTS and reset after
	 * each wait.
	 */
	private int waitCount = 0;
	private final static int MAX_WAIT_ATTEMPTS = 3;

	private Handler handler = null;
	private Runnable retryRunnable = null;

	private String extraData = null;
	
	/**
	 * Never reassigned in this class, so feedback2 always opens the web page and skips the
	 * companion-app branches.
	 */
	private boolean preferBrowser = true;

	public FeedbackClient(Activity activity) {
		this(activity, null);
	}

	/**
	 * FeedbackClient客户端构造方法
	 * 
	 * this method call like this:
	 * <code>FeedbackClient client = new FeedbackClient(this);</code>
	 * 
	 * @param activity
	 *            当前Activity
	 * @param url
	 *            反馈服务器Url
	 */
	public FeedbackClient(Activity activity, String url) {
		// A null url falls back to defaultUrl. The url is used as a plain prefix, so it needs its
		// trailing '/' for the 'do?action=' request in getNewMessageCount2.
		activityRef = new WeakReference/* <Activity> */(activity);
		if (url == null) {
			this.feedbackUrl = this.defaultUrl;
		} else {
			this.feedbackUrl = url;
		}
	}

	/**
	 * 读取服务端返回的内容
	 * 
	 * @param urlCon
	 *            已连接的请求
	 */

	private String readResponse(HttpURLConnection urlCon) {
		InputStream in = null;// 保存返回的数据
		String entity = null;
		StringBuffer sbf = null;
		InputStreamReader iReader = null;
		BufferedReader bReader = null;
		try {
			in = urlCon.getInputStream(); // 获取输入流

			iReader = new InputStreamReader(in, "UTF-8");

			bReader = new BufferedReader(iReader);

			sbf = new StringBuffer(512);
			String temp = null;

			// Lines are joined without their line breaks, so a body of "3\n" comes back as "3".
			while ((temp = bReader.readLine()) != null) {

				sbf.append(temp);
			}
			in.close();
			iReader.close();
			bReader.close();

		} catch (Exception e) {
			FeedbackLog.logInfo("getInput() exception:" + e);
			try {
				in.close();
				iReader.close();
				bReader.close();

			} catch (Exception closee) {
			}
		}
		// Returns null rather than an empty string when nothing was read. A failure after partial
		// reading still returns the text read so far.
		if (sbf != null && sbf.length() > 0) {
			entity = sbf.toString();
		}
		return entity;
	}

	/**
	 * Null in gives null out; otherwise each element goes in as a JSON string, so two entries a
	 * and b give ["a","b"].
	 */
	private String toJsonArray(ArrayList als) {
		if (als != null) {
			JSONArray jArray = new JSONArray();
			for (CharSequence aLs : (ArrayList<CharSequence>) als) {
				jArray.put(aLs);
			}
			return jArray.toString();
		}
		return null;
	}

	/**
	 * Targets one browser package explicitly. startActivity throws ActivityNotFoundException when
	 * that package is absent, and openWebPage catches this to fall back.
	 */
	private void openInUmeBrowser(Uri uri) {
		Intent it = new Intent();
		it.setPackage("com.ume.browser");
		it.setAction(Intent.ACTION_VIEW);
		it.setData(uri);
		((Activity) activityRef.get()).startActivity(it);
	}
	
	/**
	 * When extraData parses as a JSON object, each of its top-level keys is copied into obj.
	 * Because this runs after sdkVer is set, a clashing key overrides it. Parse errors are
	 * ignored, and the raw string is always stored under "extraData"; a null value removes that
	 * key instead.
	 */
	private void addExtraData(JSONObject obj){
		try{
			JSONObject o = new JSONObject(extraData);
			Iterator<String> it = o.keys();
			while(it.hasNext()){
				String key = it.next();
				obj.put(key, o.get(key));
			}
		}
	    catch(Exception e){
	    }
	    finally{
	    	// 无论是否为JSON字符串,都将原始数据放进去
	    	try {
				obj.put("extraData", extraData);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}

	/**
	 * Malformed JSON is logged and yields the entries parsed so far, possibly none; the result is
	 * never null.
	 */
	private ArrayList parseErrorList(String error) {
		ArrayList errorList = new ArrayList();
		try {
			JSONArray array = new JSONArray(error);
			for (int i = 0; i < array.length(); i++) {
				errorList.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorList;
	}

	/**
	 * Lets the system choose any app for the VIEW intent, and throws when none can handle the URI.
	 */
	private void openInAnyBrowser(Uri uri) {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		it.setData(uri);
		((Activity) activityRef.get()).startActivity(it);
	}

	private void createConnection() {
		this.connection = new AccountServiceConnection(this);
	}

	/**
	 * Makes a new connection object for every bind; bindRequested records whether bindService
	 * accepted it.
	 */
	private void bindAccountService() {
		createConnection();
		this.bindRequested = ((Activity) activityRef.get()).bindService(
				new Intent("org.zx.AuthComp.IMyService").setPackage("org.zx.AuthComp"), this.connection,
				Context.BIND_AUTO_CREATE);
		FeedbackLog.logInfo("bindAccountService success? " + bindRequested);
	}

	/**
	 * Resets all four account fields even when unbindService throws, so the next feedback2 or
	 * count request binds afresh.
	 */
	private void unbindAccountService() {
		if (this.connection != null) {
			FeedbackLog.logInfo("unBindAccountService");
			try {
				((Activity) activityRef.get()).unbindService(connection);
			} catch (Exception e) {
				FeedbackLog.logInfo("unBindAccountService exception:" + e);
			}
			this.accountService = null;
			this.connection = null;
			this.accountConnected = false;
			this.bindRequested = false;
		}
	}

	/**
	 * 如果用户不能够反馈的话,只有就这将参数保存在本地,在安装好反馈框架后再启动反馈任务
	 */
	private void saveFeedbackParams() {
		// Reading the error logs consumes them: database rows are deleted, or the config file is
		// cleared. They are written back here under "errorlog" with the client details so they
		// survive until after the install.
		ArrayList<CharSequence> errorList = collectErrorLogs();
		FeedbackConfigFile configFile = new FeedbackConfigFile();
		// 将clientInfo保存起来
		configFile.put("clientinfo", getClientInfo());
		// 将appName保存起来
		configFile.put("appname", getAppName());
		// 将appid保存起来
		configFile.put("appid", getAppUid());
		configFile.put("afterinstall", "yes");
		if (errorList != null) {
			configFile.put("errorlog", toJsonArray(errorList));
		}
	}

	/**
	 * Reads the "appuid" entry of the manifest meta-data. A missing meta-data bundle or key yields
	 * null, and the exception is logged.
	 */
	private String getAppUid() {
		String appuid = null;
		Context context = (Context) activityRef.get();
		ApplicationInfo info;
		try {
			info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			appuid = info.metaData.getString("appuid");
		} catch (Exception e) {
			FeedbackLog.logInfo("read appuid failed! exception:" + e);
		}
		return appuid;
	}

	/**
	 * Drains the error logs. Each stored id in DatabaseStore is read and then deleted. Only when
	 * there are none does it fall back to the "errorlog" entry of the config file, which is then
	 * wiped with clearAll. Returns null when neither source has anything, so callers check for
	 * null.
	 */
	private ArrayList collectErrorLogs() {
		ArrayList errorList = null;
		Config.context = (Context) activityRef.get();
		DatabaseStore enumDatabaseStore = new DatabaseStore();
		ArrayList idlist = enumDatabaseStore.listIds();
		if (idlist.size() == 0) {
			FeedbackConfigFile configFile = new FeedbackConfigFile();
			Object obj = configFile.get("errorlog");
			if (obj != null) {
				errorList = parseErrorList((String) obj);
				configFile.clearAll();
			}
		} else {
			errorList = new ArrayList();
			for (Integer i : (ArrayList<Integer>) idlist) {
				errorList.add(enumDatabaseStore.getContent(i));
				enumDatabaseStore.delete(i);
			}
		}
		return errorList;
	}

	/**
	 * Returns the label the package manager reports for this app's own package.
	 */
	private String getAppName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = ((Activity) activityRef.get())
					.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					((Activity) activityRef.get()).getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = packageManager
				.getApplicationLabel(applicationInfo).toString();
		return applicationName;
	}

	/**
	 * 判断本地存不存在反馈框架的安装文件
	 * 
	 * @return true 本地有安装文件
	 */
	private boolean hasBundledApk() {
		// Opening the asset succeeds only when it is packaged; a missing asset throws IOException
		// and leaves exist false. The stream is closed in finally either way.
		boolean exist = false;
		InputStream is = null;
		try {
			is = ((Activity) activityRef.get()).getAssets().open(
					"FeedbackClient.apk");
			exist = (is != null);
			return exist;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return exist;
	}

	/**
	 * Uses Chinese text when the default locale's language is "zh", and English otherwise.
	 */
	private void showFailureToast() {
		String text = "Sorry,feedback failed,please installed or enabled browser app and try again!";
		if ("zh".equals(Locale.getDefault().getLanguage())) {
			text = "对不起，意见反馈失败，请安装或启用浏览器后重试。";
		}
		Toast.makeText((Context) activityRef.get(), text, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Called by AccountServiceConnection once connected. It prefers "mobile", falls back to
	 * "email", and takes "uid": {"email":"x","uid":"7"} sets account x and id 7. A null reply sets
	 * the account to "" and leaves the user id unchanged. A JSON error changes neither.
	 */
	final void syncUserInfo() {
		try {
			String userJson = this.accountService.getUser();
			if (userJson == null) {
				ClientInfo.setUserAccount("");
			} else {
				try {
					JSONObject user = new JSONObject(userJson);
					String usernum = null;

					if (user.has("mobile")) {
						usernum = user.getString("mobile");
					}
					if (usernum == null) {
						if (user.has("email")) {
							usernum = user.getString("email");
						}
					}
					String uid = null;
					if (user.has("uid")) {
						uid = user.getString("uid");
					}

					ClientInfo.setUserAccount(usernum);
					ClientInfo.setUserId(uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the pending retry and drops the handler so a later scheduleRetry starts clean; does
	 * nothing when no retry is scheduled.
	 */
	final void cancelRetry() {
		if (handler != null) {
			handler.removeCallbacks(retryRunnable);
			handler = null;
			retryRunnable = null;
		}
	}

	/**
	 * Cancels any earlier retry first so at most one is pending, then posts ConnectRetryTask 500
	 * ms later. new Handler() attaches to the calling thread's Looper, so this must run on a
	 * thread that has one, such as the main thread.
	 */
	private void scheduleRetry() {
		cancelRetry();
		handler = new android.os.Handler();
		retryRunnable = new ConnectRetryTask(this);
		handler.postDelayed(retryRunnable, 500);
	}

	/**
	 * Call when the Activity goes away: it unbinds the account service and drops any pending
	 * retry.
	 */
	public void release() {
		unbindAccountService();
		cancelRetry();
	}

	/**
	 * 设置一些扩展信息,方法feedback()提交意见反馈时,这些扩展信息也会向服务器提交
	 * 
	 * @param data
	 */
	public void setExtraData(String data) {
		// Read on every getClientInfo call, so a change affects the URLs built after it.
		this.extraData = data;
	}

	/**
	 * 获取意见反馈列表页面的完整请求Url, this method call like this:
	 * <code>String url = client.getFullUrl();</code>
	 */
	public String getFullUrl() {
		// Same URL that openWebPage builds. If getClientInfo returns null, the query ends in the
		// literal text "null".
		String fullUrl = feedbackUrl + "?clientinfo=" + getClientInfo();
		FeedbackLog.logInfo("fullUrl:" + fullUrl);
		return fullUrl;
	}

	/**
	 * 跳转到意见反馈列表页面, this method call like this:
	 * <code>client.feedback2();</code>
	 */
	public void feedback2() {
		// 跳转之前先绑定一下服务
		if (!bindRequested) {
			// Binds only once. If the bind was refused, bindRequested stays false and the page
			// opens without user info instead of waiting.
			bindAccountService();
		}
		// 跳转前先判断是否已经连接好账号服务
		if (this.bindRequested && !this.accountConnected) {
			FeedbackLog
					.logInfo("feedback() account service isn't connected! 2");
			// The deferred call comes back through ConnectRetryTask, which calls feedback2 again.
			scheduleRetry();// 延时500毫秒再次调用
		} else {
			// With preferBrowser set, the web page opens. Otherwise the companion app is started
			// if its data directory exists, else it is installed from the bundled APK, else the
			// web page is used.
			if(this.preferBrowser){
				openWebPage();
			}
			else if (InstallHelper.isAppDataPresent("com.talletia.feedback")) {
				// 如果已经安装了，直接启动反馈意见客户端
				startFeedbackActivity();
			} else {
				if (hasBundledApk()) {
					// 如果本地存在反馈安装文件
					// 准备升级数据
					saveFeedbackParams();
					// The bundled APK is copied into the app's files directory before the install
					// dialog offers it; copyAssetToFile skips the copy if that file already
					// exists.
					File dataDir = ((Activity) activityRef.get()).getFilesDir();
					String apkFile = dataDir.getAbsolutePath()
							+ "/FeedbackClient.apk";
					InstallHelper.copyAssetToFile((Context) activityRef.get(),
							"FeedbackClient.apk", apkFile);
					InstallHelper.showInstallDialog(
							(Context) activityRef.get(), apkFile, this);
				} else {
					// 没有安装文件，直接打开一个浏览器，请求服务器一个数据
					openWebPage();
				}
			}
			// The binding only serves to fill clientinfo, so it is dropped once the page, app or
			// dialog has been launched. A deferred call does not reach this line.
			unbindAccountService();
		}
	}

	/**
	 * Launches the companion app's main tab with clientinfo, app name, app uid and any collected
	 * error logs as extras. Collecting the logs deletes them from local storage.
	 * PackageAddedReceiver also calls this once the app is installed.
	 */
	protected void startFeedbackActivity() {
		ComponentName componentName = new ComponentName("com.talletia.feedback",
				"com.talletia.feedback.MainTabActivity");
		Intent it = new Intent();
		// 将clientInfo传给反馈页面
		it.putExtra("clientinfo", getClientInfo());
		// 将AppName传给反馈页面
		it.putExtra("appname", getAppName());
		// 将appid传给反馈页面
		it.putExtra("appid", getAppUid());
		it.setComponent(componentName);

		ArrayList<CharSequence> errorList = collectErrorLogs();
		if (errorList != null) {
			it.putCharSequenceArrayListExtra("errorlog", errorList);
		}
		((Activity) activityRef.get()).startActivity(it);
	}

	/**
	 * Tries the dedicated browser first, then any browser. The failure toast appears only when
	 * both fail to start.
	 */
	protected void openWebPage() {
		String fullUrl = feedbackUrl + "?clientinfo=" + getClientInfo();
		FeedbackLog.logInfo("fullUrl:" + fullUrl);
		Uri uri = Uri.parse(fullUrl);
		try {
			openInUmeBrowser(uri);
		} catch (Exception e) {
			FeedbackLog.logException(
					"start ume browser to view the web page failed.", e);
			try {
				openInAnyBrowser(uri);
			} catch (Exception ex) {
				FeedbackLog.logException(
						"start any browser to view the web page failed.", ex);
				showFailureToast();
			}
		}
	}

	/**
	 * 返回加密后的clientInfo, this method call like this:
	 * <code>String clientinfo = client.getClientInfo();</code>
	 */
	public String getClientInfo() {
		// Builds the ClientInfo JSON, adds sdkVer and the extra data, then DES-encrypts it to
		// Base64 text. Any failure is logged and returns null.
		String clientinfo = null;
		try {
			String str = new ClientInfo((Context) activityRef.get()).toJsonString();
			JSONObject obj = new JSONObject(str);
			obj.put(VERSION_KEY, SDK_VERSION);
			addExtraData(obj);
			str = obj.toString();
			FeedbackLog.logInfo("before encrypt str = " + str);
			clientinfo = DesUtil.encrypt(str, ENCRYPT_KEY);
		} catch (Exception e) {
			FeedbackLog.logInfo("clientinfo==null exception:" + e);
		}
		return clientinfo;
	}

	/**
	 * 请求服务端，从服务端获取新回复的消息数
	 * 
	 * @return 新消息数，-1表示没有成功访问服务器
	 */

	public int getNewMessageCount2() {
		// -1 is returned when the server cannot be reached, the status is not 200, or the body
		// does not parse.
		int messageCount = -1; // 返回-1，表示没有成功访问服务器
		// 请求之前先绑定一下服务
		if (!bindRequested) {
			bindAccountService();
		}
		// 请求发起之前先等待账号服务连接好
		while (this.bindRequested && !this.accountConnected
				&& this.waitCount < MAX_WAIT_ATTEMPTS) {
			// Sleeps on the calling thread for up to MAX_WAIT_ATTEMPTS × 1000 ms = 3 s. Call this
			// off the main thread: connection callbacks are delivered on the main thread, so
			// sleeping there keeps accountConnected false, and the request below does network I/O.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			this.waitCount += 1;
		}
		// Reset so the next call gets all three tries. After a timeout the request goes ahead
		// without user info.
		this.waitCount = 0;

		String actualUrl = feedbackUrl
				+ "do?action=getMyNewReplyCount&clientinfo=" + getClientInfo();
		FeedbackLog.logInfo("getNewMessageCount() actualUrl:" + actualUrl);
		URL url = null;
		HttpURLConnection urlCon = null;
		int repCode = 0;
		try {
			url = new URL(actualUrl);
			urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setDoOutput(true);// 设置可输出,必须

			urlCon.setDoInput(true);// 设置可以输入
			urlCon.setUseCaches(false);

			urlCon.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			urlCon.setRequestMethod("GET");
			urlCon.connect(); // didn't need to call it the urlCon.connect() in
								// HttpURLConnection
			repCode = urlCon.getResponseCode();
			FeedbackLog.logInfo("getNewMessageCount() repCode" + repCode);
			// Only a 200 response is parsed. The body must be a bare integer such as "2";
			// otherwise, or on a null body, Integer.valueOf throws and -1 is returned.
			if (repCode == 200) {
				String entity = readResponse(urlCon);
				FeedbackLog.logInfo("getNewMessageCount() Entity:" + entity);
				messageCount = Integer.valueOf(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			FeedbackLog.logInfo("getNewMessageCount() exception:" + e);
		} finally {
			if (urlCon != null) {
				urlCon.disconnect();
			}
		}
		// Unbinds after every request, so each call binds and waits again.
		unbindAccountService();
		return messageCount;
	}

	/**
	 * get sdk version,it must equal the SDK_VERSION
	 */
	public String getSdkVersion() {
		return SDK_VERSION;
	}
}
