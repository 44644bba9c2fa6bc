package com.amazon.redshift.core;

import com.amazon.dsi.core.utilities.ConnSettingResponseMap;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.dsi.exceptions.NumericOverflowException;
import com.amazon.jdbc.common4.C4AbstractDataSource;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.exceptions.ErrorException;
import org.junit.Test;

import javax.sql.DataSource;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import static org.junit.Assert.*;

public class DriverTest {

    @Test
    public void driverStartSetsPropertiesAndMessages() throws Exception {
        final PGJDBCDriver driver = new PGJDBCDriver();
        assertEquals("RedshiftJDBC", driver.getProperty(3).getString());
        assertEquals("01.01.01.0001", driver.getProperty(5).getString());
        assertEquals("[Amazon]Session error: boom", PGJDBCDriver.s_PostgreSQLMessages
                .createGeneralException(PGJDBCMessageKey.CONN_SESSION_ERR.name(), "boom").getMessage());
        try {
            new Host().connection().connect(Host.settings("-PWD"));
            fail();
        } catch (ErrorException e) {
            assertEquals("[Amazon]Required setting PWD is missing.", e.getMessage());
        }
    }

    @Test
    public void driverLogIsCreatedOnce() throws Exception {
        final PGJDBCDriver driver = new PGJDBCDriver();
        assertSame(driver.getDriverLog(), driver.getDriverLog());
    }

    @Test
    public void environmentCreatesConnectionWithProperties() throws Exception {
        final PGJDBCConnection c = new Host().connection();
        assertEquals("\u0002", c.getProperty(136).getString());
        assertEquals(1, c.getProperty(1000).getInt());
        assertEquals(11L, c.getProperty(137).getLong());
    }

    @Test
    public void settingsCheckListsWhatIsMissing() throws Exception {
        final ConnSettingResponseMap missing = new Host().connection().updateConnectionSettings(
                Host.settings("-Host", "-PWD", "ssl=true", "fIlTeRlEvEl=ERROR"));
        assertEquals("{Host=required, PWD=required, BlockingRowsMode=optional, tcpKeepAlive=optional, "
                + "TCPKeepAliveMinutes=optional, AuthMech=optional, sslfactory=optional, socketTimeout=optional, "
                + "loginTimeout=optional}", missing.toString());
    }

    /** A data source as a library's caller would supply it. */
    static class Source extends C4AbstractDataSource {
        public Connection getConnection() {
            return null;
        }

        public Connection getConnection(String user, String password) {
            return null;
        }

        public PrintWriter getLogWriter() {
            return null;
        }

        public void setLogWriter(PrintWriter out) {
        }

        public void setLoginTimeout(int seconds) {
        }

        public int getLoginTimeout() {
            return 0;
        }

        public Logger getParentLogger() {
            return null;
        }
    }

    @Test
    public void dataSourceWrapsOnlyItself() throws Exception {
        final Source source = new Source();
        assertTrue(source.isWrapperFor(DataSource.class));
        assertSame(source, source.unwrap(DataSource.class));
        try {
            source.unwrap(Runnable.class);
            fail();
        } catch (SQLException expected) {
        }
    }

    @Test
    public void variantRejectsWhatIsNotAnInt() throws Exception {
        try {
            new Variant(0, "12a").getInt();
            fail();
        } catch (IncorrectTypeException expected) {
        }
        try {
            new Variant(7, 1L << 31).getInt();
            fail();
        } catch (NumericOverflowException expected) {
        }
    }
}
