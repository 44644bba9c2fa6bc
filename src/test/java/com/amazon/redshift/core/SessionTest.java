/*
 * Exercises a connected session against a local server: settings parsing and validation, SSL,
 * server notices filtered by level, transactions, savepoints, isolation, session end and statement
 * creation. Host supplies default settings, so each connect lists only what differs. Effects are
 * read back either as the last warning after the session raises a notice, or through a second
 * session opened with DriverManager, which sees only committed rows. The warned and refused
 * helpers cover the two outcomes of a bad setting: a single warning with a fallback value, or
 * connect throwing an exact message.
 */
package com.amazon.redshift.core;

import com.amazon.dsi.core.utilities.Variant;
import com.amazon.support.exceptions.ErrorException;
import org.junit.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.Assert.*;

public class SessionTest {

    private final Host m_host = new Host();

    @Test
    public void connectParsesSettings() throws Exception {
        final PGJDBCConnection c = m_host.connect();
        final PGJDBCSettings s = c.getConnectionSettings();
        // The joined string fixes the parsed values for Host's defaults, including auth DISABLE,
        // filter NOTICE, 5 keep-alive minutes, 10000 rows per block and zero timeouts.
        assertEquals("localhost 5432 driverdb driver driver DISABLE false NOTICE 5 10000 0 0 0",
                String.join(" ", s.m_host, "" + s.m_port, s.m_Schema, s.m_username, s.m_password, "" + s.m_authMech,
                        "" + s.m_validate, s.m_filterLevel, "" + s.m_newTCPConnectionKeepAliveMinutes,
                        "" + s.m_rowsFetchedPerBlock, "" + s.m_nRowMode, "" + s.m_loginTimeoutMS,
                        "" + s.m_socketTimeoutMS));
        c.close();
    }

    /** Connects with the setting, and gives the parsed settings after checking the one warning it posts. */
    private PGJDBCSettings warned(String setting) throws Exception {
        // Clearing first makes the later count cover only this connect.
        m_host.m_warnings.clear();
        final PGJDBCConnection c = m_host.connect(setting);
        // Closing before the checks is fine because the settings are read from the connection
        // object afterwards.
        c.close();
        assertEquals(setting, 1, m_host.m_warnings.size());
        // Only the key, the text before "=", is matched, so the rest of the warning text is free
        // to vary.
        assertTrue(m_host.m_warnings.get(0).startsWith("[Amazon]Invalid value for " + setting.split("=")[0]));
        return c.getConnectionSettings();
    }

    private void refused(String expected, String... settings) {
        try {
            m_host.connect(settings);
            fail(expected);
        } catch (ErrorException e) {
            assertEquals(expected, e.getMessage());
        }
    }

    @Test
    public void connectRules() throws Exception {
        // A non-numeric port is not softened to a warning; connect throws with the nested parse
        // message.
        refused("[Amazon]Driver property error: [Amazon]The value x is not a number.", "Port=x");
        // Invalid values do not share one fallback: -1 and x end at 0 while 3 ends at 5.
        assertEquals(0, warned("BlockingRowsMode=-1").m_nRowMode);
        assertEquals(5, warned("BlockingRowsMode=3").m_nRowMode);
        assertEquals(0, warned("BlockingRowsMode=x").m_nRowMode);
        assertEquals(5, warned("TCPKeepAliveMinutes=x").m_newTCPConnectionKeepAliveMinutes);
        assertEquals(5, warned("TCPKeepAliveMinutes=-2").m_newTCPConnectionKeepAliveMinutes);
        // A zero socket timeout and a negative login timeout both warn, yet each ends at 0.
        assertEquals(0, warned("socketTimeout=0").m_socketTimeoutMS);
        assertEquals(0, warned("loginTimeout=-1").m_loginTimeoutMS);
        final PGJDBCConnection c = m_host.connect("socketTimeout=7", "loginTimeout=3");
        // Seconds are stored as milliseconds: 7 becomes 7000 and 3 becomes 3000.
        assertEquals(7000, c.getConnectionSettings().m_socketTimeoutMS);
        assertEquals(3000, c.getConnectionSettings().m_loginTimeoutMS);
        c.close();
        // Zero keep-alive minutes conflicts with tcpKeepAlive left at its default.
        refused("[Amazon]The settings tcpKeepAlive and TCPKeepAliveMinutes conflict.", "TCPKeepAliveMinutes=0");
        refused("[Amazon]The settings tcpKeepAlive and TCPKeepAliveMinutes conflict.", "tcpKeepAlive=false",
                "TCPKeepAliveMinutes=3");
        // The message lists the accepted AuthMech values.
        refused("[Amazon]Invalid value for AuthMech: DISABLE, ALLOW, PREFER, REQUIRE", "AuthMech=none");
        refused("[Amazon]The settings AuthMech and ssl conflict.", "ssl=true", "AuthMech=DISABLE");
    }

    @Test
    public void sslChecksTheCertificateUnlessTheFactorySaysNot() throws Exception {
        for (String factory : new String[] {"com.amazon.redshift.ssl.NonValidatingFactory",
            PGCoreUtils.NON_VALIDATING_SSL_FACTORY}) {
            final PGJDBCConnection c = m_host.connect("AuthMech=REQUIRE", "sslfactory=" + factory);
            // The session's own row in pg_stat_ssl reports t, proving the channel is encrypted
            // with either factory name.
            assertEquals("[Amazon]Server message: t",
                    m_host.notice(c, "(SELECT ssl FROM pg_stat_ssl WHERE pid = pg_backend_pid())"));
            c.close();
        }
        try {
            // Without a non-validating factory, connect is expected to fail with a session error.
            m_host.connect("AuthMech=REQUIRE");
            fail();
        } catch (ErrorException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("[Amazon]Session error: "));
        }
    }

    @Test
    public void serverWarningsReachTheListenerAboveTheFilterLevel() throws Exception {
        final PGJDBCConnection c = m_host.connect();
        // Committing with no open transaction makes the server warn, and at the NOTICE level that
        // warning reaches the listener.
        c.commit();
        assertEquals("[Amazon]Server message: there is no transaction in progress", m_host.m_warnings.get(0));
        c.close();
        m_host.m_warnings.clear();
        // With FilterLevel=ERROR the same warning is filtered out before the listener.
        final PGJDBCConnection quiet = m_host.connect("FilterLevel=ERROR");
        quiet.commit();
        assertTrue(m_host.m_warnings.isEmpty());
        quiet.close();
    }

    /** The count that the query with one parameter gives in a second session. */
    private static int count(String query, Object value) throws Exception {
        // The second session is independent of the driver, so it only counts rows the driver
        // session committed.
        try (Connection second = Host.second(); PreparedStatement count = second.prepareStatement(query)) {
            count.setObject(1, value);
            final ResultSet r = count.executeQuery();
            r.next();
            return r.getInt(1);
        }
    }

    private PGJDBCConnection withTable() throws Exception {
        final PGJDBCConnection c = m_host.connect();
        // The table persists between tests, so truncating gives each test an empty start.
        exec(c, "CREATE TABLE IF NOT EXISTS t (v text); TRUNCATE t");
        return c;
    }

    private static void exec(PGJDBCConnection c, String sql) throws Exception {
        c.getPostgresqlClient().directExecuteImmediately(sql);
    }

    @Test
    public void transactionsCommitOrRollBack() throws Exception {
        final PGJDBCConnection c = withTable();
        c.beginTransaction();
        exec(c, "INSERT INTO t VALUES ('a')");
        c.rollback();
        assertEquals(0, count("SELECT count(*) FROM t WHERE v = ?", "a"));
        c.beginTransaction();
        exec(c, "INSERT INTO t VALUES ('a')");
        c.commit();
        assertEquals(1, count("SELECT count(*) FROM t WHERE v = ?", "a"));
        c.close();
    }

    @Test
    public void savepointsUndoOnlyWhatFollowed() throws Exception {
        final PGJDBCConnection c = withTable();
        c.beginTransaction();
        exec(c, "INSERT INTO t VALUES ('a')");
        c.createSavepoint("s");
        exec(c, "INSERT INTO t VALUES ('b')");
        // Rolling back to the savepoint drops only the insert of b made after it.
        c.rollback("s");
        c.commit();
        assertEquals(1, count("SELECT count(*) FROM t WHERE v = ?", "a"));
        assertEquals(0, count("SELECT count(*) FROM t WHERE v = ?", "b"));
        c.beginTransaction();
        c.createSavepoint("s");
        // Once released the savepoint no longer exists, so rolling back to it must throw.
        c.releaseSavepoint("s");
        try {
            c.rollback("s");
            fail();
        } catch (ErrorException expected) {
        }
        c.close();
    }

    @Test
    public void isolationSetsTheSessionDefault() throws Exception {
        final PGJDBCConnection c = m_host.connect();
        c.setProperty(26, new Variant(7, 8L));
        // The value 8 is expected to set the session default to serializable.
        assertEquals("[Amazon]Server message: serializable",
                m_host.notice(c, "current_setting('default_transaction_isolation')"));
        assertEquals(8L, c.getProperty(26).getLong());
        try {
            c.setProperty(26, new Variant(0, "x"));
            fail();
        } catch (ErrorException e) {
            // A rejected value leaves the previously set isolation in place.
            assertEquals(8L, c.getProperty(26).getLong());
        }
        c.close();
    }

    @Test
    public void closeAndDisconnectEndTheSession() throws Exception {
        for (boolean close : new boolean[] {true, false}) {
            final PGJDBCConnection c = m_host.connect();
            // The backend pid is taken by stripping every non-digit from the notice text.
            final int pid = Integer.parseInt(m_host.notice(c, "pg_backend_pid()").replaceAll("\\D", ""));
            if (close) {
                c.close();
            } else {
                c.disconnect();
            }
            // The server ends the backend soon after the session closes.
            int tries = 0;
            // At most 30 sleeps of 100 ms, about three seconds, before the final count decides.
            while (0 < count("SELECT count(*) FROM pg_stat_activity WHERE pid = ?", pid) && tries++ < 30) {
                Thread.sleep(100);
            }
            assertEquals(0, count("SELECT count(*) FROM pg_stat_activity WHERE pid = ?", pid));
        }
    }

    @Test
    public void statementsAreMadeOnTheSession() throws Exception {
        final PGJDBCConnection c = m_host.connect();
        // Both plain and prepared statement creation return the driver's own statement type.
        assertTrue(c.createStatement() instanceof PGJDBCStatement);
        assertTrue(c.prepareStatement() instanceof PGJDBCStatement);
        c.close();
    }
}
