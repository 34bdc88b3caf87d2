/*
 * Reads file-transfer tasks from the "taskinfo" table through FileTaskDBHandler and rebuilds each
 * row as a FileUploadTask or FileDownloadTask, chosen by its type column. Callers can test for an
 * unfinished duplicate, get status beans or live task objects for an account, look up one task by
 * id, or restore all saved tasks into a FileTaskProcessorInterface. Each query's cursor is closed
 * in a finally block. A read failure is logged, and the method goes on with whatever rows it had
 * already read.
 */
package com.baidu.xcloud.cloudstorage.file;

import android.content.Context;
import android.database.Cursor;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.cloudstorage.base.PCSLog;
import com.baidu.xcloud.pluginCloudStorage.bean.FileTaskStatusBean;
import com.baidu.xcloud.pluginCloudStorage.bean.FileUpDownloadInfo;
import com.baidu.xcloud.pluginCloudStorage.interf.ICloudStorageSetupListener;
import com.baidu.xcloud.pluginCloudStorage.interf.IFileTaskListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileDBHandler {

	private static final String TAG = "FileDBHandler";

	private static FileDBHandler mInstance = null;

	/**
	 * Only the first matching row is examined, and the result is true only when its state differs
	 * from STATE_TASK_DONE. No row, a missing state column, a finished task or an IOException all
	 * give false.
	 */
	public static boolean checkExistTask(Context context, String accountId,
			FileTransferTask task) {

		Cursor cursor = null;

		try {
			StringBuilder where = new StringBuilder();
			String[] whereArg;

			where.append("account_id=? and remote_url=? and type=? ");

			whereArg = new String[] { accountId, task.getRemotePath(),
					task.getType() + "" };

			// download tasks are identified by their local path
			if (task.getType() == FileTransferTask.TYPE_TASK_DOWNLOAD) {
				where.delete(0, where.length());
				where.append("account_id=? and local_url=? and type=? ");
				whereArg = new String[] { accountId, task.getLocalPath(),
						task.getType() + "" };
			}

			cursor = FileTaskDBHandler.getInstance(context).query(
					"taskinfo", CHECK_TASK_PROJECTION,
					where.toString(), whereArg, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {

					int stateIndex = cursor
							.getColumnIndex("state");
					if (stateIndex != -1) {
						int state = cursor.getInt(stateIndex);
						if (state != FileTransferTask.STATE_TASK_DONE) {
							return true;
						}
					}

				}
			}
		} catch (IOException e) {
			PCSLog.e(TAG,
					"abort checkExistTask failed : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static FileDBHandler getInstance() {
		if (mInstance == null) {
			mInstance = new FileDBHandler();
		}
		return mInstance;
	}

	/**
	 * Column order matters: the readers below take the type with cursor.getInt(1), and the task
	 * constructors receive the cursor positioned on a row of this projection.
	 */
	private static final String[] ALL_TASK_PROJECTION = { "_id",
			"type", "state", "local_url",
			"remote_url", "date", "size",
			"offset_size", "extra_info_num", "data1",
			"data2", "data3", "data4",
			"account_id" };

	private static final String[] CHECK_TASK_PROJECTION = {
			"_id", "state", };

	/**
	 * 获取所有的task
	 */
	public ArrayList<FileTaskStatusBean> getFileTaskBeanListFromDb(
			AccountInfo accountInfo, Context context,
			IFileTaskListener fileTaskListener) {

		// Rebuilds every task row stored under the account's uid and converts each one into a
		// FileTaskStatusBean. The tasks carry the given account and listener, and an IOException
		// returns the beans built before it.
		String uid = accountInfo.getUid();

		FileTaskStatusBean fileTaskStatusBean = null;
		ArrayList<FileTaskStatusBean> fileTaskStatusBeanList = new ArrayList<FileTaskStatusBean>();

		PCSLog.i(TAG,
				"----getFileTaskListFromDb-----params uid:" + uid);

		Cursor cursor = null;

		try {
			cursor = FileTaskDBHandler.getInstance(context).query(
					"taskinfo", ALL_TASK_PROJECTION,
					"account_id=?", new String[] { uid },
					null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					FileTransferTask task = null;
					// Index 1 is "type" in ALL_TASK_PROJECTION; a row with any other type value is
					// skipped by the continue below.
					int type = cursor.getInt(1);

					switch (type) {
					case FileTransferTask.TYPE_TASK_UPLOAD:
						task = new FileUploadTask(context, cursor);
						break;
					case FileTransferTask.TYPE_TASK_DOWNLOAD:
						task = new FileDownloadTask(context, cursor);
						break;
					default:
						task = null;
						break;
					}

					if (task != null) {
						task.setAccountInfo(accountInfo);
						task.setFileTaskListener(fileTaskListener);
					} else {
						continue;
					}

					// The bean copies the paths, type, id, name, size, offset and current state
					// from the rebuilt task; the remaining arguments are fixed values here.
					fileTaskStatusBean = new FileTaskStatusBean(
							task.getLocalPath(), task.getRemotePath(),
							task.getType(), task.getTaskId(),
							task.getFileName(), task.getSize(),
							task.getOffset(),
							1,
							task.getCurrentState(), 0, "");

					fileTaskStatusBeanList.add(fileTaskStatusBean);

					PCSLog.d(TAG,
							"getFileTaskBeanListFromDb:"
									+ task.toString());
				}
			}
		} catch (IOException e) {
			PCSLog.e(TAG, "abort getFileTaskBeanListFromDB failed : "
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		PCSLog.d(TAG,
				"------------------getFileTaskBeanListFromDb-------------------size:"
						+ fileTaskStatusBeanList.size());

		return fileTaskStatusBeanList;
	}
	
	/**
	 * Looks up a task by primary key and returns null when no row matches or the row's type is
	 * neither upload nor download. Unlike the list readers, it sets no account info or listener on
	 * the task.
	 */
	public FileTransferTask getFileTaskFromDb(long taskId, Context context){
		
		Cursor cursor = null;
		FileTransferTask task = null;

		PCSLog.i(TAG,
				"---------getFileTaskFromDb---------taskId:"
						+ taskId);

		try {
			cursor = FileTaskDBHandler.getInstance(context).query(
					"taskinfo", ALL_TASK_PROJECTION,
					"_id=?", new String[] { taskId + "" },
					null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					int type = cursor.getInt(1);

					switch (type) {
					case FileTransferTask.TYPE_TASK_UPLOAD:
						task = new FileUploadTask(context, cursor);
						break;
					case FileTransferTask.TYPE_TASK_DOWNLOAD:
						task = new FileDownloadTask(context, cursor);
						break;
					default:
						break;
					}

					PCSLog.d(TAG,
							"getFileTaskFromDb:" + task);
				}
			}
		} catch (IOException e) {
			PCSLog.e(TAG, "abort getFileTaskFromDB failed : "
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		PCSLog.d(TAG,
				"------------------getFileTaskList-------------------");

		return task;
	}

	/**
	 * 获取所有的task
	 */
	public ArrayList<FileTransferTask> getFileTaskListFromDb(
			AccountInfo accountInfo, Context context,
			IFileTaskListener fileTaskListener) {

		// Uses the same query and type dispatch as getFileTaskBeanListFromDb but returns the task
		// objects themselves, in cursor order, with account and listener attached. Unknown types
		// are dropped.
		Cursor cursor = null;
		ArrayList<FileTransferTask> taskList = new ArrayList<FileTransferTask>();
		String uid = accountInfo.getUid();

		PCSLog.d(TAG,
				"------------------getFileTaskListFromDb-------------------"
						+ uid);

		try {
			cursor = FileTaskDBHandler.getInstance(context).query(
					"taskinfo", ALL_TASK_PROJECTION,
					"account_id=?", new String[] { uid },
					null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					FileTransferTask task = null;
					int type = cursor.getInt(1);

					switch (type) {
					case FileTransferTask.TYPE_TASK_UPLOAD:
						task = new FileUploadTask(context, cursor);
						break;
					case FileTransferTask.TYPE_TASK_DOWNLOAD:
						task = new FileDownloadTask(context, cursor);
						break;
					default:
						task = null;
						break;
					}

					if (task != null) {
						task.setAccountInfo(accountInfo);
						task.setFileTaskListener(fileTaskListener);
						taskList.add(task);

						PCSLog.d(TAG,
								"getFileTaskListFromDb:" + task.toString());
					}
				}
			}
		} catch (IOException e) {
			PCSLog.e(TAG, "abort getFileTaskListFromDb failed : "
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		PCSLog.d(TAG,
				"------------------getFileTaskListFromDb-------------------size:"
						+ taskList.size());

		return taskList;
	}

	/**
	 * Tasks are built with a null context and tagged with the uid. Those without a descriptor
	 * whose local file fails checkPermission are passed to iSetupListener.setupFileDescriptor,
	 * then get each info's getTargetFD. This and addTask run in the finally block, so tasks read
	 * before an exception are still added.
	 */
	public void initTasksFromDB(AccountInfo accountInfo, Context context,
			FileTaskProcessorInterface fileTaskProcessor,
			ICloudStorageSetupListener iSetupListener) {

		String uid = accountInfo.getUid();

		PCSLog.d(TAG,
				"initTasksFromDB---------params uid:" + uid);

		// A null processor returns before any query, so nothing is read or added and the setup
		// listener is not called.
		if (fileTaskProcessor == null) {

			PCSLog.w(TAG,
					"initTasksFromDB ----------params FileTaskProcessor is null. please try again!");

			return;
		}

		List<FileTransferTask> taskList = new ArrayList<FileTransferTask>();
		List<FileUpDownloadInfo> fileUpDownloadInfoList = new ArrayList<FileUpDownloadInfo>();
		// index.get(i) is the position in taskList of the task that fileUpDownloadInfoList.get(i)
		// describes; both lists grow together.
		ArrayList<Integer> index = new ArrayList<Integer>();

		Cursor cursor = null;

		try {
			cursor = FileTaskDBHandler.getInstance(context).query(
					"taskinfo", ALL_TASK_PROJECTION,
					"account_id=?", new String[] { uid },
					null, null, null);

			if (cursor != null) {

				while (cursor.moveToNext()) {
					int type = cursor.getInt(1);
					FileTransferTask task = null;
					FileUpDownloadInfo fileInfo = null;

					switch (type) {
					case FileTransferTask.TYPE_TASK_UPLOAD:
						task = new FileUploadTask(null, cursor);
						// Upload info has the local path as source with type 0, so checkPermission
						// tests that the local file is readable.
						fileInfo = new FileUpDownloadInfo(task.getLocalPath(),
								task.getRemotePath(),
								0, false);
						break;
					case FileTransferTask.TYPE_TASK_DOWNLOAD:
						task = new FileDownloadTask(null, cursor);
						// Download info puts the remote path first and the local path as target
						// with type 1, so checkPermission tests that the local target is writable.
						fileInfo = new FileUpDownloadInfo(task.getRemotePath(),
								task.getLocalPath(),
								1, false);
						break;
					default:
						break;
					}

					if (task != null) {
						task.setUidOfFile(uid);
						task.setAccountInfo(accountInfo);

						taskList.add(task);

						// remember tasks whose file is not accessible so a descriptor can be supplied
						if (task.getPfd() == null
								&& !FileHelper.checkPermission(fileInfo)) {
							fileUpDownloadInfoList.add(fileInfo);
							index.add(taskList.size() - 1);
						}
					}

					PCSLog.d(TAG,
							"initTasksFromDB  addTask：" + task);
				}
			}
		} catch (Exception e) {
			PCSLog.e(TAG, "abort initTaskFromDB faild:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (iSetupListener != null) {
				iSetupListener.setupFileDescriptor(fileUpDownloadInfoList);
			}

			int fileInfoSize = fileUpDownloadInfoList.size();
			int taskSize = taskList.size();
			int indexSize = index.size();

			// Example: rows A (readable) and B (unreadable upload) give taskList [A, B], infos
			// [infoB] and index [1], so B receives infoB.getTargetFD(). The bounds checks skip any
			// pair whose index falls outside the lists.
			for (int i = 0; i < fileInfoSize; i++) {

				if (i >= indexSize) {
					continue;
				}

				int taskIndex = index.get(i);
				if (taskIndex >= taskSize) {
					continue;
				}

				FileUpDownloadInfo fileInfo = fileUpDownloadInfoList.get(i);
				FileTransferTask task = taskList.get(taskIndex);
				// A descriptor already on the task is kept.
				if (task.getPfd() == null) {
					task.setPfd(fileInfo.getTargetFD());
				}
			}

			// Tasks reach the processor in cursor order, after descriptors have been assigned.
			for (FileTransferTask task : taskList) {
				fileTaskProcessor.addTask(task);
			}

			PCSLog.w(TAG,
					"initTasksFromDB---------end:");
		}
	}
}
