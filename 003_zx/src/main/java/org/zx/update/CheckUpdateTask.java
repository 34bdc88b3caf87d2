/*
 * Checks for a newer version of the app off the main thread: doInBackground posts the package name
 * and versionName to the update URL and turns the HTTP answer into an ExternalLinks, and
 * onPostExecute hands that to the listener on the main thread. A 204 means no update and gives
 * null, a 200 with a JSON body gives a success with title, description and url, and any other
 * status or failure gives an unsuccessful result.
 */
package org.zx.update;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.zx.config.AuthConfig;

/**
 * Asks the update server (AuthConfig.getUpdateUrl) whether a newer version of this app exists.
 * The listener gets null when there is none, the newer version's links when there is one, and
 * links that are not a success when the server could not be asked.
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, ExternalLinks> {
	private final Context context;
	private final UpdateListener listener;

	public CheckUpdateTask(Context context, UpdateListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected ExternalLinks doInBackground(Void... params) {
		HttpURLConnection con = null;
		try {
			// versionName may be null; String.valueOf below turns it into the text null so the
			// encode does not fail.
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			con = (HttpURLConnection) new URL(AuthConfig.getInstance().getUpdateUrl()).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			OutputStream os = con.getOutputStream();
			// The body is form-encoded with each value URL-encoded as UTF-8, for example
			// package=a.b&version=1.0.
			os.write(("package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
					+ "&version=" + URLEncoder.encode(String.valueOf(version), "UTF-8")).getBytes("UTF-8"));
			os.close();
			int status = con.getResponseCode();
			if (status == HttpURLConnection.HTTP_NO_CONTENT) {
				return null;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				return new ExternalLinks(false, null, null, null);
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			JSONObject json = new JSONObject(new String(bos.toByteArray(), "UTF-8"));
			// Missing title and description become empty strings through optString, but a missing
			// url makes getString throw, which the catch turns into an unsuccessful result.
			return new ExternalLinks(true, json.optString("title"), json.optString("description"), json.getString("url"));
		} catch (Exception e) {
			return new ExternalLinks(false, null, null, null);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(ExternalLinks result) {
		listener.onUpdateResult(result);
	}
}
