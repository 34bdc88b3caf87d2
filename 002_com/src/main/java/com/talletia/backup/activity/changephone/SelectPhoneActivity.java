/*
 * Screen where the user picks whether this device is the old or the new phone, then pairs the two
 * over Wi-Fi through one shared ASSDKAgent. On the old phone, initOldPhone starts an
 * IPAddrReceiver on OLD_PHONE_PORT. When that receiver reports over(), the peer's model is shown,
 * remoteIP is set, and ChangePhoneBackupActivity opens 1.5 s later. On the new phone, initNewPhone
 * registers mHandler and a receive observer. A scan result naming AP_NAME then triggers a join
 * request and an IPAddrSender broadcast, and a file status opens ChangePhoneRestoreActivity.
 * asAgentClient and remoteIP are static so that the static sendFile and sendDir reach the peer
 * chosen here.
 */
package com.talletia.backup.activity.changephone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talletia.backup.callback.CallBackInterface;
import com.talletia.backup.cloudbackup.userinfo.InfoMgr;
import com.talletia.backup.cloudbackup.userinfo.UseFunction;
import com.talletia.backup.common.CommonFunctionsFile;
import com.talletia.backup.common.PathInfo;
import com.talletia.backup.mmi.R;
import com.talletia.aliveshare.util.ASSDKAgent;
import com.talletia.aliveshare.util.FileSendListener;
import com.talletia.aliveshare.util.PeerInfo;
import com.talletia.aliveshare.util.ReceiveListener;
import com.talletia.aliveshare.util.TransferParams;

import java.io.File;
import java.util.List;

public class SelectPhoneActivity extends Activity {

	Context context;
	/**
	 * Both roles use this port: the old phone listens on it, and the new phone binds to it and
	 * broadcasts to it.
	 */
	private final static int OLD_PHONE_PORT = 18764;
	private IPAddrReceiver addrReceiver;
	private IPAddrSender addrSender;
	private static ASSDKAgent asAgentClient;

	/**
	 * Static, so the count is shared by sendFile and sendDir across activity instances; it starts
	 * at 1 and each call takes the next value.
	 */
	private static int sendId = 1;
	private static String remoteIP;
	private boolean bStopSend = false;

	/**
	 * Set only by initOldPhone; it makes onDestroy call releaseServices.
	 */
	private boolean needCloseAP = false;

	CallBackInterface addrReceiverCallBack = new CallBackInterface() {
		@Override
		public void update() {
		}

		@Override
		public void over() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView tv = (TextView) findViewById(R.id.tv_new_phone);
					// The model and IP are read before addrReceiver is set to null below; after
					// that point isCancel returns true.
					String model = addrReceiver.getReceiveModel();
					remoteIP = addrReceiver.getReceiveIP();
					tv.setText(model);
					addrReceiver = null;
					findViewById(R.id.cb_new_phone_find).setVisibility(View.GONE);
					findViewById(R.id.cb_new_phone).setBackgroundResource(R.drawable.new_phone_found);
					TextView title = (TextView) findViewById(R.id.tv_title);
					title.setText(R.string.changePhoneNewPhoneConnected);
					((TextView) findViewById(R.id.tv_find_msg)).setVisibility(View.INVISIBLE);
					// ChangePhoneBackupActivity opens 1500 ms after the found state is shown.
					title.postDelayed(backupAction, 1500);
				}
			});
		}

		@Override
		public boolean isCancel() {
			// Reports cancel once addrReceiver has been cleared, which over() and onDestroy both
			// do.
			return (addrReceiver == null);
		}
	};
	Runnable backupAction = new Runnable() {

		@Override
		public void run() {
			context.startActivity(new Intent(context, ChangePhoneBackupActivity.class));
		}
	};

	CallBackInterface addrSenderCallBack = new CallBackInterface() {
		@Override
		public void update() {
		}

		@Override
		public void over() {
		}

		@Override
		public boolean isCancel() {
			// bStopSend becomes true on the first progress or status callback from
			// dataReceiverObserver and is never reset.
			return bStopSend;
		}
	};

	ReceiveListener dataReceiverObserver = new ReceiveListener() {
		@Override
		public void onFileProgress(TransferParams fileInfo, long status) {
			bStopSend = true;
			String fileName = fileInfo.getFilePath();
			String progress = String.valueOf(status);
			System.out.println("alivesharepackreceiver-------" + fileName);
			System.out.println("alivesharepackreceiver-------" + progress);
		}

		@Override
		public void onFileStatus(TransferParams fileInfo, int status) {
			bStopSend = true;
			final String fileName = fileInfo.getFilePath();
			// sendFile stores the full path with setFileName, so, for example,
			// "/sdcard/b/data.zip" puts name "data.zip" and path "/sdcard/b/" in the bundle below.
			final String strPath = fileInfo.getFileName();
			String progress = String.valueOf(status);
			System.out.println("alivesharepackreceiver-------" + fileName);
			System.out.println("alivesharepackreceiver-------" + progress);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView title = (TextView) findViewById(R.id.tv_title);
					title.setText(R.string.changePhoneWaitRestore);
					// The restore screen opens 1500 ms after the wait message appears; this is
					// posted again for every status callback.
					title.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setClass(context, ChangePhoneRestoreActivity.class);
							Bundle mBundle = new Bundle();
							File file = new File(strPath);
							mBundle.putString("name", file.getName());
							mBundle.putString("path", file.getParent() + File.separator);
							intent.putExtras(mBundle);
							context.startActivity(intent);
						}
					}, 1500);
				}
			});
		}

		@Override
		public void onFileReceived(long pathId, TransferParams fileInfo) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The new phone's address until it announces itself is a setting, "change_phone_ip".
		remoteIP = PreferenceManager.getDefaultSharedPreferences(this).getString("change_phone_ip", "192.168.1.20");

		setContentView(R.layout.z_change_phone_select_phone);
	}

	@Override
	protected void onDestroy() {
		if (addrSender != null) {
			// stopSend only raises the flag; the broadcast thread closes its socket once its loop
			// ends.
			addrSender.stopSend();
			addrSender = null;
		}
		// Clearing the receiver makes addrReceiverCallBack.isCancel return true.
		addrReceiver = null;
		if (needCloseAP) {
			asAgentClient.releaseServices();
		}
		if (asAgentClient != null) {
			asAgentClient.start();
			asAgentClient = null;
		}

		super.onDestroy();
	}

	public void onClickTopBarBack(View v) {
		onBackPressed();
	}

	/**
	 * Needs asAgentClient, which is set only after a role is chosen. It sends to remoteIP, which
	 * holds the "change_phone_ip" preference until the receiver reports an announcement.
	 */
	public static void sendFile(String path) {
		File file_to_send = new File(path);
		//send a file
		TransferParams file = new TransferParams();
		file.setResumable("yes");
		file.setTotalSize(sendId++);
		file.setFilePath(file_to_send.getName());
		file.setFileName(path);
		file.setFileType("file");
		file.setState(0);
		// File.length gives 0 when the path does not exist.
		file.setTransferredSize(file_to_send.length());
		file.setChecksum("asdfghjkl");
		file.setMd5("1111122332343432");

		PeerInfo node = new PeerInfo();
		node.setHost(remoteIP);
		asAgentClient.startTransfer(node, file);
	}

	/**
	 * Builds the same parameters as sendFile, but with type "folder" and a size from
	 * CommonFunctionsFile.dirSize. It also registers dataSenderObserver on the shared agent before
	 * calling it.
	 */
	public static void sendDir(String path, FileSendListener dataSenderObserver) {
		File file_to_send = new File(path);
		//send a folder
		TransferParams file = new TransferParams();
		file.setResumable("yes");
		file.setTotalSize(sendId++);
		file.setFilePath(file_to_send.getName());
		file.setFileName(path);
		file.setFileType("folder");
		file.setState(0);
		file.setTransferredSize(CommonFunctionsFile.dirSize(file_to_send));
		file.setChecksum("asdfghjkl");
		file.setMd5("1111122332343432");

		PeerInfo node = new PeerInfo();
		node.setHost(remoteIP);
		//注册回调
		asAgentClient.registerSenderObserver(dataSenderObserver);
		asAgentClient.stopTransfer(node, file);
	}

	public void onClickOldPhone(View v) {
		CheckBox cb = (CheckBox) v;
		// Only a checked box starts the old-phone role. Both boxes are then made unclickable, so
		// the role cannot be switched or started again on this screen.
		if (cb.isChecked()) {
			cb.setClickable(false);
			CheckBox newPhone = (CheckBox) findViewById(R.id.cb_new_phone);
			newPhone.setChecked(false);
			newPhone.setClickable(false);
			TextView tv = (TextView) findViewById(R.id.tv_old_phone);
			tv.setText(Build.MODEL);
			initOldPhone();

			InfoMgr.reportUseFunction(UseFunction.WLAN_CHANGE_PHONE);
		}
	}

	private void initOldPhone() {
		// Unlike in initNewPhone, this agent gets no save path, receive observer or handler.
		asAgentClient = new ASSDKAgent(null);
		asAgentClient.bindContext(context);

		asAgentClient.resumeServices();
		asAgentClient.releaseServices();
		asAgentClient.checkState(17);
		needCloseAP = true;

		// Waits on OLD_PHONE_PORT for the new phone's broadcast; addrReceiverCallBack handles
		// completion and cancellation.
		addrReceiver = new IPAddrReceiver(addrReceiverCallBack, OLD_PHONE_PORT);
		addrReceiver.startReceiver();

		((TextView) findViewById(R.id.tv_title)).setText(R.string.changePhoneFindNewPhone);
		TextView msg = (TextView) findViewById(R.id.tv_find_msg);
		msg.setText(R.string.changePhoneTouchOldPhone);
		msg.setVisibility(View.VISIBLE);
		findViewById(R.id.cb_new_phone_find).setVisibility(View.VISIBLE);
	}

	public void onClickNewPhone(View v) {
		CheckBox cb = (CheckBox) v;
		if (cb.isChecked()) {
			cb.setClickable(false);

			CheckBox oldPhone = (CheckBox) findViewById(R.id.cb_old_phone);
			oldPhone.setChecked(false);
			oldPhone.setClickable(false);

			TextView tv = (TextView) findViewById(R.id.tv_new_phone);
			tv.setText(Build.MODEL);
			initNewPhone();

			InfoMgr.reportUseFunction(UseFunction.WLAN_CHANGE_PHONE);
		}
	}

	/**
	 * processWifiScanResults matches this SSID exactly.
	 */
	private final String AP_NAME = "z_AliveShare";

	private void initNewPhone() {
		// Received data goes under PathInfo's data path, which mkSdDir creates first.
		String savePath = PathInfo.getDataFullPath();
		CommonFunctionsFile.mkSdDir(savePath);
		asAgentClient = new ASSDKAgent(savePath);
		asAgentClient.registerReceiverObserver(dataReceiverObserver);
		// mHandler receives the agent's messages, and scan results lead to processWifiScanResults.
		asAgentClient.setHandler(mHandler);
		asAgentClient.bindContext(context);

		asAgentClient.resumeServices();
		asAgentClient.releaseServices();
		asAgentClient.pauseServices();
		asAgentClient.stopTasks();

		((TextView) findViewById(R.id.tv_title)).setText(R.string.changePhoneFindOldPhone);
		TextView msg = (TextView) findViewById(R.id.tv_find_msg);
		msg.setText(R.string.changePhoneTouchNewPhone);
		msg.setVisibility(View.VISIBLE);
		findViewById(R.id.cb_old_phone_find).setVisibility(View.VISIBLE);
	}

	private void processWifiConnectSuccess() {
	}

	/**
	 * Stays true after the first match, so later scan results never issue a second join request or
	 * broadcast.
	 */
	boolean hasJoin = false;

	private void processWifiScanResults() {
		List<ScanResult> wifiList = asAgentClient.getTaskList();
		for (int i = 0; i < wifiList.size(); i++) {
			System.out.println("scanresults: " + i);
			System.out.println("scanresults ---- SSID is " + wifiList.get(i).SSID);
			System.out.println("scanresults ---- BSSID is " + wifiList.get(i).BSSID);
			System.out.println("scanresults ---- capabilities is " + wifiList.get(i).capabilities);
			// The first matching SSID wins: the request and the broadcast start once and the
			// method returns, skipping the delayed stopTasks below.
			if (wifiList.get(i).SSID.equals(AP_NAME) && !hasJoin) {
				hasJoin = true;
				asAgentClient.sendRequest(AP_NAME, "", 17);
				startBroadcastIP();
				return;
			}
		}
		// With no match, stopTasks is called again after 1000 ms, unless onDestroy has already
		// cleared the agent.
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.postDelayed(new Runnable() {
			public void run() {
				if (asAgentClient != null) {
					asAgentClient.stopTasks();
				}
			}
		}, 1000);

	}

	private void startBroadcastIP() {
		// Guards against creating a second sender when called again.
		if (null == addrSender) {
			final TextView title = (TextView) findViewById(R.id.tv_title);
			// No IPv4 address yet after joining, so retry every 1000 ms until getLocalIp returns
			// one.
			if (IPAddrSender.getLocalIp() == null) {
				//等待连接成功
				title.postDelayed(new Runnable() {
					@Override
					public void run() {
						startBroadcastIP();
					}
				}, 1000);
			} else {
				addrSender = new IPAddrSender(addrSenderCallBack, OLD_PHONE_PORT);
				addrSender.startSend();
				// The UI update is queued on the title view and runs on the main thread.
				title.post(new Runnable() {
					@Override
					public void run() {
						title.setText(R.string.changePhoneOldPhoneConnected);
						((TextView) findViewById(R.id.tv_find_msg)).setVisibility(View.INVISIBLE);
						findViewById(R.id.cb_old_phone_find).setVisibility(View.GONE);
						findViewById(R.id.cb_old_phone).setBackgroundResource(R.drawable.old_phone_found);
					}
				});

			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The log lines label each message code, and 257 is the code that leads to
			// processWifiScanResults.
			switch (msg.what) {
				case 257:
					System.out.println("callbackmsg ---- scan wifi list ready");
					processWifiScanResults();
					break;
				case 259:
					System.out.println("callbackmsg ---- wifi connected!");
					processWifiConnectSuccess();
					break;
				case 260:
					System.out.println("callbackmsg ---- ap established");
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
}
