/*
 * Stores key/value pairs in a Properties file named feedback.cfg inside a fixed folder at the root
 * of external storage. saveFeedbackParams writes client details and error logs there, and
 * collectErrorLogs reads "errorlog" back and then clears it. Every operation first checks that
 * external storage is mounted and does nothing when it is not, so get returns null. put first lets
 * remove rewrite the file without the key and then appends a new block, so a key is not
 * duplicated. get reloads the whole file on each call.
 */
package com.talletia.feedback.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 反馈参数配置文件操作类
 *
 */
public class FeedbackConfigFile {
	private final static String FILENAME = "feedback.cfg";
	// 存放配置信息文件夹名称
	private String directoryName = "com.talletia.feedback.file";

	public FeedbackConfigFile() {
	}

	// SDCard上存放配置文件的目录,SDCard未挂载时为null
	private File getStorageDir() {
		// Builds the path but does not create the folder; put creates it on demand, and the other
		// methods treat a missing folder as empty.
		File file = null;
		if (isExternalStorageMounted()) {
			File sdPath = Environment.getExternalStorageDirectory();
			String pathname = sdPath.getPath()+ "/" + directoryName;
			file = new File(pathname);
		}
		return file;
	}

	private boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Deletes each file before the folder itself, because File.delete does not remove a non-empty
	 * directory; afterwards every key is gone.
	 */
	public void clearAll() {
		File file = getStorageDir();
		if (file != null) {
			if (file.exists() && file.isDirectory()) {
				File[] fs = file.listFiles();
				for (File f : fs) {
					f.delete();
				}
				file.delete();
			}
		}
	}
	
	/**
	 * Rewrites the file only when the key was present. A missing file is logged and ignored.
	 */
	public void remove(String key) {
		File dir = getStorageDir();
		if (dir != null) {
			if (dir.exists()) {
				
				File file = new File(dir, FILENAME);
				
				try {
					FileInputStream in = new FileInputStream(file);
					Properties p = new Properties();
					p.load(in);
					in.close();
					if (p.remove(key) != null) {
						FileOutputStream out = new FileOutputStream(file);
						p.store(out, "");
						out.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void put(String key, Object value) {
		File dir = getStorageDir();
		if (dir != null) {
			if (!dir.exists()) {
				// 如果SDCard上不存在私有文件夹则创建新的文件夹
				dir.mkdir();
			}
			File file = new File(dir, FILENAME);
			try {
				// Without this step, each put would leave an older copy of the key in the file.
				remove(key);
				// Append mode keeps the other keys; store writes its empty comment line and a date
				// line before this pair.
				FileOutputStream out = new FileOutputStream(file,true);
				Properties p = new Properties();
				p.put(key, value);
				p.store(out, "");
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Object get(String key) {
		File dir = getStorageDir();
		Object ret = null;
		if (dir != null) {
			if (dir.exists()) {
				File file = new File(dir, FILENAME);
				try {
					FileInputStream in = new FileInputStream(file);
					Properties p = new Properties();
					p.load(in);
					in.close();
					ret = p.get(key);
					if (ret != null) {
						// Values come back as String even when put was given another type, because
						// Properties.load reads text.
						ret = ret.toString();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

}
