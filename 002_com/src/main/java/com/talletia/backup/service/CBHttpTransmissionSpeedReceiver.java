/*
 * Tracks the progress of an HTTP transfer from broadcasts carrying a "progress" extra, and derives
 * the bytes sent and the average speed. registerSpeedReceiver creates an instance, registers it on
 * the application context for the progress-status action and attaches a SpeedUpdater. Each
 * broadcast updates the shared fields and then calls updateSpeed, so the callback can read the
 * getters. A start broadcast (-1) has to arrive first to set the start time and total size;
 * without it, elapsed time is measured from zero. unRegisterSpeedReceiver detaches the callback
 * and unregisters.
 */
package com.talletia.backup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talletia.backup.common.BackupApplication;

public class CBHttpTransmissionSpeedReceiver extends BroadcastReceiver {

	private long length = 0;
	private int percent = 0; // 1 -100
	private long transmissionStartTime = 0;
	private long transmissionEndTime = 0;
	private long transmittedBytes = 0; // use percent and size
	private long transmittedBytesPerSecond = 0;

	private SpeedUpdater updater = null;
	
	public interface SpeedUpdater{
		public void updateSpeed();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			try {
				// A broadcast without the extra defaults to -2 and is handled as an abort.
				int curPercent = intent.getIntExtra("progress", -2);
				if (-1 == curPercent) { // -1代表开始传输
					TransmissionStart(intent);
				} else if (-2 == curPercent) { // -2代表传出中止
					TransmissionAbort();
				} else if (100 == curPercent) { // 100代表传输完成
					TransmissionComplete();
				} else { // 中间过程
					TransmissionContinue(curPercent);
				}
				// Runs after every branch, abort included; any exception, here or above, is only
				// printed.
				updater.updateSpeed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static CBHttpTransmissionSpeedReceiver registerSpeedReceiver(SpeedUpdater updater){
		CBHttpTransmissionSpeedReceiver receiver = null;
		try {
			receiver = new CBHttpTransmissionSpeedReceiver();
			IntentFilter filter = new IntentFilter("com.talletia.backup.mmi.HttpUtils.PROGRESS_STATUS");
			BackupApplication.getContext().registerReceiver(receiver, filter);
			// If registration throws, null is returned and no updater is attached.
			receiver.updater = updater;
		} catch (Exception e) {
			e.printStackTrace();
			receiver = null;
		}
		return receiver;
	}
	
	public void unRegisterSpeedReceiver(){
		this.updater = null;
		try {
			BackupApplication.getContext().unregisterReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getTransmissionPercent() {
		return this.percent;
	}

	public long getTotalBytes() {
		return this.length;
	}

	public long getTransmittedBytes() {
		return this.transmittedBytes;
	}

	public long getSpeedBytesPerSecond() {
		return this.transmittedBytesPerSecond;
	}

	private void TransmissionContinue(int curPercent) {
		// Only values from 1 to 99 that are strictly above the last value are accepted, so
		// duplicate or out-of-order broadcasts change nothing.
		if (curPercent > 0 && curPercent < 100 && curPercent > this.percent) {
			this.percent = curPercent;

			// The multiply happens before the divide and is done in long, e.g. 25 * 2,000,000 /
			// 100 = 500,000 bytes.
			transmittedBytes = this.percent * this.length / 100;

			// 计算平均速度
			transmissionEndTime = System.currentTimeMillis();
			long passTimeInMS = transmissionEndTime - transmissionStartTime;

			// Math.max avoids a divide by zero when both times fall in the same millisecond, e.g.
			// 500,000 * 1000 / 2,000 ms = 250,000 bytes/s.
			transmittedBytesPerSecond = transmittedBytes * 1000 / Math.max(passTimeInMS, 1);

			System.out.println("ZY:percent:" + this.percent);
			System.out.println("ZY:transmittedBytes:" + transmittedBytes);
		}
	}

	/**
	 * Changes no state, so the last percent, bytes and speed stay readable.
	 */
	private void TransmissionAbort() {
	}

	private void TransmissionComplete() {
		this.percent = 100;
		// The full size is counted whatever the last percent was.
		this.transmittedBytes = length;

		// 计算平均速度
		transmissionEndTime = System.currentTimeMillis();
		long passTimeInMS = transmissionEndTime - transmissionStartTime;

		transmittedBytesPerSecond = transmittedBytes * 1000 / Math.max(passTimeInMS, 1);
	}

	private void TransmissionStart(Intent intent) {
		transmissionStartTime = System.currentTimeMillis();
		// The total size is read from the "token" extra; a missing value gives 0, which makes
		// every byte count and speed 0. The reset percent lets the next transfer's values pass the
		// increasing check, while bytes and speed keep their old values until then.
		this.length = intent.getLongExtra("token", 0);
		this.percent = 0;
	}
}
