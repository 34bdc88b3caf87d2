/*
 * Facade over a file sender, a file-receiving TCP server and a Wi-Fi/hotspot client, each built
 * lazily on first use and then reused. bindContext stores the context, starts the receive server
 * and Wi-Fi monitoring, and registers the handler on the Wi-Fi client; start() undoes those same
 * steps. The agent registers itself as listener on the sender and server, so their callbacks
 * arrive here and are passed on to whichever observers were registered. Ten public methods are
 * single calls into the Wi-Fi client and two into the sender.
 */
package com.talletia.aliveshare.util;

import android.content.Context;
import android.os.Handler;

import java.util.List;

public class ASSDKAgent implements FileSendListener, ReceiveListener {
	/**
	 * Given to the receive server when it is built, and later as its root path through setAgentId;
	 * stays null if the constructor gets null.
	 */
	private String agentId = null;
	private final String tag = "ASSDKAgent";
	private FileSendManager transferManager = null;
	private FileReceiveServer connectionManager = null;
	private FileSendListener senderObserver = null;
	private ReceiveListener receiverObserver = null;
	private WifiDevClient serviceController = null;
	/**
	 * Registered on the Wi-Fi client only inside bindContext, so setHandler must come first or
	 * null is registered.
	 */
	private Handler handler = null;
	private Context context = null;

	/**
	 * Reverses bindContext: stops the receive server and monitoring, restores the saved Wi-Fi
	 * state and clears all three handler registrations.
	 */
	public void start() {
		getConnectionManager().stopServer();
		getServiceController().stopMonitoring();
		getServiceController().restoreWifiState();
		getServiceController().clearConnectHandler();
		getServiceController().clearScanHandler();
		getServiceController().clearApHandler();
	}

	private FileSendManager getTransferManager() {
		if (transferManager == null) {
			transferManager = new FileSendManager();
			transferManager.setListener(this);
		}
		return transferManager;
	}

	private FileReceiveServer getConnectionManager() {
		if (connectionManager == null) {
			connectionManager = new FileReceiveServer(agentId);
			connectionManager.setListener(this);
		}
		return connectionManager;
	}

	/**
	 * The Wi-Fi client keeps the context it was built with; any call before bindContext builds it
	 * with a null context, and that instance is kept.
	 */
	private WifiDevClient getServiceController() {
		if (serviceController == null) {
			serviceController = new WifiDevClient(context);
		}
		return serviceController;
	}

	public void pauseServices() {
		this.getServiceController().enableWifi();
	}

	public void resumeServices() {
		this.getServiceController().disableWifi();
	}

	public void addTask(String taskId) {
		this.getServiceController().joinSsid(taskId);
	}

	public void stopTasks() {
		this.getServiceController().startScan();
	}

	public void releaseServices() {
		this.getServiceController().closeAp();
	}

	public void setServicePriority(int priority) {
		this.getServiceController().joinNetwork(priority);
	}

	public boolean checkState(int state) {
		return this.getServiceController().enableNetwork(state);
	}

	public List getTaskList() {
		return this.getServiceController().getScanResults();
	}

	public void removeTask(String taskId) {
		this.getServiceController().disconnectSsid(taskId);
	}

	public void sendRequest(String ip, String taskId, int reServ) {
		this.getServiceController().joinNetwork(ip, taskId, reServ);
	}

	public void startTransfer(PeerInfo targetDevice, TransferParams taskParams) {
		this.getTransferManager().sendFile(targetDevice, taskParams);
	}

	public void stopTransfer(PeerInfo targetDevice, TransferParams taskParams) {
		this.getTransferManager().sendFolder(targetDevice, taskParams);
	}

	/**
	 * Sender callbacks go to senderObserver; while none is registered they are dropped.
	 */
	@Override
	public void onStatusChanged(TransferParams task, int newStatus) {
		if (senderObserver != null) {
			senderObserver.onStatusChanged(task, newStatus);
		}
	}

	@Override
	public void onProgressChanged(TransferParams task, long progress) {
		if (senderObserver != null) {
			senderObserver.onProgressChanged(task, progress);
		}
	}

	/**
	 * Receiver callbacks likewise go to receiverObserver or are dropped.
	 */
	@Override
	public void onFileReceived(long fileSize, TransferParams taskParams) {
		if (receiverObserver != null) {
			receiverObserver.onFileReceived(fileSize, taskParams);
		}
	}

	@Override
	public void onFileStatus(TransferParams taskParams, int finalStatus) {
		if (receiverObserver != null) {
			receiverObserver.onFileStatus(taskParams, finalStatus);
		}
	}

	@Override
	public void onFileProgress(TransferParams taskParams, long progress) {
		if (receiverObserver != null) {
			receiverObserver.onFileProgress(taskParams, progress);
		}
	}

	public ASSDKAgent(String appId) {
		if (appId != null) {
			this.agentId = appId;
		}
	}

	public void initSdk(Context context) {
		new StatisticReporter().reportLaunchAsync(context);
	}

	public void bindContext(Context ctx) {
		// Stored first because getServiceController below reads this field when it builds the
		// Wi-Fi client.
		this.context = ctx;
		DeviceInfo.init(ctx);
		this.getConnectionManager().startServer();
		this.getServiceController().startMonitoring();
		this.getServiceController().saveWifiState();
		this.getServiceController().registerConnectHandler(handler);
		this.getServiceController().registerScanHandler(handler);
		this.getServiceController().registerApHandler(handler);
		return;
	}

	public void setHandler(Handler deviceHandler) {
		this.handler = deviceHandler;
	}

	public void registerSenderObserver(FileSendListener senderObserver) {
		LogUtil.logInfo(tag, "registerDataSenderObserver enter");
		this.senderObserver = senderObserver;
	}

	public void registerReceiverObserver(ReceiveListener receiverObserver) {
		LogUtil.logInfo(tag, "registerDataReceiverObserver enter");
		this.receiverObserver = receiverObserver;
		return;
	}

	/**
	 * Null is ignored; if the receive server already exists its root path is updated, otherwise
	 * the new id is used when it is built.
	 */
	public void setAgentId(String id) {
		if (id != null) {
			agentId = id;
			if (connectionManager != null) {
				connectionManager.setRootPath(agentId);
			}
		}
		return;
	}
}
