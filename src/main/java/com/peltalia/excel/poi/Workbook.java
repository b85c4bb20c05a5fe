package com.peltalia.excel.poi;

import com.peltalia.excel.ExcelException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Wraps one HSSF workbook at a time; close() clears it so another open() can follow.
 */
public class Workbook implements com.peltalia.excel.Workbook {
	private HSSFWorkbook hBook = null; //Apache POI HSSFWorkbook struct
	private POIFSFileSystem poiFs = null; //Apache POI file system stub in memory
	private String fileName = null; //file name
	private OutputStream oStream = null; //output stream
	
	/**
	 * Open an Execl file with the specified name
	 * @param fileName: Execl file name
	 * @throws ExcelException
	 */
	public void open(String fileName) throws ExcelException {
		File file = new File(fileName);
		this.fileName = fileName;
		
		try {
			// A readable file is loaded; a writable but unreadable one starts an empty workbook
			// that save() writes to the same path.
			if (file.canRead()) {
				open(null, new FileInputStream(file));
			} else if (file.canWrite()) {
				open(null, (InputStream)null);
			} else {
				throw new ExcelException("The excel file can NOT be opened in read or write mode!");
			}
		} catch (FileNotFoundException fnf) {
			throw new ExcelException(fnf);
		}
	}
	
	/**
	 * Open an Execl file with the specified name
	 * @param oStream: output stream
	 * @param fileName: Execl file name
	 * @throws ExcelException
	 */
	public void open(OutputStream oStream, String fileName) throws ExcelException {
		File file = new File(fileName);
		// Both the stream and the file name are kept, so save() writes to each of them.
		this.oStream = oStream;
		this.fileName = fileName;
		
		try {
			if (file.canRead()) {
				open(oStream, new FileInputStream(file));
			} else if (file.canWrite()) {
				open(oStream, (InputStream)null);
			} else {
				throw new ExcelException("The excel file can NOT be opened in read or write mode!");
			}
		} catch (FileNotFoundException fnf) {
			throw new ExcelException(fnf);
		}
	}
	
	/**
	 * Open an Execl file with an input stream
	 * @param iStream: input stream
	 * @throws ExcelException
	 */
	public void open(InputStream iStream) throws ExcelException {
		open(null, iStream);
	}
	
	/**
	 * Open an Execl file with an input stream
	 * @param oStream: output stream
	 * @param iStream: input stream
	 * @throws ExcelException
	 */
	public void open(OutputStream oStream, InputStream iStream) 
	throws ExcelException {
		// A second open() fails until close() has reset hBook.
		if (hBook != null) {
			throw new ExcelException("An excel file is already opened!");
		}
		this.oStream = oStream;
		
		try {
			// A null input stream gives a new empty workbook.
			if (iStream != null) {
				poiFs = new POIFSFileSystem(iStream);
				hBook = new HSSFWorkbook(poiFs);
			} else {
				hBook = new HSSFWorkbook();
			}
		} catch (IOException ioe) {
			throw new ExcelException(ioe);
		}
	}
	
	/**
	 * close a workbook
	 */
	public void close() {
		// The workbook, oStream and fileName are dropped, so a later open() does not save to them; the
		// caller still owns any stream.
		hBook = null;
		oStream = null;
		fileName = null;
	}
	
	/**
	 * save this workbook
	 */
	public void save() throws ExcelException {
		try {
			// Writes to the stream first, then overwrites fileName; both happen when both are set.
			if (oStream != null) {
				hBook.write(oStream);
			}
			
			if (fileName != null) {
				OutputStream os = new FileOutputStream(fileName);
				try {
					hBook.write(os);
				} finally {
					os.close();
				}
			}
		} catch (IOException ioe) {
			throw new ExcelException(ioe);
		}
	}
	
	/**
	 * create a new excel sheet at the specified position
	 * @param name
	 * @param index
	 * @return
	 * @throws ExcelException
	 */
	public com.peltalia.excel.Sheet createSheet(String name, int index) 
	throws ExcelException {
		// The sheet is appended, then moved to index by name, so the name must identify it
		// uniquely.
		HSSFSheet hSheet = hBook.createSheet(name);
		hBook.setSheetOrder(name, index);
		return new Sheet(hBook, hSheet);
	}
	
	/**get all excel sheets from this workbook
	 * @return
	 */
	public com.peltalia.excel.Sheet[] getSheets() {
		int sheetCount = hBook.getNumberOfSheets();
		com.peltalia.excel.Sheet[] sheets = new com.peltalia.excel.Sheet[sheetCount];
		
		for (int i = 0; i < sheets.length; i++) {
			sheets[i] = new Sheet(hBook, hBook.getSheetAt(i));
		}
		
		return sheets;
	}
	
	/**
	 * get all sheet names from this excel workbook
	 * @return
	 */
	public String[] getSheetNames() {
		int sheetCount = hBook.getNumberOfSheets();
		String[] sheetNames = new String[sheetCount];
		
		for (int i = 0; i < sheetNames.length; i++) {
			sheetNames[i] = hBook.getSheetName(i);
		}
		
		return sheetNames;
	}
	
	/**
	 * get the excel sheet at the specified index
	 * @param index
	 * @return
	 */
	public com.peltalia.excel.Sheet getSheet(int index) {
		HSSFSheet hSheet = hBook.getSheetAt(index);
		return new Sheet(hBook, hSheet);
	}
	
	/**
	 * get the excel sheet with the specified name
	 * @param name
	 * @return
	 */
	public com.peltalia.excel.Sheet getSheet(String name) {
		HSSFSheet hSheet = hBook.getSheet(name);
		return new Sheet(hBook, hSheet);
	}
	
	/**
	 * get the count of excel sheets from this workbook
	 * @return
	 */
	public int getSheetCount() {
		return hBook.getNumberOfSheets();
	}
	
	/**
	 * copy an existing excel sheet to another position
	 * with a new name
	 * @param from
	 * @param newName
	 * @param to
	 */
	public void copySheet(int from, String newName, int to) {
		// cloneSheet appends the copy, so it is the last sheet; it is renamed there so
		// setSheetOrder can find it by the new name.
		hBook.cloneSheet(from);
		hBook.setSheetName(hBook.getNumberOfSheets() - 1, newName);
		hBook.setSheetOrder(newName, to);
	}
	
	/**
	 * copy an existing excel sheet to another position
	 * with a new name
	 * @param fromName
	 * @param newName
	 * @param to
	 */
	public void copySheet(String fromName, String newName, int to) {
		int from = hBook.getSheetIndex(fromName);
		hBook.cloneSheet(from);
		hBook.setSheetName(hBook.getNumberOfSheets() - 1, newName);
		hBook.setSheetOrder(newName, to);
	}
	
	/**
	 * remove an existing excel sheet from this workbook
	 * at the specified index
	 * @param index
	 */
	public void removeSheet(int index) {
		hBook.removeSheetAt(index);
	}
	
	/**
	 * move an existing excel sheet from one position
	 * to another
	 * @param from
	 * @param to
	 */
	public void moveSheet(int from, int to) {
		// setSheetOrder takes a name, so the index is turned into one first.
		String fromName = hBook.getSheetName(from);
		hBook.setSheetOrder(fromName, to);
	}
}
