/*
 * Framework code logs through these static methods, so any change here affects all logging at
 * once; callers still evaluate arguments, such as concatenated messages, before each call.
 */
package com.beltatra.presto.util;

/**
 * Logging entry points; all output is disabled.
 */
public class Log2
{
    public static void logError(String message)
    {
    }

    public static void logErrorWithCause(String message, Throwable cause)
    {
    }

    public static void logException(Throwable ex)
    {
    }

    public static void logIf(boolean flag, String message)
    {
    }

    public static void logInfo(String message)
    {
    }

    public static void logInfoWithCause(String message, Throwable cause)
    {
    }

    public static void logThrowable(Throwable ex)
    {
    }

	public static void logDebug(String message)
	{
	}
}
