/*
 * Buffers log lines in memory and writes them to one of two rotating text files on /sdcard, while
 * also sending each message to Android logcat. The d, e, i, v and w methods prefix the tag, log
 * the full message to logcat, cut it to 256 characters and hand it to Log. Log appends a
 * timestamped line to the shared buffer on a new thread, and flushes to disk once 500 lines are
 * held. Flushing goes through commit and commitLog, which pick the current file and switch to the
 * other one when it grows too large.
 */
package com.baidu.xcloud.cloudstorage.base;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * log类
 * 
 */
public class PCSLog {
	private static final String TAG = "PCSSDKLog";
	private static final int mMaxArrayCount = 500;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; once the current file reaches this size, the next flush
	 * moves to the other file.
	 */
	private static final int mMaxLogLength = 5 * 1024 * 1024;
	private static final int MESSAGE_LENGTH_MAX = 256;
	/**
	 * Lock object for mLogArray and for file writes; both the appending threads and commit
	 * synchronize on it.
	 */
	private static Integer mSyn = Integer.valueOf(0);
	/**
	 * Either 1 or 2, naming which of the two files receives the next flush.
	 */
	private static int mCurFileIndex = 1;
	private static boolean m_bInit = false;
	private static ArrayList<String> mLogArray = new ArrayList<String>();
	private static Calendar mCalendar = Calendar.getInstance();
	private static boolean m_bOpenLog = true;

	/**
	 * Runs its body once per process and resumes in the file with the later modification time. A
	 * tie, including neither file existing (both times 0), selects file 2; a SecurityException
	 * leaves that file's time at 0.
	 */
	private static void InitIndex() {
		if (!m_bInit) {
			File osdFile = new File("/sdcard/PCSSDKLog1.txt");
			File nandFile = new File("/sdcard/PCSSDKLog2.txt");
			long time1 = 0;
			long time2 = 0;
			try {
				if (osdFile.exists()) {
					time1 = osdFile.lastModified();
				}
			} catch (SecurityException e) {
			}
			try {
				if (nandFile.exists()) {
					time2 = nandFile.lastModified();
				}
			} catch (SecurityException e) {
			}
			if (time2 >= time1) {
				mCurFileIndex = 2;
			}
			m_bInit = true;
		}
	}

	/**
	 * Each call starts its own thread, so the caller never blocks on the lock or on disk I/O, and
	 * lines may enter the buffer in a different order than the calls were made.
	 */
	private static void Log(final String strLog) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (mSyn) {
					mLogArray.add(getNowTimeString() + "\t" + strLog + "\r\n");
					if (mLogArray.size() >= mMaxArrayCount) {
						commit();
						mLogArray.clear();
					}
				}
			}
		}).start();
	}

	/**
	 * Public flush; while logging is switched off it does nothing and leaves the buffer as it is.
	 */
	public static void commit() {
		if (m_bOpenLog) {
			synchronized (mSyn) {
				commitLog();
				mLogArray.clear();
			}
		}
	}

	private static void commitLog() {
		InitIndex();
		try {
			String sdString = Environment.getExternalStorageState();
			if (sdString != null) {
				File osdFile = null;
				// Example: index 1 with PCSSDKLog1.txt at 5,242,880 bytes deletes PCSSDKLog2.txt,
				// writes there from empty, and sets the index to 2.
				if (mCurFileIndex == 1) {
					osdFile = new File("/sdcard/PCSSDKLog1.txt");
					if (osdFile.length() >= mMaxLogLength) {
						osdFile = new File("/sdcard/PCSSDKLog2.txt");
						if (!osdFile.delete()) {
							e(TAG, "dalete file failed");
						}
						mCurFileIndex = 2;
					}
				} else {
					osdFile = new File("/sdcard/PCSSDKLog2.txt");
					if (osdFile.length() >= mMaxLogLength) {
						osdFile = new File("/sdcard/PCSSDKLog1.txt");
						if (!osdFile.delete()) {
							e(TAG, "dalete file failed");
						}
						mCurFileIndex = 1;
					}
				}

				if (!osdFile.exists()) {
					osdFile.createNewFile();
				}
				// Opened in append mode, so each flush adds to the end of the chosen file.
				FileOutputStream stream = new FileOutputStream(osdFile, true);
				try {
					for (String log : mLogArray) {
						stream.write(log.getBytes());
					}
				} finally {
					stream.close();
				}
			}
		} catch (Exception e) {
			// Any I/O error is only printed; commit still clears the buffer afterwards, so those
			// lines are dropped.
			e.printStackTrace();
		}
	}

	public static void d(String tag, String msg) {
		if (m_bOpenLog && msg != null) {
			String fullTag = TAG + tag;
			Log.d(fullTag, msg);
			// Truncation happens after the logcat call, so logcat gets the whole message and only
			// the buffered file line is cut to 256 characters.
			if(msg.length() > MESSAGE_LENGTH_MAX){
				msg = msg.substring(0, MESSAGE_LENGTH_MAX);
			}
			Log(fullTag + "\t" + msg);
		}

	}

	public static void e(String tag, String msg) {
		if (m_bOpenLog && msg != null) {
			String fullTag = TAG + tag;
			Log.e(fullTag, msg);
			if(msg.length() > MESSAGE_LENGTH_MAX){
				msg = msg.substring(0, MESSAGE_LENGTH_MAX);
			}
			Log(fullTag + "\t" + msg);
		}
	}

	/**
	 * Synchronized because every thread shares mCalendar. Month and day are zero-padded but the
	 * other fields are not, e.g. "03-05 9:7:3 45 ".
	 */
	private static synchronized String getNowTimeString() {
		mCalendar.setTime(new Date(System.currentTimeMillis()));
		StringBuffer buffer = new StringBuffer(20);

		buffer.append(
				(mCalendar.get(Calendar.MONTH) + 1) < 10 ? "0"
						+ (mCalendar.get(Calendar.MONTH) + 1)
						: (mCalendar.get(Calendar.MONTH) + 1)).append("-");
		buffer.append(
				(mCalendar.get(Calendar.DAY_OF_MONTH)) < 10 ? "0"
						+ (mCalendar.get(Calendar.DAY_OF_MONTH))
						: (mCalendar.get(Calendar.DAY_OF_MONTH))).append(" ");
		buffer.append((mCalendar.get(Calendar.HOUR_OF_DAY) + ":"))
				.append((mCalendar.get(Calendar.MINUTE) + ":"));
		buffer.append((mCalendar.get(Calendar.SECOND) + " "));
		buffer.append((mCalendar.get(Calendar.MILLISECOND) + " "));

		return buffer.toString();
	}

	public static void i(String tag, String msg) {
		if (m_bOpenLog && msg != null) {
			String fullTag = TAG + tag;
			Log.i(fullTag, msg);
			if(msg.length() > MESSAGE_LENGTH_MAX){
				msg = msg.substring(0, MESSAGE_LENGTH_MAX);
			}
			Log(fullTag + "\t" + msg);
		}
	}

	public static final boolean isOpen() {
		return m_bOpenLog;
	}

	/**
	 * Turning logging off stops new lines from being buffered and makes commit skip, so lines
	 * already held stay buffered.
	 */
	public static final void setOpenLog(boolean m_bOpenLog) {
		PCSLog.m_bOpenLog = m_bOpenLog;
	}

	public static void v(String tag, String msg) {
		if (m_bOpenLog && msg != null) {
			String fullTag = TAG + tag;
			Log.v(fullTag, msg);
			if(msg.length() > MESSAGE_LENGTH_MAX){
				msg = msg.substring(0, MESSAGE_LENGTH_MAX);
			}
			Log(fullTag + "\t" + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (m_bOpenLog && msg != null) {
			String fullTag = TAG + tag;
			Log.w(fullTag, msg);
			if(msg.length() > MESSAGE_LENGTH_MAX){
				msg = msg.substring(0, MESSAGE_LENGTH_MAX);
			}
			Log(fullTag + "\t" + msg);
		}
	}
}
