package com.amazon.redshift.core;

import com.amazon.redshift.AuthMech;

/** The settings that connect() parses. */
public class PGJDBCSettings {
    /** The server's host. */
    public String m_host;
    /** The server's port. */
    public int m_port;
    /** The database. */
    public String m_Schema;
    /** The user. */
    public String m_username;
    /** The user's password. */
    public String m_password;
    /** The login timeout, 0 for none. */
    public int m_loginTimeoutMS;
    /** The socket timeout, 0 for none. */
    public int m_socketTimeoutMS;
    /** The rows fetched per block. */
    public int m_rowsFetchedPerBlock;
    /** The blocking rows mode. */
    public int m_nRowMode;
    /** The SSL mode. */
    public AuthMech m_authMech;
    /** Whether the server's certificate is checked. */
    public boolean m_validate;
    /** The TCP keepalive interval, 0 for none. */
    public int m_newTCPConnectionKeepAliveMinutes;
    /** The lowest level of server message that is sent. */
    public String m_filterLevel;
}
