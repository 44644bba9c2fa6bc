package com.amazon.sqlengine.executor.etree.statement;

import com.amazon.support.exceptions.ErrorException;

/**
 * Interface representing a statement that has a row count result.
 */
public interface IETRowCountStatement extends IETStatement
{
    /**
     * Get the row count when the statement is successful. This method should be called only when the execute is finished
     * successfully.
     *
     * @return the row count.
     */
    long getRowCount() throws ErrorException;

    /**
     * Executes this row count statement.
     *
     * @throws ErrorException This exception can be thrown if execution fails.
     */
    public void execute() throws ErrorException;
}
