/*
 * Checks how a connection's toNativeSQL rewrites JDBC escape syntax into server SQL. Procedure
 * calls become SELECT, scalar function escapes are unwrapped with some JDBC names mapped to server
 * names, and quoted literals are left alone. Most tests use an unconnected connection from Host;
 * the last connects and runs the rewritten text.
 */
package com.amazon.redshift.core;

import org.junit.Test;

import static org.junit.Assert.*;

public class NativeSqlTest {

    private final Host m_host = new Host();

    @Test
    public void procedureCallBecomesSelect() throws Exception {
        final PGJDBCConnection c = m_host.connection();
        assertEquals("SELECT proc(1, 'a')", c.toNativeSQL("{call proc(1, 'a')}"));
        // Spacing and keyword case inside the braces are tolerated, and a call with no argument
        // list gains empty parentheses.
        assertEquals("SELECT proc()", c.toNativeSQL("{ CALL proc }"));
    }

    @Test
    public void scalarFunctionEscapesBecomeServerCalls() throws Exception {
        final PGJDBCConnection c = m_host.connection();
        // Nested escapes are both rewritten, while the same escape text inside quotes stays as
        // written.
        assertEquals("SELECT UPPER(LOWER('Ab')), '{fn x}'", c.toNativeSQL("SELECT {fn ucase({fn lcase('Ab')})}, '{fn x}'"));
        // The date escape is not rewritten, and the doubled quote keeps the following escape
        // inside the literal.
        assertEquals("SELECT {d '2020-01-01'}, 'it''s {fn x}'", c.toNativeSQL("SELECT {d '2020-01-01'}, 'it''s {fn x}'"));
    }

    @Test
    public void jdbcNamesAreRenamed() throws Exception {
        assertEquals("SELECT COALESCE(a, 1), CURRENT_DATABASE(), LN(2), LOG(2), TRUNC(1.5, 0), CHR(65), abs(-1)",
                m_host.connection().toNativeSQL("SELECT {fn ifnull(a, 1)}, {FN database()}, {fn log(2)}, "
                        + "{fn log10(2)}, {fn truncate(1.5, 0)}, { fn char(65)}, {fn abs(-1)}"));
    }

    @Test
    public void wrongCallFormatWarnsAndComesBackUnchanged() throws Exception {
        final PGJDBCConnection c = m_host.connection();
        assertEquals("{? = call f(1)}", c.toNativeSQL("{? = call f(1)}"));
        assertNull(c.toNativeSQL(null));
        // The count covers every warning the Host listener received since this connection
        // registered it.
        assertEquals(2, m_host.m_warnings.size());
        assertEquals("[Amazon]Connection error: Wrong procedure call format", m_host.m_warnings.get(1));
    }

    @Test
    public void nativeSqlRunsOnTheServer() throws Exception {
        final PGJDBCConnection c = m_host.connect();
        // Any server error on the rewritten text would surface as an exception and fail the test.
        c.getPostgresqlClient().directExecuteImmediately(c.toNativeSQL("SELECT {fn ucase('a')}"));
        c.close();
    }
}
