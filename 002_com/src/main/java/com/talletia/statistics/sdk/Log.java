/*
 * Static logging front end that writes to android.util.Log under one fixed tag. Each level-named
 * public method passes its level and an optional Throwable to doLog. doLog filters by level,
 * formats the message with String.format when arguments are given, and prints it. When a Throwable
 * is passed, doLog then prints its message and its stack trace at the same level.
 */
package com.talletia.statistics.sdk;

import java.util.IllegalFormatException;

public class Log
{
  /**
   * Values match the android.util.Log priority constants, so doLog passes them straight to
   * println.
   */
  public static final int ASSERT = 7;
  public static final int DEBUG = 3;
  public static final int ERROR = 6;
  public static final int INFO = 4;
  private static final String TAG = "Vendor_Statistics";
  public static final int VERBOSE = 2;
  public static final int WARN = 5;

  public static void a(String msg, Object... params)
  {
    doLog(7, null, msg, params);
  }

  public static void a(String msg, Throwable tr, Object... params)
  {
    doLog(7, tr, msg, params);
  }

  public static void d(String msg, Object... params)
  {
    doLog(3, null, msg, params);
  }

  public static void d(String msg, Throwable tr, Object... params)
  {
    doLog(3, tr, msg, params);
  }

  // Only INFO and above are written out
  private static void doLog(int logLevel, Throwable tr, String msg, Object... params)
  {
    // A null message suppresses the whole call, including any attached Throwable.
    if ((logLevel > 3) && (msg != null))
    {
      // Without arguments the message is printed literally, so a stray '%' in it is harmless.
      if (params.length > 0)
      {
        try
        {
          msg = String.format(msg, params);
        }
        catch (IllegalFormatException ife)
        {
          // The raw pattern is kept and the call is raised to ERROR. For example, w("%d", "x")
          // prints "Error formatting log message [level=5]: %d" at level 6.
          msg = "Error formatting log message [level=" + logLevel + "]: " + msg;
          logLevel = 6;
        }
      }
      android.util.Log.println(logLevel, "Vendor_Statistics", msg);
      if (tr != null)
      {
        if (tr.getMessage() != null)
          android.util.Log.println(logLevel, "Vendor_Statistics", tr.getMessage());
        android.util.Log.println(logLevel, "Vendor_Statistics", android.util.Log.getStackTraceString(tr));
      }
    }
  }

  public static void e(String msg, Object... params)
  {
    doLog(6, null, msg, params);
  }

  public static void e(String msg, Throwable tr, Object... params)
  {
    doLog(6, tr, msg, params);
  }

  public static void i(String msg, Object... params)
  {
    doLog(4, null, msg, params);
  }

  public static void i(String msg, Throwable tr, Object... params)
  {
    doLog(4, tr, msg, params);
  }

  public static void v(String msg, Object... params)
  {
    doLog(2, null, msg, params);
  }

  public static void v(String msg, Throwable tr, Object... params)
  {
    doLog(2, tr, msg, params);
  }

  public static void w(String msg, Object... params)
  {
    doLog(5, null, msg, params);
  }

  public static void w(String msg, Throwable tr, Object... params)
  {
    doLog(5, tr, msg, params);
  }
}
