package com.amazon.support;

/** The codes of warnings. */
public enum WarningCode {
    GENERAL_WARNING
}
