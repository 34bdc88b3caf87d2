/*
 * Thread that fetches one part of the session's download. It takes the start and length from
 * getRanges()[part] and requests them with an HTTP Range header. It reads until the length is used
 * up, the stream ends or stopDownload is called. Read bytes are added to the session's shared
 * count under the session's lock. They are also written into the file at the range's offset when a
 * file path is set. finished ends true only when the whole range arrived; a shortfall or an error
 * sets stopped instead.
 */
package zte.com.wilink.magicBox.netSpeedTest;

import android.util.Log;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one byte range of the session's file, counting what it reads into the session and
 * writing it at its offset when the session has a file.
 */
class DownloadWorker extends Thread {
	private static final String TAG = "DownloadWorker";
	private final DownloadSession session;
	private final int part;
	private volatile boolean stopped;
	private volatile boolean finished;

	DownloadWorker(DownloadSession session, int part) {
		this.session = session;
		this.part = part;
	}

	@Override
	public void run() {
		long[] range = session.getRanges()[part];
		HttpURLConnection conn = null;
		RandomAccessFile file = null;
		try {
			conn = (HttpURLConnection) new URL(session.getUrl()).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// The end of a Range is inclusive: start 1000 with length 500 asks for
			// bytes=1000-1499.
			conn.setRequestProperty("Range", "bytes=" + range[0] + "-" + (range[0] + range[1] - 1));
			InputStream in = conn.getInputStream();
			if (session.getFilePath() != null) {
				file = new RandomAccessFile(session.getFilePath(), "rw");
				file.seek(range[0]);
			}
			byte[] buffer = new byte[8192];
			long left = range[1];
			int n;
			// Each read is capped at what is left of the range, so more data from the server is
			// neither counted nor written.
			while (!stopped && left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
				if (file != null) {
					file.write(buffer, 0, n);
				}
				synchronized (session) { // the workers of one session add up together
					session.addBytes(n);
				}
				left -= n;
			}
			// A stream that ends early leaves left above zero; the part is then reported as
			// stopped, not finished.
			finished = left == 0;
			if (!finished) {
				stopped = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e + "");
			stopped = true;
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (Exception e) {
				Log.e(TAG, e + "");
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	void stopDownload() {
		// Only sets the flag, which the loop checks before its next read, so a read already in
		// progress still completes first.
		stopped = true;
	}

	boolean isStopped() {
		return stopped;
	}

	boolean isFinished() {
		return finished;
	}
}
