package com.baidu.xcloud.pluginCloudStorage.impl;

import com.baidu.xcloud.account.AccountInfo;
import com.baidu.xcloud.cloudstorage.base.PCSLog;
import com.baidu.xcloud.pluginCloudStorage.bean.AsyncTaskBaseBean;
import com.baidu.xcloud.pluginCloudStorage.interf.ICloudStorageListener;

import java.lang.reflect.Method;

/**
 * @brief 实现云存储接口的基类
 * 
 * 功能描述：
 * （1）利用java反射的方法，来执行传入参数对象中的接口，
 * （2）其中传入参数的对象要求为继承自监听器接口，或者为示例化后的监听器对象都可以执行
 * 
 **/
public abstract class CallbackAsyncTask extends CloudStorageAsyncTask {
    private static final String TAG = "CallbackAsyncTask";

    // Callback接口对象
    private ICloudStorageListener mCloudStorageListener = null;
    // 回调接口方法参数列表
    private Class<?>[] mParaClassType = null;
    // 回调的方法名称
    private String mMethodName = "";
    // Task的唯一应用ID
    protected static final String TASKID_KEY = "TASKIDLISTEN";

    // 账号信息
    private AccountInfo mAccountInfo = null;

    // 是否在调用onPreExcute是发出回调的标志
    private static boolean mNotifyAsyncTaskBaseBeanBeginStatus = false;

    public static final String NOTIFY_BEGIN_STATUS_KEY = "NOTIFY_BEGIN_STATUS";
    
    /**
     * 执行任务扩展
     */
    @Override
    protected abstract AsyncTaskBaseBean doExcute();

    /**
     * @param accountInfo
     *            :账号信息
     * @param callbackObj
     *            :回调对象
     * @param methodName
     *            :回调的方法名
     * @param paramClassType
     *            ：回调方法的参数类型
     */
    public CallbackAsyncTask(AccountInfo accountInfo,
            ICloudStorageListener callbackObj, String methodName,
            Class<?>[] paramClassType) {
        this.mAccountInfo  = accountInfo;
        mCloudStorageListener = callbackObj;
        mMethodName = methodName;
        mParaClassType = paramClassType;
        try {
            // paramClassType must hold at least one type. Its first type is built through its
            // no-argument constructor, and it becomes the result bean only if it is an
            // AsyncTaskBaseBean; otherwise mResultBean stays null.
            Object temp = mParaClassType[0].newInstance();
            if (temp instanceof AsyncTaskBaseBean) {
                this.mResultBean = (AsyncTaskBaseBean) temp;
            }
        } catch (IllegalAccessException e) {

            e.printStackTrace();

        } catch (InstantiationException e) {

            e.printStackTrace();

        }
    }

    /**
     * Attempt to find a {@link Method} on the class of the supplied target with
     * the supplied name and parameter types. Searches all superclasses up to
     * <code>Object</code>.
     * <p>
     * Returns <code>null</code> if no {@link Method} can be found.
     * 
     * @param target
     *            the object whose class is introspected
     * @param name
     *            the name of the method
     * @param paramTypes
     *            the parameter types of the method
     * @return the Method object, or <code>null</code> if none found
     */
    protected static Method getDeclaredMethod(Object target, String name,
            Class<?>[] paramTypes) {

        // Walks from the runtime class up to, but not including, Object, so the most derived
        // declaration wins and methods declared only on Object are never found.
        for (Class<?> clazz = target.getClass(); clazz != Object.class; clazz = clazz
                .getSuperclass()) {
            try {
                return clazz.getDeclaredMethod(name, paramTypes);
            }
            catch (NoSuchMethodException ex) {
                // Method not found
                continue;
            }

        }
        return null;
    }

    /**
     * Invoke the specified method using reflection.
     * 
     * @param target
     *            the target object to invoke the method on
     * @param name
     *            the name of the method to invoke
     * @param paramTypes
     *            the parameter types of the method
     * @param args
     *            the invocation arguments (may be <code>null</code>)
     * @return the invocation result, if any
     */
    public static Object invokeMethod(Object target, String name,
            Class<?>[] paramTypes, Object[] args) {
        Method method = getDeclaredMethod(target, name, paramTypes);
        if (method == null)
            throw new IllegalArgumentException("Could not find method [" + name
                    + "] on target [" + target + "]");
        // getDeclaredMethod can return non-public methods, such as those of a listener declared as
        // a private or anonymous class, so access is opened before the call.
        method.setAccessible(true);
        Object result = null;
        try {
            // A failure inside the callback is only printed, and the result is then null. Only a
            // missing method reaches the caller, as IllegalArgumentException.
            result = method.invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setNotifyAsyncTaskBaseBeanBeginStatus(
            boolean mNotifyAsyncTaskBaseBeanBeginStatus) {
        // The flag is static, so it changes the begin notification for every task in the process.
        CallbackAsyncTask.mNotifyAsyncTaskBaseBeanBeginStatus = mNotifyAsyncTaskBaseBeanBeginStatus;
    }

    /**
     * 执行task之前的预执行函数
     */
    @Override
    public void onPreExcute() {
        PCSLog.d(TAG, "----onPreExcute----");
        PCSLog.d(TAG, mMethodName + " " + mParaClassType.toString());

        if (mCloudStorageListener != null) {
            PCSLog.d(TAG, "result:" + mResultBean);
            // The begin notice uses the same callback method as completion, so with the flag set
            // the listener gets the bean twice: first with status 1 and error code 0, then with
            // status 2.
            if (mNotifyAsyncTaskBaseBeanBeginStatus && mResultBean != null) {
                mResultBean.setErrorCode(0);
                mResultBean.add(TASKID_KEY, mAccountInfo.getExtra(TASKID_KEY));
                invokeMethod(mCloudStorageListener, mMethodName, mParaClassType,
                        new Object[] { mResultBean });
            }
        }
    }

    /**
     * 执行完task之后的收尾函数
     */
    @Override
    public void onPostExcute() {
        PCSLog.d(TAG, "----onPostExcute----");
        PCSLog.d(TAG, mMethodName + " " + mParaClassType.toString());

        if (mCloudStorageListener != null) {
            PCSLog.d(TAG, "result:" + mResultBean.toString());
            // This runs on a pool thread, reached from run, so the listener is called off the
            // caller's thread. The bean here is whatever doExcute returned.
            mResultBean.add(TASKID_KEY, mAccountInfo.getExtra(TASKID_KEY));
            invokeMethod(mCloudStorageListener, mMethodName, mParaClassType,
                    new Object[] { mResultBean });
        }
    }
}
