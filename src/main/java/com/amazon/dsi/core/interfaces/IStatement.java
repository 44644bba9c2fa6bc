package com.amazon.dsi.core.interfaces;

/** A statement of a connection. */
public interface IStatement {
}
