package com.amazon.redshift.core;

import com.amazon.redshift.AuthMech;

/** The settings that connect() parses. */
public class PGJDBCSettings {
    public String m_host;
    public int m_port;
    /** The database. */
    public String m_Schema;
    public String m_username;
    public String m_password;
    public int m_loginTimeoutMS;
    public int m_socketTimeoutMS;
    public int m_rowsFetchedPerBlock;
    public int m_nRowMode;
    public AuthMech m_authMech;
    /** Whether the server's certificate is checked. */
    public boolean m_validate;
    public int m_newTCPConnectionKeepAliveMinutes;
    /** The lowest level of server message that is sent. */
    public String m_filterLevel;
}
