package zte.com.wilink.magicBox.netSpeedTest;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Asks the server for a file's size and name before the download is split into ranges.
 * index is 1 when the server answered with a size, 0 otherwise.
 */
class FileInfoFetcher {
	private static final String TAG = "FileInfoFetcher";

	static DownloadInfo fetch(String url) {
		DownloadInfo info = new DownloadInfo();
		info.name = "";
		info.headers = new HashMap();
		HttpURLConnection conn = null;
		try {
			info.url = new URL(url);
			String path = info.url.getPath();
			info.name = path.substring(path.lastIndexOf('/') + 1);
			conn = (HttpURLConnection) info.url.openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				info.count = conn.getContentLength();
				info.headers.putAll(conn.getHeaderFields());
				info.index = info.count > 0 ? 1 : 0;
			}
		} catch (Exception e) {
			Log.e(TAG, e + "");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return info;
	}
}
