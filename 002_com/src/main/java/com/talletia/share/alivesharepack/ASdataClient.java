/*
 * Sends a file or a directory tree to a peer over TCP to ASconstant.TCP_PORT_DATA, using a new
 * thread for each request. Progress and the outcome are reported through an optional
 * ASdataClientObserver. sendFile and sendFolder each create an ASsendDataHelper, and its run()
 * chooses the single-file path or the recursive folder path. Each head is a two-digit command, a
 * 12-digit zero-padded length and a JSON body, and every file's bytes follow an "08" size head.
 * The helper's callbacks pass through notifyProgress2 and onSendOver2, which drop them when no
 * observer is set.
 */
package com.talletia.share.alivesharepack;

import com.talletia.aliveshare.util.LogUtil;
import com.talletia.aliveshare.util.PeerInfo;
import com.talletia.aliveshare.util.TcpClient;
import com.talletia.aliveshare.util.TransferParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ASdataClient {
	/**
	 * The helper reports RESULT_SUCC, RESULT_SOCKET, RESULT_FILE and RESULT_STREAM: success, a
	 * failed connect, a missing or unreadable file, and an IOException while streaming.
	 */
	public final static int RESULT_SUCC = 0;
	public final static int RESULT_SOCKET = 1;
	public final static int RESULT_FILE = 2;
	public final static int RESULT_STREAM = 3;
	public final static int RESULT_HEADINFO = 4;

	/**
	 * The helper thread reads this field each time a callback fires. When it is null, every
	 * progress and completion notice is dropped.
	 */
	private ASdataClientObserver mob = null;

	public void setOnDataObserver(ASdataClientObserver ob) {
		this.mob = ob;
	}

	/**
	 * Returns at once. The transfer runs on the new helper thread, and results arrive later on
	 * that thread through the observer.
	 */
	public void sendFile(PeerInfo node, TransferParams file) {
		ASsendDataHelper sendHelper = new ASsendDataHelper(node, file);
		sendHelper.sendFile();
	}

	public void sendFolder(PeerInfo node, TransferParams file) {
		ASsendDataHelper sendHelper = new ASsendDataHelper(node, file);
		sendHelper.sendFolder();
	}

	/**
	 * Each instance serves exactly one transfer, because a Thread can be started only once. Every
	 * send therefore needs a new helper.
	 */
	public class ASsendDataHelper extends Thread {
		private static final String TAG = "ASsendDataHelper";

		private PeerInfo remoteNode = null;
		private TransferParams file_need_send = null;
		private boolean toSendIsFile = true;
		/**
		 * This is never reset, so in a folder send it holds the total bytes of every file sent so
		 * far.
		 */
		private long socket_offset = 0; // socket send offset of single file
		private boolean onlyFolder = false;
		private long onlyFolderOffset = 0;
		/**
		 * Once set, both folder loops stop descending and RESULT_SUCC is withheld. RESULT_STREAM
		 * has already been reported by the call that failed.
		 */
		private boolean ioFailed = false; // set when sending file data fails

		public ASsendDataHelper(PeerInfo node, TransferParams file) {
			this.remoteNode = node;
			this.file_need_send = file;
		}

		public void sendFile() {
			this.start();
		}

		public void sendFolder() {
			// Must be set before start(), because run() reads it once to pick the folder path.
			this.toSendIsFile = false;
			this.start();
		}

		@Override
		public void run() {
			// A null request ends the thread without any observer callback.
			if (this.file_need_send == null) {
				LogUtil.logError(TAG, "[run] paramater of send file is null");
				return;
			}
			if (this.toSendIsFile) {
				LogUtil.logInfo(TAG, "[run] paramater toSendIsFile == true");
				sendSingleFile(this.file_need_send.getFileName());
			} else {
				LogUtil.logInfo(TAG, "[run] paramater toSendIsFile == false");
				sendFolderByRecursive();
			}
		}

		private void updateProgress(long offset) {
			notifyProgress2(this.file_need_send, offset);
		}

		private void onSendOver(int result) {
			onSendOver2(this.file_need_send, result);
		}

		/**
		 * Sends a whole tree over one connection. An "00" head goes out for the root, then a
		 * depth-first walk in which each directory's "01" head comes before its entries and each
		 * file's "02" head comes before its data. Unlike the single-file path, this path never
		 * checks the root with canBeSend.
		 */
		private void sendFolderByRecursive() {
			TcpClient tcpClient = new TcpClient();
			if (!tcpClient.connect(this.remoteNode.getHost(),
					ASconstant.TCP_PORT_DATA)) {
				LogUtil.logInfo(TAG,
						"[sendSingleFile] connect to remote : "
								+ this.remoteNode.getHost() + "fail");
				onSendOver(ASdataClient.RESULT_SOCKET);
			} else {
				// In this mode, each folder head also increments onlyFolderOffset and reports it
				// as progress. The root counts as 1. File data still reports byte offsets.
				if (this.file_need_send.getFileType().equals("onlyFolder")) {
					onlyFolder = true;
				}
				LogUtil.logInfo(TAG, " root folder  name="
						+ this.file_need_send.getFilePath());
				LogUtil.logInfo(TAG, " root folder  path="
						+ this.file_need_send.getFileName());
				String head = makeTopFolderInfoHead(this.file_need_send);
				tcpClient.sendString(head);
				if (onlyFolder) {
					onlyFolderOffset++;
					updateProgress(onlyFolderOffset);
				}
				File file = new File(this.file_need_send.getFileName());
				// list() returns null when the path is not a readable directory, and then only the
				// root head is sent. Entries are walked in whatever order list() returns them.
				String[] paths = file.list();
				if (paths != null) {
					for (int i = 0; i < paths.length && !ioFailed; i++) {
						LogUtil.logInfo(TAG, " paths[i]=" + paths[i]);
						sendFolderByRecursive(
								tcpClient,
								this.file_need_send.getFileName() + "/"
										+ paths[i]);
					}
				}
				if (!ioFailed) {
					onSendOver(ASdataClient.RESULT_SUCC);
				}

				// The connection is closed whether or not a file failed.
				tcpClient.disconnect();
			}
		}

		/**
		 * Builds a fresh TransferParams for each entry. fileName holds the full local path and
		 * filePath holds the bare name, and makeFileInfoJson writes them under "filePath" and
		 * "filename".
		 */
		private void sendFolderByRecursive(TcpClient cli, String path) {
			File file = new File(path);
			TransferParams info = new TransferParams();
			info.setFileName(path);
			info.setFilePath(file.getName());
			if (file.isFile()) {
				info.setTransferredSize(file.length());
				String head = makeFileInfoHead(info);
				cli.sendString(head);
				sendSingleFile(cli, path);
			} else {
				// Only folders get a fileType set here. A file's params keep the value the new
				// TransferParams started with.
				info.setFileType(ASconstant.cmd_TSFile_fileType_value_folder);
				String head = makeFolderInfoHead(info);
				cli.sendString(head);
				if (onlyFolder) {
					onlyFolderOffset++;
					updateProgress(onlyFolderOffset);
				}
				String[] paths = file.list();
				if (paths != null) {
					for (int i = 0; i < paths.length && !ioFailed; i++) {
						sendFolderByRecursive(cli, path + "/" + paths[i]);
					}
				}
			}
		}

		/**
		 * The head is the command, then a 12-digit byte length, then the JSON. For example, 57
		 * bytes of JSON gives "00" + "000000000057" + JSON. The length counts bytes in the default
		 * charset, so a non-ASCII name makes it larger than the character count.
		 */
		private String makeTopFolderInfoHead(TransferParams info) {
			String cmd = "00";
			String json = makeFileInfoJson(info);
			String jsonLen = String.valueOf(json.getBytes().length);
			String jsonLenByFilledZero = fillZero(jsonLen);
			return cmd + jsonLenByFilledZero + json;
		}

		private String makeFolderInfoHead(TransferParams info) {
			String cmd = "01";
			String json = makeFileInfoJson(info);
			String jsonLen = String.valueOf(json.getBytes().length);
			String jsonLenByFilledZero = fillZero(jsonLen);
			return cmd + jsonLenByFilledZero + json;
		}

		private String makeFileInfoHead(TransferParams info) {
			String cmd = "02";
			String json = makeFileInfoJson(info);
			String jsonLen = String.valueOf(json.getBytes().length);
			String jsonLenByFilledZero = fillZero(jsonLen);
			return cmd + jsonLenByFilledZero + json;
		}

		// left-pads the length with zeros to 12 characters
		private String fillZero(String len) {
			// For example, "57" has 2 characters, so 10 zeros are prepended to give
			// "000000000057". Input longer than 12 characters is returned unchanged.
			int tmpLen = len.length();
			String tmp = "";
			for (int i = 0; i < (12 - tmpLen); i++) {
				tmp = tmp + "0";
			}
			return tmp + len;
		}

		/**
		 * Some keys carry other fields: "id" takes getTotalSize, "mimeType" getState, "icon"
		 * getMd5, "md5" getChecksum and "function" getExtra. A null value leaves its key out,
		 * because put with null removes the key. A JSONException is only logged, and the keys
		 * already put are still returned.
		 */
		private String makeFileInfoJson(TransferParams info) {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put(ASconstant.cmd_TSFile_id, info.getTotalSize());
				jsonData.put(ASconstant.cmd_TSFile_filename, info.getFilePath());
				jsonData.put(ASconstant.cmd_TSFile_filepath,
						info.getFileName());
				jsonData.put(ASconstant.cmd_TSFile_fileType,
						info.getFileType());
				jsonData.put(ASconstant.cmd_TSFile_mimeType,
						info.getState());
				jsonData.put(ASconstant.cmd_TSFile_size, info.getTransferredSize());
				jsonData.put(ASconstant.cmd_TSFile_icon, info.getMd5());
				jsonData.put(ASconstant.cmd_TSFile_md5, info.getChecksum());
				jsonData.put(ASconstant.cmd_TSFile_function,
						info.getExtra());
			} catch (JSONException e) {
				LogUtil.logError(TAG, "jsonData put error. " + e.toString());
				e.printStackTrace();
			}
			return jsonData.toString();
		}

		/**
		 * This is the next socket_offset at which progress is reported. It starts at 0, so the
		 * first chunk always reports.
		 */
		long step = 0;

		/**
		 * Reports once the offset reaches step, then raises step by one hundredth of the request's
		 * transferredSize. For example, a size of 1,000,000 gives a stepSize of 10,000. After a
		 * 20,480-byte chunk the offset is 20,480, which is at least 0, so progress is reported and
		 * step becomes 10,000. A size under 100 gives a stepSize of 0, so every chunk reports.
		 */
		private void notifyProgress() {
			long stepSize = this.file_need_send.getTransferredSize() / 100;
			if (this.socket_offset >= step) {
				step += stepSize;
				updateProgress(this.socket_offset);
			}
		}

		/**
		 * Exactly one of RESULT_FILE, RESULT_SOCKET, RESULT_SUCC or RESULT_STREAM reaches the
		 * observer. The "02" head is built from the request itself.
		 */
		private void sendSingleFile(String filePath) {
			if (!canBeSend(filePath)) {
				onSendOver(ASdataClient.RESULT_FILE);
			} else {
				TcpClient tcpClient = new TcpClient();
				if (!tcpClient.connect(this.remoteNode.getHost(),
						ASconstant.TCP_PORT_DATA)) {
					LogUtil.logInfo(TAG,
							"[sendSingleFile] connect to remote : "
									+ this.remoteNode.getHost() + "fail");
					onSendOver(ASdataClient.RESULT_SOCKET);
				} else {
					String head = makeFileInfoHead(this.file_need_send);
					LogUtil.logInfo(TAG, "[sendSingleFile] makeFileInfoHead : " + head);
					tcpClient.sendString(head);
					sendSingleFile(tcpClient, this.file_need_send.getFileName());
					if (!ioFailed) {
						onSendOver(ASdataClient.RESULT_SUCC);
					}
					tcpClient.disconnect();
				}
			}
		}

		/**
		 * The size is read with file.length() after the file is opened. If the file changes while
		 * it is read, the bytes sent differ from the announced size. The stream is closed in
		 * finally on every path.
		 */
		private void sendSingleFile(TcpClient cli, String path) {
			FileInputStream inputStream = null;
			try {
				File file = new File(path);
				inputStream = new FileInputStream(file);
				long fileSize = file.length();
				byte[] buffer = new byte[ASconstant.MTU];
				cli.sendString("08" + fillZero(String.valueOf(fileSize)));
				int readSize = 0;
				while ((readSize = inputStream.read(buffer)) != -1) {
					cli.sendBytes(buffer, 0, readSize);
					this.socket_offset += readSize;
					notifyProgress();
				}
			} catch (IOException e) {
				ioFailed = true;
				LogUtil.logError(TAG, "[sendFile] send IOException. " + e.toString());
				e.printStackTrace();
				onSendOver(ASdataClient.RESULT_STREAM);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						LogUtil.logError(TAG, "[sendFile] close IOException. " + e.toString());
					}
				}
			}
		}

		/**
		 * A readable directory also passes this check. Opening it as a stream then throws an
		 * IOException, which gives RESULT_STREAM.
		 */
		private boolean canBeSend(String filePath) {
			boolean result = false;
			File file = new File(filePath);
			if (!file.exists()) {
				LogUtil.logInfo(TAG, "[canBeSend] file is not exists: " + filePath);
			} else if (!file.canRead()) {
				LogUtil.logInfo(TAG, "[canBeSend] file can not be readed: " + filePath);
			} else {
				result = true;
			}
			return result;
		}
	}

	/**
	 * Runs on whichever helper thread calls it.
	 */
	private void notifyProgress2(TransferParams info, long currSize) {
		if (this.mob != null) {
			this.mob.notifyDataClientProgress(info, currSize);
		}
	}

	private void onSendOver2(TransferParams info, int result) {
		if (this.mob != null) {
			this.mob.onDataClientOver(info, result);
		}
	}

}
