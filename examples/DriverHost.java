/*
 * Reads Key=Value arguments into a settings map, prints which settings the connection still lists
 * as missing, and connects with those settings. It then reads standard input line by line,
 * treating the first word of each line as a call on the connection and the rest as its argument. A
 * failure during setup prints its message and exits with status 1. A failure in a single call
 * prints its message and moves on to the next line. Server warnings reach the console through the
 * registered listener.
 */
import com.amazon.dsi.core.utilities.ConnSettingRequestMap;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.redshift.core.PGJDBCConnection;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.support.exceptions.ErrorException;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Plays the host that loads the driver: settings from Key=Value arguments, then one call per input line. */
public class DriverHost {

    /** Connects with the arguments' settings and runs the calls read from standard input. */
    public static void main(String[] args) throws Exception {
        final PGJDBCConnection c;
        try {
            final PGJDBCDriver driver = new PGJDBCDriver();
            System.out.println(driver.getProperty(3).getString() + " " + driver.getProperty(5).getString());
            c = (PGJDBCConnection) driver.createEnvironment().createConnection();
            c.registerWarningListener(w -> System.out.println("warning: " + w.getMessage()));
            final ConnSettingRequestMap settings = new ConnSettingRequestMap();
            for (String arg : args) {
                // The limit of 2 keeps any later '=' in the value, so "PWD=a=b" gives key "PWD"
                // and value "a=b"; an argument with no '=' gets an empty value.
                final String[] pair = arg.split("=", 2);
                settings.put(pair[0], new Variant(0, pair.length > 1 ? pair[1] : ""));
            }
            // The missing settings are only printed, and connect is attempted whatever this map
            // holds.
            System.out.println("missing: " + c.updateConnectionSettings(settings));
            c.connect(settings);
            System.out.println("connected");
        } catch (ErrorException e) {
            System.out.println(e.getMessage());
            System.exit(1);
            // The return tells the compiler that code past the catch runs only after c has been
            // assigned, which the final c needs.
            return;
        }
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop ends when standard input is exhausted.
        for (String line; null != (line = in.readLine()); ) {
            // Splitting with a limit of 2 keeps the rest of the line whole, so "exec select 1, 2"
            // gives the call "exec" and the argument "select 1, 2"; an empty line gives the call
            // "" and falls to the unknown case.
            final String[] call = line.trim().split("\\s+", 2);
            final String arg = call.length > 1 ? call[1] : null;
            try {
                switch (call[0]) {
                // The continue skips the shared "ok" line, because these cases print their own
                // result.
                case "native": System.out.println(c.toNativeSQL(arg)); continue;
                case "exec": c.getPostgresqlClient().directExecuteImmediately(arg); break;
                case "begin": c.beginTransaction(); break;
                case "commit": c.commit(); break;
                // With no argument the whole transaction rolls back, and otherwise only back to
                // the named savepoint.
                case "rollback": if (null == arg) c.rollback(); else c.rollback(arg); break;
                case "savepoint": c.createSavepoint(arg); break;
                case "release": c.releaseSavepoint(arg); break;
                case "isolation": c.setProperty(26, new Variant(0, arg)); break;
                case "statement": System.out.println(c.createStatement()); continue;
                case "close": c.close(); break;
                default: System.out.println("unknown call: " + call[0]); continue;
                }
                System.out.println("ok");
            } catch (ErrorException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
