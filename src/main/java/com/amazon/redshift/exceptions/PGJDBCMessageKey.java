/*
 * Names the driver's message keys, whose texts are loaded under component 101.
 */
package com.amazon.redshift.exceptions;

/** The driver's message keys, component 101. */
public enum PGJDBCMessageKey {
    DRIVER_DEFAULT_PROP_ERR,
    CONN_SESSION_ERR,
    CONN_INVALID_PROPERTY_VALUE,
    CONN_PROPERTY_CONFLICT_ERR,
    CONN_DICONNECT_ERR,
    CONN_EXECUTE_ERR,
    SERVER_MESSAGE
}
