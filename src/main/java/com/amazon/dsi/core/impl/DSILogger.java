package com.amazon.dsi.core.impl;

import com.amazon.support.ILogger;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/** A logger that writes through java.util.logging: trace at FINEST, errors at FINE. */
public class DSILogger implements ILogger {

    private final Logger m_logger;

    /** Creates the logger of that name. */
    public DSILogger(String name) {
        m_logger = Logger.getLogger(name);
    }

    @Override
    public void setLocale(Locale locale) {
        // java.util.logging writes the texts as they are given, so the locale changes nothing.
    }

    @Override
    public void logTrace(String message) {
        m_logger.finest(message);
    }

    @Override
    public void logError(String message, Throwable error) {
        m_logger.log(Level.FINE, message, error);
    }
}
