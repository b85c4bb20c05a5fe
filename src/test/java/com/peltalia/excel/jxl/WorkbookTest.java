/*
 * Checks the read-only jxl Workbook against a file that WritableWorkbook builds before each test:
 * two sheets, the first holding a five-cell row and a one-cell row. Each test opens that file by
 * path, reads names, counts and cells, and closes it. Every cell comes back as text, so 1.5 reads
 * as "1.5" and TRUE as "true", and every write call raises ExcelException.
 */
package com.peltalia.excel.jxl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.peltalia.excel.ExcelException;
import com.peltalia.excel.Sheet;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkbookTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String path;

	@Before
	public void makeFile() throws Exception {
		// The file lives in the rule's temporary folder, so each test starts from its own fresh
		// copy.
		path = new File(tmp.getRoot(), "read.xls").getPath();
		WritableWorkbook book = new WritableWorkbook();
		book.open(path);
		Sheet first = book.createSheet("First", 0);
		first.writeRow(new Object[] { "a", new Double(1.5), Boolean.TRUE, "d", "e" }, 0);
		first.writeRow(new Object[] { "last" }, 1);
		// Second stays empty so that reading its row 0 can return a zero-length array.
		book.createSheet("Second", 1);
		book.save();
		book.close();
	}

	@Test
	public void readsSheetsAndCellsAsText() throws Exception {
		Workbook book = new Workbook();
		book.open(path);
		assertArrayEquals(new String[] { "First", "Second" }, book.getSheetNames());
		assertEquals(2, book.getSheetCount());
		assertEquals(2, book.getSheets().length);
		assertEquals("Second", book.getSheet(1).getName());
		Sheet sheet = book.getSheet("First");
		assertEquals(0, sheet.getIndex());
		assertEquals("1.5", sheet.readCell(0, 1));
		assertArrayEquals(new Object[] { "a", "1.5", "true", "d", "e" }, sheet.readRow(0));
		book.close();
	}

	@Test
	public void readRowSwapsThenClampsColumnsAndRows() throws Exception {
		Workbook book = new Workbook();
		book.open(path);
		Sheet sheet = book.getSheet(0);
		// Begin 3 and end 1 are swapped into columns 1 to 3, inclusive at both ends.
		assertArrayEquals(new Object[] { "1.5", "true", "d" }, sheet.readRow(0, 3, 1));
		// -1 is clamped up to column 0 and 9 down to the last column, 4.
		assertArrayEquals(new Object[] { "a", "1.5", "true", "d", "e" }, sheet.readRow(0, -1, 9));
		// Only existing columns are read, so 3 to 7 stops at column 4.
		assertArrayEquals(new Object[] { "d", "e" }, sheet.readRow(0, 3, 7));
		// a row past the last one, or a negative one, reads the last row
		assertArrayEquals(new Object[] { "last", "" }, sheet.readRow(7, 0, 1));
		assertArrayEquals(new Object[] { "last", "" }, sheet.readRow(-2, 0, 1));
		assertEquals(0, book.getSheet(1).readRow(0).length);
		book.close();
	}

	@Test
	public void refusesToWrite() throws Exception {
		Workbook book = new Workbook();
		book.open(path);
		// Each write call gets its own try block, so a call that fails to throw is named in the
		// fail message.
		try {
			book.save();
			fail("save");
		} catch (ExcelException expected) {
		}
		try {
			book.createSheet("New", 0);
			fail("createSheet");
		} catch (ExcelException expected) {
		}
		try {
			book.getSheet(0).writeCell("x", 0, 0);
			fail("writeCell");
		} catch (ExcelException expected) {
		}
		book.close();
	}
}
