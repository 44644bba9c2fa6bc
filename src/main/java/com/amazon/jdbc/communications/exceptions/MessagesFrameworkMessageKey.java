package com.amazon.jdbc.communications.exceptions;

/** The framework's own message keys, component 6. */
public enum MessagesFrameworkMessageKey {
    REQUIRED_SETTING_NOT_FOUND,
    INCORRECT_TYPE,
    NUMERIC_OVERFLOW
}
