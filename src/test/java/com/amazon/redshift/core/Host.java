package com.amazon.redshift.core;

import com.amazon.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.support.IWarningListener;
import com.amazon.support.Warning;
import com.amazon.support.exceptions.ErrorException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Plays the host in the tests: it builds settings, keeps the warnings and opens connections. */
class Host implements IWarningListener {

    final List<String> m_warnings = new ArrayList<>();

    @Override
    public void postWarning(Warning warning) {
        m_warnings.add(warning.getMessage());
    }

    /** The script's settings, each Key=Value given replacing or adding one; -Key removes it. */
    static ConnSettingRequestMap settings(String... keyValues) {
        final ConnSettingRequestMap map = new ConnSettingRequestMap();
        for (String kv : ("Host=localhost Port=5432 ConnSchema=driverdb UID=driver PWD=driver "
                + String.join(" ", keyValues)).trim().split(" ")) {
            final String[] pair = kv.split("=", 2);
            if (kv.startsWith("-")) {
                map.remove(kv.substring(1));
            } else {
                map.put(pair[0], new Variant(0, pair[1]));
            }
        }
        return map;
    }

    PGJDBCConnection connection() throws ErrorException {
        final PGJDBCConnection c = (PGJDBCConnection) new PGJDBCDriver().createEnvironment().createConnection();
        c.registerWarningListener(this);
        return c;
    }

    PGJDBCConnection connect(String... keyValues) throws ErrorException {
        final PGJDBCConnection c = connection();
        c.connect(settings(keyValues));
        return c;
    }

    /** The last warning's text after running a notice of the expression on the connection's session. */
    String notice(PGJDBCConnection c, String expression) throws ErrorException {
        c.getPostgresqlClient().directExecuteImmediately(
                "DO $$BEGIN RAISE NOTICE '%', " + expression + "; END$$");
        return m_warnings.get(m_warnings.size() - 1);
    }

    /** A second session, outside the driver. */
    static Connection second() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/driverdb", "driver", "driver");
    }
}
