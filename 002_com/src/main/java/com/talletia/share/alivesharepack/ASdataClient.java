package com.talletia.share.alivesharepack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends files and folder trees to a peer on TCP_PORT_DATA, each on its own thread. Outcomes reach
 * the observer as RESULT_* codes.
 */
public class ASdataClient {
	public final static int RESULT_SUCC = 0;
	public final static int RESULT_SOCKET = 1;
	public final static int RESULT_FILE = 2;
	public final static int RESULT_STREAM = 3;
	public final static int RESULT_HEADINFO = 4;

	/**
	 * While this is null, progress and completion are dropped without notice.
	 */
	private ASdataClientObserver mob = null;

	public void setOnDataObserver(ASdataClientObserver ob) {
		this.mob = ob;
	}

	/**
	 * Returns at once; the transfer runs on a new helper thread.
	 */
	public void sendFile(ASlinkNodeInfo node, ASTSFileInfo file) {
		ASsendDataHelper sendHelper = new ASsendDataHelper(node, file);
		sendHelper.sendFile();
	}

	public void sendFolder(ASlinkNodeInfo node, ASTSFileInfo file) {
		ASsendDataHelper sendHelper = new ASsendDataHelper(node, file);
		sendHelper.sendFolder();
	}

	/**
	 * A helper sends only once, because Thread.start() may be called only once. socket_offset and
	 * step are never reset, so in a folder send they add up across all files.
	 */
	public class ASsendDataHelper extends Thread {
		private static final String TAG = "ASsendDataHelper";

		private ASlinkNodeInfo remoteNode = null;
		private ASTSFileInfo file_need_send = null;
		private boolean toSendIsFile = true;
		private long socket_offset = 0; // socket send offset of single file
		private boolean onlyFolder = false;
		private long onlyFolderOffset = 0;

		public ASsendDataHelper(ASlinkNodeInfo node, ASTSFileInfo file) {
			this.remoteNode = node;
			this.file_need_send = file;
		}

		public void sendFile() {
			this.start();
		}

		public void sendFolder() {
			// This must be set before start() so that run() takes the folder branch.
			this.toSendIsFile = false;
			this.start();
		}

		@Override
		public void run() {
			// Returns with no observer callback, so a null file is never reported as finished.
			if (this.file_need_send == null) {
				ASlog.e(TAG, "[run] paramater of send file is null");
				return;
			}
			if (this.toSendIsFile) {
				ASlog.i(TAG, "[run] paramater toSendIsFile == true");
				sendSingleFile(this.file_need_send.getFilePath());
			} else {
				ASlog.i(TAG, "[run] paramater toSendIsFile == false");
				sendFolderByRecursive();
			}
		}

		private void updateProgress(long offset) {
			notifyProgress2(this.file_need_send, offset);
		}

		private void onSendOver(int result) {
			onSendOver2(this.file_need_send, result);
		}

		private void sendFolderByRecursive() {
			AStcpClient tcpClient = new AStcpClient();
			if (!tcpClient.connect(this.remoteNode.getIP(),
					ASconstant.TCP_PORT_DATA)) {
				ASlog.i(TAG,
						"[sendSingleFile] connect to remote : "
								+ this.remoteNode.getIP() + "fail");
				onSendOver(ASdataClient.RESULT_SOCKET);
			} else {
				// With the literal "onlyFolder", progress counts folders sent rather than bytes,
				// starting at 1 for the root.
				if (this.file_need_send.getFileType().equals("onlyFolder")) {
					onlyFolder = true;
				}
				ASlog.i(TAG, " root folder  name="
						+ this.file_need_send.getFilename());
				ASlog.i(TAG, " root folder  path="
						+ this.file_need_send.getFilePath());
				// Wire order: the root "00" head first, then for each entry its own head before
				// its contents.
				String head = makeTopFolderInfoHead(this.file_need_send);
				tcpClient.sendData(head);
				if (onlyFolder) {
					onlyFolderOffset++;
					updateProgress(onlyFolderOffset);
				}
				File file = new File(this.file_need_send.getFilePath());
				String[] paths = file.list();
				if (paths != null) {
					for (int i = 0; i < paths.length; i++) {
						ASlog.i(TAG, " paths[i]=" + paths[i]);
						sendFolderByRecursive(
								tcpClient,
								this.file_need_send.getFilePath() + "/"
										+ paths[i]);
					}
				}
				// Reported only after the whole tree has been walked, and before the socket
				// closes.
				onSendOver(ASdataClient.RESULT_SUCC);

				tcpClient.disConnect();
			}
		}

		private void sendFolderByRecursive(AStcpClient cli, String path) {
			File file = new File(path);
			ASTSFileInfo info = new ASTSFileInfo();
			info.setFilePath(path);
			info.setFilename(file.getName());
			// Anything that is not a regular file is sent as a folder, including a path that no
			// longer exists.
			if (file.isFile()) {
				info.setSize(file.length());
				String head = makeFileInfoHead(info);
				cli.sendData(head);
				sendSingleFile(cli, path);
			} else {
				info.setFileType(ASconstant.cmd_TSFile_fileType_value_folder);
				String head = makeFolderInfoHead(info);
				cli.sendData(head);
				if (onlyFolder) {
					onlyFolderOffset++;
					updateProgress(onlyFolderOffset);
				}
				// list() returns null for non-directories and on I/O errors. Such an entry gets a
				// head but no children.
				String[] paths = file.list();
				if (paths != null) {
					for (int i = 0; i < paths.length; i++) {
						sendFolderByRecursive(cli, path + "/" + paths[i]);
					}
				}
			}
		}

		/**
		 * Head layout is a two-character command, a 12-digit zero-padded JSON byte length, then
		 * the JSON. A 57-byte JSON gives "00000000000057{...}".
		 */
		private String makeTopFolderInfoHead(ASTSFileInfo info) {
			String cmd = "00";
			String json = makeFileInfoJson(info);
			// The length counts bytes in the platform default charset, not characters, so a
			// non-ASCII name can add more than one per character.
			String jsonLen = String.valueOf(json.getBytes().length);
			String jsonLenByFilledZero = fillZero(jsonLen);
			return cmd + jsonLenByFilledZero + json;
		}

		private String makeFolderInfoHead(ASTSFileInfo info) {
			String cmd = "01";
			String json = makeFileInfoJson(info);
			String jsonLen = String.valueOf(json.getBytes().length);
			String jsonLenByFilledZero = fillZero(jsonLen);
			return cmd + jsonLenByFilledZero + json;
		}

		private String makeFileInfoHead(ASTSFileInfo info) {
			String cmd = "02";
			String json = makeFileInfoJson(info);
			String jsonLen = String.valueOf(json.getBytes().length);
			String jsonLenByFilledZero = fillZero(jsonLen);
			return cmd + jsonLenByFilledZero + json;
		}

		// left-pads the length with zeros to 12 characters
		private String fillZero(String len) {
			int tmpLen = len.length();
			String tmp = "";
			// A length longer than 12 digits gets no padding, and the field grows wider.
			for (int i = 0; i < (12 - tmpLen); i++) {
				tmp = tmp + "0";
			}
			return tmp + len;
		}

		/**
		 * A JSONException keeps the keys already put, and the partial object is still returned.
		 */
		private String makeFileInfoJson(ASTSFileInfo info) {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put(ASconstant.cmd_TSFile_id, info.getId());
				jsonData.put(ASconstant.cmd_TSFile_filename, info.getFilename());
				jsonData.put(ASconstant.cmd_TSFile_filepath,
						info.getFilePath());
				jsonData.put(ASconstant.cmd_TSFile_fileType,
						info.getFileType());
				jsonData.put(ASconstant.cmd_TSFile_mimeType,
						info.getMimeType());
				jsonData.put(ASconstant.cmd_TSFile_size, info.getSize());
				jsonData.put(ASconstant.cmd_TSFile_icon, info.getIcon());
				jsonData.put(ASconstant.cmd_TSFile_md5, info.getMd5());
				jsonData.put(ASconstant.cmd_TSFile_function,
						info.getFunction());
			} catch (JSONException e) {
				ASlog.e(TAG, "jsonData put error. " + e.toString());
				e.printStackTrace();
			}
			return jsonData.toString();
		}

		long step = 0;

		private void notifyProgress() {
			// Progress is reported when the offset reaches the next threshold, which then advances
			// by size/100. For size 10,000,000 the thresholds are 0, 100,000, 200,000 and so on.
			// Below 100 bytes the step is 0; whenever the step is smaller than a chunk, every
			// chunk reports.
			long stepSize = this.file_need_send.getSize() / 100;
			if (this.socket_offset >= step) {
				step += stepSize;
				updateProgress(this.socket_offset);
			}
		}

		private void sendSingleFile(String filePath) {
			if (!canBeSend(filePath)) {
				onSendOver(ASdataClient.RESULT_FILE);
			} else {
				AStcpClient tcpClient = new AStcpClient();
				if (!tcpClient.connect(this.remoteNode.getIP(),
						ASconstant.TCP_PORT_DATA)) {
					ASlog.i(TAG,
							"[sendSingleFile] connect to remote : "
									+ this.remoteNode.getIP() + "fail");
					onSendOver(ASdataClient.RESULT_SOCKET);
				} else {
					String tt = makeFileInfoHead(this.file_need_send);
					ASlog.i(TAG, "[sendSingleFile] makeFileInfoHead : " + tt);
					tcpClient.sendData(tt);
					sendSingleFile(tcpClient, this.file_need_send.getFilePath());
					onSendOver(ASdataClient.RESULT_SUCC);
					tcpClient.disConnect();
				}
			}
		}

		private void sendSingleFile(AStcpClient cli, String path) {
			try {
				File file = new File(path);
				FileInputStream inputStream = new FileInputStream(file);
				long fileSize = file.length();
				byte[] buffer = new byte[ASconstant.MTU];
				// The "08" head gives the raw byte count, and that many content bytes follow it; a
				// 5000-byte file gives "08000000005000".
				String head2 = "08" + fillZero(String.valueOf(fileSize));
				cli.sendData(head2);
				int readSize = 0;
				// Each pass reads up to MTU bytes. The last read can be shorter, so only readSize
				// bytes are sent.
				while ((readSize = inputStream.read(buffer)) != -1) {
					cli.sendData(buffer, 0, readSize);
					this.socket_offset += readSize;
					notifyProgress();
				}
				inputStream.close();
			} catch (IOException e) {
				ASlog.e(TAG, "[sendFile] send IOException. " + e.toString());
				e.printStackTrace();
				onSendOver(ASdataClient.RESULT_STREAM);
			}
		}

		/**
		 * Checks existence first, then readability. Only the single-file path calls this.
		 */
		private boolean canBeSend(String filePath) {
			boolean result = false;
			File file = new File(filePath);
			if (!file.exists()) {
				ASlog.i(TAG, "[canBeSend] file is not exists: " + filePath);
			} else if (!file.canRead()) {
				ASlog.i(TAG, "[canBeSend] file can not be readed: " + filePath);
			} else {
				result = true;
			}
			return result;
		}
	}

	/**
	 * These run on the helper thread, not on the thread that called sendFile or sendFolder.
	 */
	private void notifyProgress2(ASTSFileInfo info, long currSize) {
		if (this.mob != null) {
			this.mob.notifyDataClientProgress(info, currSize);
		}
	}

	private void onSendOver2(ASTSFileInfo info, int result) {
		if (this.mob != null) {
			this.mob.onDataClientOver(info, result);
		}
	}

}
