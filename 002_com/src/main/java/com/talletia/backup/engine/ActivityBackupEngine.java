/*
 * Drives a restore run. start loads version info from the output path, builds one restore composer
 * per BackupItem through ComposerFactory, calls the subclass hook doBackup, posts the summed item
 * total, then runs each composer in list order. Composers share the engine's reporter and path.
 * cancel marks the engine and every composer, so the loop stops before the next composer.
 */
package com.talletia.backup.engine;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.common.CommDefine;
import com.talletia.backup.common.Logger;
import com.talletia.backup.composer.Composer;
import com.talletia.backup.composer.ComposerFactory;
import com.talletia.backup.reporter.IProgressReporter;
import com.talletia.backup.utils.VersionInfo3G;
import com.talletia.backup.view_blueBG.ProcessingActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 所有恢复Engine的父类
 * 
 * 
 */
public abstract class ActivityBackupEngine {

	protected static final String TAG = "BackupEngine";
	protected Context context;
	protected String outPath;
	protected String secondPath;
	protected IProgressReporter reporter;
	protected List composers;
	protected boolean canceled;

	public ActivityBackupEngine(Context context, IProgressReporter reporter,
			String path) {
		super();
		this.context = context;
		this.reporter = reporter;
		this.outPath = path;
		this.composers = new ArrayList();
	}

	public ActivityBackupEngine(Context context, IProgressReporter reporter,
			String path, String secondPath) {
		super();
		this.context = context;
		this.reporter = reporter;
		this.outPath = path;
		this.secondPath = secondPath;
		this.composers = new ArrayList();
	}

	protected abstract void doBackup();

	/**
	 * Null composers are skipped, and each added composer gets the shared reporter before it can
	 * report progress.
	 */
	private void addComposer(Composer composer) {
		if (composer != null) {
			composer.setReporter(reporter);
			composers.add(composer);
		}
	}

	protected boolean setupComposers(List data, ProcessingActivity activity) {

		Log.d(TAG, "setupComposer begin...");

		boolean re = createComposers(data, activity);
		Log.d(TAG, "setupComposer finish");
		return re;
	}

	/**
	 * Stops at the first item the factory cannot map and returns false. Composers already added
	 * stay in the list, but start then does not run them.
	 */
	private boolean createComposers(List data, ProcessingActivity activity) {
		Iterator<BackupItem> it = data.iterator();

		while (it.hasNext()) {
			BackupItem backupItem = it.next();

			Composer composer = ComposerFactory.createRestoreComposer(
					backupItem, context, activity);

			if (composer == null) {
				return false;
			} else {
				addComposer(composer);
			}
		}
		return true;
	}

	/**
	 * Runs before runComposers calls any init, so it sums only the totals set when each composer
	 * was built.
	 */
	private int countTotal() {

		int total = 0;
		Iterator it = composers.iterator();
		while (it.hasNext()) {
			Composer com = (Composer) it.next();
			total += com.getTotalNum();
		}
		return total;
	}

	protected void runComposers() {

		Log.d(TAG, "BackupThread begin...");

		for (Iterator it = composers.iterator(); it.hasNext();) {
			Composer composer = (Composer) it.next();
			// 8194: fail
			int result = CommDefine.OKB_TASK_FAIL;
			Log.d(TAG, "Backup->composer:" + composer.getName() + " start...");
			// A canceled composer ends the whole run, not just its own turn; later composers get
			// no onEnd.
			if (composer.isCancel()) {
				Log.d(TAG, "Backup->composer:" + composer.getName()
						+ " canceled");
				break;
			}
			// 初始化(打开数据库等操作)
			try {
				// The input path must be set before init, since composers such as SmsZipComposer
				// open their archive there.
				composer.setInPath(outPath);
				// A composer whose init returns false gets onEnd with OKB_TASK_FAIL and never sees
				// onStart or compose. continue skips the second onEnd below, so every reached
				// composer gets onEnd exactly once.
				if (!composer.init()) {
					composer.onEnd(result);
					continue;
				}
				composer.onStart();
				Log.d(TAG, "BackupThread-> composer:" + composer.getName()
						+ " init finish");
				result = composer.compose();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("RestoreEngine throw exception:" + e.getMessage());
				result = CommDefine.OKB_TASK_FAIL;
			}
			// 后处理
			composer.onEnd(result);
			Logger.debug("BackupThread-> composer:" + composer.getName()
					+ " finish");
		}
	}

	public void setSecondPath(String secondPath) {
		this.secondPath = secondPath;
	}

	public boolean start(List data, ProcessingActivity activity) {
		boolean re = false;
		// 读配置信息
		VersionInfo3G.getInstance().readVerInfoFromXml(outPath);
		if (setupComposers(data, activity)) {
			doBackup();
			// 计算总数
			reporter.postMsgAllComposerDataCount(countTotal());
			// 开始还原
			runComposers();
			re = true;
		}
		// The completed message is posted even when setup failed; only a canceled run skips it.
		if (!canceled) {
			reporter.postMsgAllComposerCompleted();
		}
		return re;
	}

	public void cancel() {
		canceled = true;
		if (composers != null && composers.size() > 0) {
			for (Iterator it = composers.iterator(); it.hasNext();) {
				Composer com = (Composer) it.next();
				com.setCancel(true);
			}
		}
	}

}
