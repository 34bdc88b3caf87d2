/*
 * Holds a Running, Blocked or Dead state that is shared between a job and whatever controls it,
 * read and written through synchronized methods. isCancelled is the polling point the tasks use:
 * it sleeps in one-second steps while the state is Blocked, then reports whether the state is
 * Dead.
 */
package com.talletia.backup.clouddisk.controller;

import com.talletia.backup.clouddisk.constants.MediaConstants.Thread_Status;
import com.talletia.backup.common.Logger;

public class ThreadStatus {
    private Thread_Status state;

    public ThreadStatus() {
        // Starts Dead, so a job must call setRunning before its tasks poll, or the first
        // isCancelled call reads as a cancel.
        this.setState(Thread_Status.Dead);
    }

    private synchronized void setState(Thread_Status newState) {
        this.state = newState;
    }

    private synchronized Thread_Status currentState() {
        return this.state;
    }

    public void setRunning() {
        this.setState(Thread_Status.Running);
    }

    public void setDead() {
        this.setState(Thread_Status.Dead);
    }

    public void setBlocked() {
        this.setState(Thread_Status.Blocked);
    }

    public boolean isDead() {
        return this.currentState() == Thread_Status.Dead;
    }

    public boolean isBlocked() {
        return this.currentState() == Thread_Status.Blocked;
    }

    public boolean isRunning() {
        return this.currentState() == Thread_Status.Running;
    }

    public void waitWhileBlocked() {
        while (isBlocked()) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop keeps waiting until the state leaves
                // Blocked.
                Logger.debug(e.getMessage());
            }
        }
    }

    public boolean isCancelled() {
        this.waitWhileBlocked();
        return this.isDead();
    }
}
