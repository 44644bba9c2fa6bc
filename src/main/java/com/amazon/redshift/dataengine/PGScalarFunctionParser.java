/*
 * Rewrites JDBC {fn name(args)} escapes into direct calls by scanning the SQL one character at a
 * time. Each single quote toggles a quoted flag, and braces inside quotes are copied unchanged.
 * Each other '{' is pushed onto a stack recording whether it opened a function escape, so the
 * matching '}' is dropped for escapes and copied otherwise. Nested escapes work this way too: "{fn
 * ifnull({fn ucase(a)}, b)}" becomes "COALESCE(UPPER(a), b)".
 */
package com.amazon.redshift.dataengine;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns JDBC scalar-function escapes into the server's own calls. */
public class PGScalarFunctionParser {

    private static final Pattern s_escape = Pattern.compile("\\{\\s*fn\\s+(\\w+)", Pattern.CASE_INSENSITIVE);
    private static final Map<String, String> s_names = new HashMap<>();

    static {
        // The entries come in pairs of a JDBC name followed by its replacement, so LOG10 maps to
        // LOG and LOG maps to LN.
        final String[] names = {"UCASE", "UPPER", "LCASE", "LOWER", "IFNULL", "COALESCE", "DATABASE",
            "CURRENT_DATABASE", "LOG", "LN", "LOG10", "LOG", "TRUNCATE", "TRUNC", "CHAR", "CHR"};
        for (int i = 0; i < names.length; i += 2) {
            s_names.put(names[i], names[i + 1]);
        }
    }

    /** The SQL with each {fn name(args)} outside quotes made name(args), JDBC names renamed. */
    public static String scalarFunctionParse(String sql) {
        final StringBuilder out = new StringBuilder();
        // One entry for each open brace: whether it opened a function escape.
        final Deque<Boolean> braces = new ArrayDeque<>();
        final Matcher escape = s_escape.matcher(sql);
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            final char c = sql.charAt(i);
            if ('\'' == c) {
                quoted = !quoted;
            } else if (!quoted && '{' == c) {
                // The match is anchored at the brace, so "{ fn ucase('x')}" matches with group
                // "ucase", and the name is looked up in uppercase.
                final boolean function = escape.region(i, sql.length()).lookingAt();
                braces.push(function);
                if (function) {
                    final String name = escape.group(1);
                    out.append(s_names.getOrDefault(name.toUpperCase(Locale.ROOT), name));
                    // The index moves to the last character of the name, because the loop's
                    // increment then resumes just after it.
                    i = escape.end() - 1;
                    continue;
                }
            } else if (!quoted && '}' == c && !braces.isEmpty() && braces.pop()) {
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }
}
