/*
 * Names each pool thread with a fixed prefix plus a counter starting at 1, so names end in 1, 2, 3
 * in creation order, and logs once per thread created.
 */
package com.baidu.upload;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ClassName: AsyncTaskThreadFactory
 * Description: 异步任务处理
 */
final class AsyncTaskThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        Logger.debug("ThreadPoolFileTaskProcessor", "----------AsyncTask -----------------");
        return new Thread(r, "AsyncTask -----------------" + threadCounter.getAndIncrement());
    }
}
