/*
 * Read-only workbook over the JXL library: the open methods load a jxl.Workbook from a readable
 * file or stream into the wb field, and the sheet accessors wrap that workbook's sheets in
 * read-only Sheet adapters. The write-mode open overloads ignore the output stream and delegate to
 * their read counterparts. save and createSheet throw, while the copy, remove and move methods
 * only print to standard error. open must come before any accessor, since they all use wb, and
 * close releases it and sets it back to null.
 */
package com.peltalia.excel.jxl;

import com.peltalia.excel.ExcelException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class Workbook implements com.peltalia.excel.Workbook {

	/**
	 * Set by the open methods and cleared by close; null means no workbook is open.
	 */
	private jxl.Workbook wb = null;

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#open(java.lang.String)
	 */
	public void open(String fileName) throws ExcelException {
		try {
			// open the file read only
			File ff = new File( fileName );
			if( !ff.canRead() )
				throw new ExcelException( "The excel file can NOT be opened in read mode!" );
			wb = jxl.Workbook.getWorkbook(ff);

		} catch (Exception e) {
			// Any failure, including the unreadable-file check above and the library's own read or
			// format errors, is rethrown wrapped in an ExcelException.
			throw new ExcelException(e);
		}
	}
	

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#open(java.io.OutputStream, java.lang.String)
	 */
	public void open(OutputStream os, String fileName) throws ExcelException {
		// The output stream is unused because this class never writes, so the file is opened read
		// only.
		open( fileName );
	}
	
	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#open(java.io.InputStream)
	 */
	public void open(InputStream is) throws ExcelException {
		try {
			wb = jxl.Workbook.getWorkbook(is);
		} catch (Exception e) {
			throw new ExcelException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#open(java.io.OutputStream, java.io.InputStream)
	 */
	public void open(OutputStream os, InputStream is) throws ExcelException {
		open( is );
	}
	
	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#close()
	 */
	public void close() {

		if( wb!=null ){
			wb.close();
		}
		// Reset so that a second close does nothing and the same object can be opened again.
		wb = null;
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#save()
	 */
	public void save() throws ExcelException {
		throw new ExcelException("The excel file opened read only, save NOT allowed!");
	}
	

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#createSheet(java.lang.String, int)
	 */
	public com.peltalia.excel.Sheet createSheet(String name, int index)
			throws ExcelException {
		throw new ExcelException("The excel file opened read only, create sheet NOT allowed!");
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#getSheets()
	 */
	public com.peltalia.excel.Sheet[] getSheets() {
		jxl.Sheet[] iSheets = wb.getSheets();
		
		com.peltalia.excel.Sheet[] sheets = new com.peltalia.excel.Sheet[0];
		if( sheets != null ){
			int count = iSheets.length;
			// One wrapper per library sheet, in workbook order, each also given wb so it can look
			// up its own index by name.
			sheets = new com.peltalia.excel.Sheet[count];
			for( int i = 0; i < count; i++ ){
				sheets[i] = new Sheet(wb, iSheets[i]);
			}
			return sheets;
		}
		return sheets;
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#getSheetNames()
	 */
	public String[] getSheetNames() {
		return wb.getSheetNames();
	}


	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#getSheet(int)
	 */
	public com.peltalia.excel.Sheet getSheet(int index) {
		// Each call builds a new wrapper rather than returning a cached one.
		return new Sheet(wb, wb.getSheet(index));
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#getSheet(java.lang.String)
	 */
	public com.peltalia.excel.Sheet getSheet(String name) {
		return new Sheet(wb, wb.getSheet(name));
	}


	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#getSheetCount()
	 */
	public int getSheetCount() {
		return wb.getNumberOfSheets();
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#copySheet(int, java.lang.String, int)
	 */
	public void copySheet(int src, String dest, int index) {		
		// Copying is not supported in read mode; the call only reports on standard error and
		// leaves the workbook unchanged.
		System.err.println("The excel file opened read only, copy sheet NOT allowed!");
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#copySheet(java.lang.String, java.lang.String, int)
	 */
	public void copySheet(String src, String dest, int index) {
		System.err.println("The excel file opened read only, copy sheet NOT allowed!");
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#removeSheet(int)
	 */
	public void removeSheet(int index) {
		System.err.println("The excel file opened read only, remove sheet NOT allowed!");
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Workbook#moveSheet(int, int)
	 */
	public void moveSheet(int src, int index) {
		System.err.println("The excel file opened read only, move sheet NOT allowed!");
	}

}
