/*
 * Runs a task on one shared static thread pool. execute() calls preExcute on the caller's thread,
 * which sets status 1 and a fresh task ID on mResultBean and then runs onPreExcute, so mResultBean
 * must already be set. It then submits this object to the pool. There, run() replaces mResultBean
 * with doExcute's result, and postExcute stamps the same ID and status 2 on it before
 * onPostExcute.
 */
package com.baidu.xcloud.pluginCloudStorage.impl;

import com.baidu.xcloud.pluginCloudStorage.bean.AsyncTaskBaseBean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * @brief 在线程池中执行的异步任务基类
 * 
 **/
public abstract class CloudStorageAsyncTask implements Runnable{

    //异步task全局唯一ID
    protected static final  AtomicLong  sGlobalTaskid = new AtomicLong(0);
    //异步执行结果
    protected AsyncTaskBaseBean mResultBean = null;
    //当前异步task的唯一ID
    private  String mTaskID = "";
    
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 10;
    
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * The queue holds 10 tasks. Up to 5 core threads start first, the next 10 tasks wait here, and
     * more threads are added up to 128. Past that, the executor's default policy rejects the task
     * with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * An {@link java.util.concurrent.Executor} that can be used to execute tasks
     * in parallel.
     */
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

    /**
     * 执行任务扩展
     */
    protected abstract AsyncTaskBaseBean doExcute();
    /**
     * 向外的统一接口
     */
    public void execute() {
        //预处理  
        preExcute();
        //内部执行线程池
        sExecutor.execute( this);
        //后处理在线程池中执行
    }    

    
    /**
    * 执行异步任务后的收尾函数
      *     
    */
    private void postExcute(){
        // doExcute returns a new bean, so the ID is set again here, and that bean must not be
        // null.
        mResultBean.setTaskId(mTaskID);
        mResultBean.setStatusType(2);
        onPostExcute();
    }
    
    /**
     * 执行task之前的预执行函数
     */
    public void onPreExcute(){
    }
     
    /**
     * 执行task之前的预执行函数
     */
    public void preExcute(){
        mResultBean.setStatusType(1);
        // The counter starts at 0, so the first task's ID is "1".
        mTaskID = "" + sGlobalTaskid.incrementAndGet();
        //设置唯一的任务ID
        mResultBean.setTaskId(mTaskID);
        onPreExcute();
    }
    
    /**
     * 执行完task之后的收尾函数
     */
    public void onPostExcute(){
    }
    
    @Override
    public void run() {
        mResultBean = doExcute();
        //后处理
        postExcute();
    }

}
