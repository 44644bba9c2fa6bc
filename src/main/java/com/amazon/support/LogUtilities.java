package com.amazon.support;

import java.util.Arrays;

/** Helpers that log function entrances and errors. */
public class LogUtilities {

    /** Logs the calling class and method with the arguments, at trace level. */
    public static void logFunctionEntrance(ILogger log, Object... args) {
        final StackTraceElement caller = new Throwable().getStackTrace()[1];
        log.logTrace(caller.getClassName() + "." + caller.getMethodName() + Arrays.toString(args));
    }

    /** Logs the exception. */
    public static void logError(Exception e, ILogger log) {
        log.logError(e.getMessage(), e);
    }
}
