package com.amazon.redshift.core;

/** The setting keys that connect() reads. */
public class PGJDBCPropertyKey {

    /** The keys that connect() requires. */
    public static String[] getRequiredKeys() {
        return new String[] {"Host", "Port", "ConnSchema", "UID", "PWD"};
    }

    /** The keys that connect() reads when given. */
    public static String[] getOptionalKeys() {
        return new String[] {"BlockingRowsMode", "FilterLevel", "tcpKeepAlive", "TCPKeepAliveMinutes", "ssl",
            "AuthMech", "sslfactory", "socketTimeout", "loginTimeout"};
    }
}
