package com.talletia.backup.common;

/**
 * The log calls of the backup screens and engines under their own names; each level prints through
 * {@link Logging}, so all share its tag and caller prefix.
 */
public final class Logger
{
    private Logger()
    {
    }
    
    public static void log(String msg)
    {
        Logging.d(msg);
    }
    
    public static void verbose(String msg)
    {
        Logging.v(msg);
    }
    
    public static void debug(String msg)
    {
        Logging.d(msg);
    }
    
    public static void d(String msg)
    {
        Logging.d(msg);
    }
    
    public static void logDebug(String msg)
    {
        Logging.d(msg);
    }
    
    public static void info(String msg)
    {
        Logging.i(msg);
    }
    
    public static void warn(String msg)
    {
        Logging.w(msg);
    }
    
    public static void w(String msg)
    {
        Logging.w(msg);
    }
    
    public static void error(String msg)
    {
        Logging.e(msg);
    }
    
    public static void e(String msg)
    {
        Logging.e(msg);
    }
    
    public static void logError(String msg)
    {
        Logging.e(msg);
    }
}
