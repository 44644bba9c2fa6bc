package com.amazon.redshift.core;

import com.amazon.dsi.core.impl.DSILogger;

/** The logger of a connection's session, named by prefix and connection id. */
public class PGLogger extends DSILogger implements IPGLogger {

    /** Creates the logger named prefix + connectionId. */
    public PGLogger(String prefix, int connectionId) {
        super(prefix + connectionId);
    }
}
