/*
 * Wraps android.util.Log behind one static level, so each message is written only when the level
 * allows it. Each written message gets the caller's method name, class and line number appended.
 */
package com.arcsoft.privarex;

import android.util.Log;

public class Logger
{
    private static int filter = 0;

    // 0: disable log.
    // 1: enable error logs only.
    // 2: enable warning and above logs.
    // 3: enable info and above logs.
    // 4: enable debug and above logs.
    // 5: enable verbose and above logs.
    private static byte logLevel = 0; 
	
    /**
     * Clamps the input: negative values become 0, which disables logging, and values above 5
     * become 127, which passes every level check. For example, 9 becomes 127 and 3 stays 3.
     */
    public static void setLogLevel(byte level)
    {
    	if (level < 0)
    	{
    		logLevel = 0;
    	} else if (level > 5)
    	{
    		logLevel = 127;
    	} else
    	{
    		logLevel = level;
    	}
    	
    	Log.v("LeCamLog", "Set log level: " + logLevel);
    }

	public static void setFilter(int filter)
	{
		Logger.filter = filter;
	}
    public static void debug(String tag, String msg)
    {
    	if (logLevel >= 4)
    	{
    		Log.d(tag, msg + callerLocation());
    	}
    }
    
    public static void info(String tag, String msg)
    {
    	if (logLevel >= 3)
    	{
    		Log.i(tag, msg + callerLocation());
    	}
    }
    
    public static void warn(String tag, String msg)
    {
    	if (logLevel >= 2)
    	{
    		Log.w(tag, msg + callerLocation());
    	}
    }

    public static void error(String tag, String msg)
    {
    	if (logLevel >= 1)
    	{
    		Log.e(tag, msg + callerLocation());
    	}
    }
    
    public static void errorWithCause(String tag, String msg, Throwable t)
    {
    	if (logLevel >= 1)
    	{
    		Log.e(tag, msg + callerLocation(), t);
    	}
    }

	/**
	 * Reads frame 4 of the current stack, which assumes the exact call depth through a public log
	 * method. Calling this from any other depth reports a different frame. A class name gets
	 * ".java" appended even when the frame belongs to a nested class.
	 */
	private static String callerLocation()
	{
		String[] callerInfo = new String[]{"", ""};
		StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
		if (stackTraces.length < 5)
		{
			error("MyLogger", "Stack is too shallow!!!");
			return "";
		}
		callerInfo[0] = " ，" + stackTraces[4].getMethodName() + " ";
		callerInfo[1] = " at (" + stackTraces[4].getClassName() + ".java" + ":"
				+ stackTraces[4].getLineNumber() + ")";
		return callerInfo[0] + callerInfo[1];
	}
}
