/*
 * Delayed retry posted by FeedbackClient.scheduleRetry: it runs feedback2 again, then calls
 * cancelRetry on the owner.
 */
package com.talletia.feedback.sdk;

class ConnectRetryTask implements Runnable {

    final FeedbackClient owner;

    ConnectRetryTask(FeedbackClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.feedback2();
        this.owner.cancelRetry();
    }
}
