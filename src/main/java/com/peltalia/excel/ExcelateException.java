/*
 * Checked exception on the commons-lang nestable base; each of its four constructors passes its
 * message and/or cause straight to the superclass.
 */
package com.peltalia.excel;

import org.apache.commons.lang.exception.NestableException;

public class ExcelateException extends NestableException {

	public ExcelateException() {
		super();
	}

	public ExcelateException(String message) {
		super(message);
	}

	public ExcelateException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExcelateException(Throwable cause) {
		super(cause);
	}

}
