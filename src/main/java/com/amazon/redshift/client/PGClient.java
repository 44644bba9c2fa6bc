/*
 * Opens one PostgreSQL JDBC session in the constructor, building its URL and properties from
 * parsed settings. That session then runs direct SQL until closeSession. Each SQLException is
 * logged through the session logger, and one from opening or executing is then rethrown as an
 * ErrorException keyed by a PGJDBCMessageKey. Server warnings from each execution go to whichever
 * listener is current, and registerWarningListener can replace it at any time.
 */
package com.amazon.redshift.client;

import com.amazon.redshift.AuthMech;
import com.amazon.redshift.core.IPGLogger;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.core.PGJDBCSettings;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.redshift.ssl.NonValidatingFactory;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.Warning;
import com.amazon.support.WarningCode;
import com.amazon.support.exceptions.ErrorException;
import org.postgresql.Driver;
import org.postgresql.ssl.DefaultJavaSSLFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

/** The session with the database server, carried by the PostgreSQL JDBC driver. */
public class PGClient {

    private final IPGLogger m_log;
    private IWarningListener m_warningListener;
    private final Connection m_connection;

    /** Opens the session with the settings. */
    public PGClient(PGJDBCSettings settings, IPGLogger log, IWarningListener listener) throws ErrorException {
        m_log = log;
        m_warningListener = listener;
        final String url = "jdbc:postgresql://" + settings.m_host + ":" + settings.m_port + "/" + settings.m_Schema;
        LogUtilities.logFunctionEntrance(m_log, url);
        final Properties props = new Properties();
        props.setProperty("user", settings.m_username);
        props.setProperty("password", settings.m_password);
        // DISABLE, ALLOW and PREFER pass their lowercase names, so PREFER becomes "prefer".
        // REQUIRE becomes full verification with the default factory when m_validate is set, and
        // "require" with this package's factory when it is not.
        if (AuthMech.REQUIRE != settings.m_authMech) {
            props.setProperty("sslmode", settings.m_authMech.name().toLowerCase(Locale.ROOT));
        } else if (settings.m_validate) {
            props.setProperty("sslmode", "verify-full");
            props.setProperty("sslfactory", DefaultJavaSSLFactory.class.getName());
        } else {
            props.setProperty("sslmode", "require");
            props.setProperty("sslfactory", NonValidatingFactory.class.getName());
        }
        // Timeouts are passed only when positive, so zero leaves the PostgreSQL driver's own
        // defaults in place.
        if (settings.m_loginTimeoutMS > 0) {
            // Integer division turns milliseconds into whole seconds, so 2500 gives "2" and 999
            // gives "0"; the login and connect timeouts get the same value.
            props.setProperty("loginTimeout", String.valueOf(settings.m_loginTimeoutMS / 1000));
            props.setProperty("connectTimeout", String.valueOf(settings.m_loginTimeoutMS / 1000));
        }
        if (settings.m_socketTimeoutMS > 0) {
            props.setProperty("socketTimeout", String.valueOf(settings.m_socketTimeoutMS / 1000));
        }
        // Any positive minute count only switches keepalive on, and the number of minutes itself
        // is not passed.
        if (settings.m_newTCPConnectionKeepAliveMinutes > 0) {
            props.setProperty("tcpKeepAlive", "true");
        }
        // The server's client_min_messages setting decides which notices the server sends, and
        // those notices come back as the warnings posted below.
        props.setProperty("options", "-c client_min_messages=" + settings.m_filterLevel);
        try {
            m_connection = new Driver().connect(url, props);
        } catch (SQLException e) {
            LogUtilities.logError(e, m_log);
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.CONN_SESSION_ERR.name(), e);
        }
    }

    /** Runs the SQL on the session and posts the server's warnings and notices. */
    public void directExecuteImmediately(String sql) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_log, sql);
        // The statement is closed even when execute throws, but only after its warning chain has
        // been read.
        try (Statement statement = m_connection.createStatement()) {
            statement.execute(sql);
            for (SQLWarning w = statement.getWarnings(); null != w; w = w.getNextWarning()) {
                m_warningListener.postWarning(new Warning(WarningCode.GENERAL_WARNING, 101,
                        PGJDBCMessageKey.SERVER_MESSAGE.name(), new String[] {w.getMessage()}));
            }
        } catch (SQLException e) {
            LogUtilities.logError(e, m_log);
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.CONN_EXECUTE_ERR.name(), e);
        }
    }

    /** Ends the session; a second call does nothing. */
    public void closeSession() {
        LogUtilities.logFunctionEntrance(m_log);
        try {
            // Close errors are only logged, so closeSession never throws.
            m_connection.close();
        } catch (SQLException e) {
            LogUtilities.logError(e, m_log);
        }
    }

    /** Replaces the warning listener. */
    public void registerWarningListener(IWarningListener listener) {
        m_warningListener = listener;
    }
}
