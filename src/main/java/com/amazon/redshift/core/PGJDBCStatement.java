package com.amazon.redshift.core;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.redshift.client.PGClient;

/** A statement on a connection's session. */
public class PGJDBCStatement implements IStatement {

    private final PGJDBCConnection m_connection;
    private final PGClient m_client;
    private final int m_socketTimeoutMS;

    /** Creates a statement on the connection's session. */
    public PGJDBCStatement(PGJDBCConnection connection, PGClient client, int socketTimeoutMS) {
        m_connection = connection;
        m_client = client;
        m_socketTimeoutMS = socketTimeoutMS;
    }
}
