/*
 * Reads a URL one byte at a time only to measure throughput, writing the figures into a
 * DownloadProgress. It counts bytes and refreshes the current speed at most every 500 ms. It also
 * keeps the peak and recomputes the average after every byte. A static volatile flag lets another
 * thread end the loop through setRunning(false), and each download call sets it true on entry.
 * Exceptions are logged, not thrown.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

	private static final String TAG = "ReadFile";

	/**
	 * The flag is static, so every download in the process shares it. It is volatile so the read
	 * loop sees a stop set from another thread.
	 */
	private static volatile boolean running;

	public static void download(String url, DownloadProgress progress) {

		running = true;
		// With lastTime at 0, the first byte sees the whole uptime as elapsed time, over 500 ms.
		// So the first speed sample is taken at once, from a single byte, and is near zero.
		long lastTime = 0L;
		long lastDownloadedSize = 0;
		InputStream in = null;
		try {
			Log.d(TAG, "URL = " + url);
			URLConnection urlConn = new URL(url)
					.openConnection();
			urlConn.setUseCaches(false);

			urlConn.setDoInput(true);
			urlConn.setDoOutput(false);

			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(5000);

			// getContentLength gives -1 when the length is unknown, and that value is stored as
			// totalSize as is.
			int total = urlConn.getContentLength();
			in = urlConn.getInputStream();
			BufferedInputStream bin = new BufferedInputStream(in, 256 * 1024);

			progress.totalSize = total;
			long startTimeMillions = SystemClock.uptimeMillis();

			// The count starts from the existing bytesRead, so a progress object reused across
			// calls keeps counting from its prior total.
			lastDownloadedSize = progress.bytesRead;

			while (running) {
				if (bin.read() != -1){ 

				++progress.bytesRead;

				long curTimeMillions = SystemClock.uptimeMillis(); // 实时计算瞬时速度
				long timeMillions = curTimeMillions - lastTime;
				long sizeDownload = progress.bytesRead - lastDownloadedSize;

				if (timeMillions>500) {
					lastTime = SystemClock.uptimeMillis();
					lastDownloadedSize = progress.bytesRead;

					// Bytes per ms are scaled before dividing: 600000 bytes in 600 ms gives
					// 1000*1000/1024f, about 976.6.
					progress.currentSpeed = sizeDownload * 1000f / timeMillions
							/ 1024f;
					if (progress.currentSpeed > progress.peakSpeed) {
						progress.peakSpeed = progress.currentSpeed;
					}
				}

				long averageMillions = SystemClock.uptimeMillis()
						- startTimeMillions;
				// This guards the division when bytes arrive in the same millisecond as the start.
				// The average is then set to a fixed 100.
				if (averageMillions==0) {
					progress.averageSpeed=100;
				} else {
					progress.averageSpeed = progress.bytesRead * 1000f / averageMillions
							/ 1024f; // 平均速度...
				}
			 
				 
				} else {
					Log.i(TAG, "download  complete, break ");
					break;
				}
			}
			if (in != null)
				in.close();
			Log.i(TAG, "download  stop or complete ");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() + "");
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
		}
	}

	/**
	 * Sets the shared flag. Passing false ends a running loop once its current read returns.
	 */
	public static void setRunning(boolean running) {
		FileDownloader.running = running;
	}
}
