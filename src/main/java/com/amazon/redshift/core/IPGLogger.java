package com.amazon.redshift.core;

import com.amazon.support.ILogger;

/** The logger of a connection's session. */
public interface IPGLogger extends ILogger {
}
