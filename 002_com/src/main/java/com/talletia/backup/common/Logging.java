/*
 * Thin wrapper over android.util.Log that writes every message under the single tag CloudBackup,
 * prefixed with the caller's file, line and method. Each level method drops null messages and logs
 * only when the master switch and its own level flag are both true; all of these flags are
 * constants set to true.
 */
package com.talletia.backup.common;

import android.util.Log;

/**
 * 〈log 类〉
 * 
 */
public final class Logging
{
    /**
     * Master switch checked together with each per-level flag; clearing it silences all five level
     * methods.
     */
    private static final boolean ENABLE_LOG = true;
    
    private static final String TAG = "CloudBackup";
    
    private static final boolean DEBUG = true;
    
    private static final boolean WARNING = true;
    
    private static final boolean VERBOSE = true;
    
    private static final boolean INFO = true;
    
    private static final boolean ERROR = true;
    
    /**
     * The first frame outside Logging and Logger names the caller, e.g. "Foo.java[42](bar): ".
     * Any exception leaves the prefix empty.
     */
    private static final String getMethodInfo()
    {
        String info = "";
        try
        {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            // Index 0 is getMethodInfo itself and index 1 is the level method such as d, so the
            // search for the caller starts at 2 and then skips any frames whose class is Logger.
            int i = 2;
            while (stack[i].getClassName().equals(Logger.class.getName()))
            {
                i++;
            }
            StackTraceElement myStack = stack[i];
            info = myStack.getFileName() + "[" + myStack.getLineNumber() + "]" + "(" + myStack.getMethodName() + ")"
                + ": ";
        }
        catch (Exception e)
        {
            
        }
        
        return info;
    }
    
    public static void i(String msg)
    {
        if (ENABLE_LOG && INFO)
        {
            if (msg != null)
            {
                Log.i(TAG, getMethodInfo() + msg);
            }
        }
    }
    
    public static void d(String msg)
    {
        if (ENABLE_LOG && DEBUG)
        {
            if (msg != null)
            {
                Log.d(TAG, getMethodInfo() + msg);
            }
        }
    }
    
    public static void v(String msg)
    {
        if (ENABLE_LOG && VERBOSE)
        {
            if (msg != null)
            {
                Log.v(TAG, getMethodInfo() + msg);
            }
        }
    }
    
    public static void w(String msg)
    {
        if (ENABLE_LOG && WARNING)
        {
            if (msg != null)
            {
                Log.w(TAG, getMethodInfo() + msg);
            }
        }
    }
    
    public static void e(String msg)
    {
        if (ENABLE_LOG && ERROR)
        {
            if (msg != null)
            {
                Log.e(TAG, getMethodInfo() + msg);
            }
        }
    }
}
