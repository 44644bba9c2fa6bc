package com.amazon.support;

/** Receives the warnings of a connection. */
public interface IWarningListener {

    /** Posts a warning. */
    void postWarning(Warning warning);
}
