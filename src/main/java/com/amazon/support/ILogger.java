package com.amazon.support;

import java.util.Locale;

/** A logger of the driver and its connections. */
public interface ILogger {

    /** Sets the locale of the log. */
    void setLocale(Locale locale);

    /** Logs a trace message. */
    void logTrace(String message);

    /** Logs an error. */
    void logError(String message, Throwable error);
}
