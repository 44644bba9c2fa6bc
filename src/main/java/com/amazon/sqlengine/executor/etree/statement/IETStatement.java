package com.amazon.sqlengine.executor.etree.statement;

/** A statement of the execution tree. */
public interface IETStatement {
}
