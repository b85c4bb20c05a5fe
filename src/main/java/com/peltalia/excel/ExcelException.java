package com.peltalia.excel;

import org.apache.commons.lang.exception.NestableException;

/**
 * Checked exception thrown by the Sheet and Workbook operations that can fail. The constructors
 * that take a cause keep the underlying library or I/O error attached.
 */
public class ExcelException extends NestableException {

	  /**
     * Creates an ExcelException with no other information.
     */
    public ExcelException() {
        super();
    }
    
    /**
     * Creates an ExcelException with the specified cause.
     * @param cause the root cause
     */
    public ExcelException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates an ExcelException with the specified detailMessage and cause.
     * @param msg a description of what caused the failure
     * @param cause the root cause
     */
    public ExcelException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Creates an ExcelException with the specified detailMessage.
     * @param msg a description of what caused the failure
     */
    public ExcelException(String msg) {
        super(msg);
    }
}
