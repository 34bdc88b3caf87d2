/*
 * A no-op task that only logs, which loadTasks submits so each pool starts its threads before real
 * work arrives.
 */
package com.baidu.upload;

class EmptyRunnable implements Runnable {
    final ThreadPoolTaskProcessor processor;

    EmptyRunnable(ThreadPoolTaskProcessor fileTaskProcessor) {
        processor = fileTaskProcessor;
    }

    @Override
    public void run() {
        Logger.debug("ThreadPoolFileTaskProcessor", "----empty runnable------");
    }
}
