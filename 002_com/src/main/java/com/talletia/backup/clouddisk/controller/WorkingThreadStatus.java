/*
 * Holds the Dead, Running or Blocked state shared between a worker thread and its controller. Get
 * and set are synchronized. The worker polls isCancel at checkpoints, which both waits out a pause
 * and reports a stop.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.clouddisk.constants.MediaConstants.Thread_Status;
import com.talletia.backup.common.Logging;

public class WorkingThreadStatus {
	private Thread_Status threadStatus;
	public WorkingThreadStatus() {
		setThreadStatus(Thread_Status.Dead);
	}
	public void Start() {
		setThreadStatus(Thread_Status.Running);
	}
	public void end() {
		setThreadStatus(Thread_Status.Dead);
	}
	public void Block() {
		setThreadStatus(Thread_Status.Blocked);
	}
	public boolean isDead() {
		return getThreadStatus() == Thread_Status.Dead ? true : false;
	}
	public boolean isBlock() {
		return getThreadStatus() == Thread_Status.Blocked ? true : false;
	}
	public boolean isRunning() {
		return getThreadStatus() == Thread_Status.Running ? true : false;
	}
	private synchronized void setThreadStatus(Thread_Status newStatus) {
		this.threadStatus = newStatus;
	}
	private synchronized Thread_Status getThreadStatus() {
		return this.threadStatus;
	}
	/**
	 * Polls once a second while Blocked; an interrupt is only logged, so the loop keeps waiting
	 * until the status changes.
	 */
	public void pauseTime() {
		while(isBlock()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Logging.d(e.getMessage());
			}
		}
	}
	/**
	 * After any pause, true means the status was set to Dead.
	 */
	public boolean isCancel() {
		pauseTime();
		return isDead();
	}
}
