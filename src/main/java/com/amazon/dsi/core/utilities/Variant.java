package com.amazon.dsi.core.utilities;

import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.dsi.exceptions.NumericOverflowException;
import com.amazon.jdbc.communications.exceptions.MessagesFrameworkMessageKey;

import java.math.BigInteger;

/** A typed value: 0 string, 2 char, 5 short, 6 int, 7 long. */
public class Variant {

    private final Object m_value;

    /** Creates a value; the value's own class tells a number from a string. */
    public Variant(int type, Object value) {
        m_value = value;
    }

    /** The value as a string. */
    public String getString() {
        return String.valueOf(m_value);
    }

    /** The value as an int, parsed from a string. */
    public int getInt() throws IncorrectTypeException, NumericOverflowException {
        return (int) toLong(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /** The value as a long, parsed from a string. */
    public long getLong() throws IncorrectTypeException, NumericOverflowException {
        return toLong(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    private long toLong(long min, long max) throws IncorrectTypeException, NumericOverflowException {
        final BigInteger value;
        try {
            value = m_value instanceof Number ? BigInteger.valueOf(((Number) m_value).longValue())
                    : new BigInteger(getString().trim());
        } catch (NumberFormatException e) {
            throw new IncorrectTypeException(6, MessagesFrameworkMessageKey.INCORRECT_TYPE.name(),
                    new String[] {getString()});
        }
        if (value.compareTo(BigInteger.valueOf(min)) < 0 || value.compareTo(BigInteger.valueOf(max)) > 0) {
            throw new NumericOverflowException(6, MessagesFrameworkMessageKey.NUMERIC_OVERFLOW.name(),
                    new String[] {getString()});
        }
        return value.longValue();
    }
}
