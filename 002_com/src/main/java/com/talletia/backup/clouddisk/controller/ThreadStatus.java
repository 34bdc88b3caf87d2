package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.clouddisk.constant.ThreadState;
import com.talletia.backup.common.Logger;

/**
 * The worker and the controlling thread share this state, so reads and writes go through
 * synchronized accessors. It starts Dead.
 */
public class ThreadStatus {
    private ThreadState state;

    public ThreadStatus() {
        this.setState(ThreadState.Dead);
    }

    private synchronized void setState(ThreadState newState) {
        this.state = newState;
    }

    private synchronized ThreadState currentState() {
        return this.state;
    }

    public void setRunning() {
        this.setState(ThreadState.Running);
    }

    public void setDead() {
        this.setState(ThreadState.Dead);
    }

    public void setBlocked() {
        this.setState(ThreadState.Blocked);
    }

    public boolean isDead() {
        return this.currentState() == ThreadState.Dead;
    }

    public boolean isBlocked() {
        return this.currentState() == ThreadState.Blocked;
    }

    public boolean isRunning() {
        return this.currentState() == ThreadState.Running;
    }

    /**
     * Polls once a second. An interrupt is logged and the wait continues, so only a state change
     * ends it.
     */
    public void waitWhileBlocked() {
        while (isBlocked()) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException localInterruptedException) {
                Logger.debug(localInterruptedException.getMessage());
            }
        }
    }

    /**
     * Pauses the caller while Blocked, and only Dead counts as cancelled.
     */
    public boolean isCancelled() {
        this.waitWhileBlocked();
        return this.isDead();
    }
}
