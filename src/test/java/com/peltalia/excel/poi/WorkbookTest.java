/*
 * Tests the POI-based Workbook on files written by the jxl WritableWorkbook and checks its edits
 * by reading them back with the jxl read-only Workbook. Unlike that reader, this one returns
 * numbers as Double and booleans as Boolean, and it reads undefined cells as null. Streams are
 * covered in both directions: an output stream with a null input starts an empty workbook, and a
 * workbook opened from an input stream has no file to save to.
 */
package com.peltalia.excel.poi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.peltalia.excel.ExcelException;

import com.peltalia.excel.Sheet;
import com.peltalia.excel.jxl.WritableWorkbook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;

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
		path = new File(tmp.getRoot(), "poi.xls").getPath();
		WritableWorkbook book = new WritableWorkbook();
		book.open(path);
		Sheet data = book.createSheet("Data", 0);
		data.writeRow(new Object[] { "a", new Double(1.5), Boolean.TRUE, "d", "e", "f" }, 0);
		data.writeRow(new Object[] { "last" }, 1);
		book.save();
		book.close();
	}

	@Test
	public void editsAnExistingFileAndSavesIt() throws Exception {
		Workbook book = new Workbook();
		book.open(path);
		// POI 3.1 cannot save a removal made after sheets were reordered, so it comes first
		book.createSheet("Gone", 1);
		book.removeSheet(1);
		book.createSheet("New", 0);
		// Order after each step: New, Data, ByIndex; then ByName, New, Data, ByIndex; moving index
		// 3 to 1 gives ByName, ByIndex, New, Data.
		book.copySheet(1, "ByIndex", 2);
		book.copySheet("Data", "ByName", 0);
		book.moveSheet(3, 1);
		book.getSheet("New").setName("Renamed");
		assertArrayEquals(new String[] { "ByName", "ByIndex", "Renamed", "Data" }, book.getSheetNames());
		Sheet sheet = book.getSheet(2);
		assertEquals(2, sheet.getIndex());
		// The jxl reader later sees these values as text: Integer 2 as "2" and BigDecimal 0.25 as
		// "0.25".
		sheet.writeRow(new Object[] { "t", new Integer(2), Boolean.FALSE, new BigDecimal("0.25") }, 0);
		// The list and its nested array flatten into 4, 5 and 6 across columns 1 to 3 of row 1,
		// leaving column 0 empty, which the jxl reader shows as "".
		sheet.writeCell(Arrays.asList(new Object[] { new Long(4), new int[] { 5, 6 } }), 1, 1);
		book.save();
		book.close();

		com.peltalia.excel.jxl.Workbook read = new com.peltalia.excel.jxl.Workbook();
		read.open(path);
		assertArrayEquals(new String[] { "ByName", "ByIndex", "Renamed", "Data" }, read.getSheetNames());
		assertArrayEquals(new Object[] { "t", "2", "false", "0.25" }, read.getSheet("Renamed").readRow(0));
		assertArrayEquals(new Object[] { "", "4", "5", "6" }, read.getSheet("Renamed").readRow(1));
		// ByIndex is a copy of Data, so its first two columns hold Data's a and 1.5.
		assertArrayEquals(new Object[] { "a", "1.5" }, read.getSheet("ByIndex").readRow(0, 0, 1));
		read.close();
	}

	@Test
	public void writesANewWorkbookToAStream() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Workbook book = new Workbook();
		// The cast picks the InputStream overload over the path one, and a null input starts an
		// empty workbook.
		book.open(out, (InputStream) null);
		book.createSheet("Fresh", 0).writeRow(new Object[] { "x", new Double(3) }, 0);
		book.save();
		book.close();

		com.peltalia.excel.jxl.Workbook read = new com.peltalia.excel.jxl.Workbook();
		read.open(new ByteArrayInputStream(out.toByteArray()));
		assertArrayEquals(new Object[] { "x", "3" }, read.getSheet("Fresh").readRow(0));
		read.close();
	}

	@Test
	public void readsWholeRows() throws Exception {
		Workbook book = new Workbook();
		book.open(path);
		Sheet sheet = book.getSheet(0);
		assertArrayEquals(new Object[] { "a", new Double(1.5), Boolean.TRUE, "d", "e", "f" }, sheet.readRow(0));
		// a negative or too large row reads the last row
		assertArrayEquals(new Object[] { "last" }, sheet.readRow(-1));
		assertArrayEquals(new Object[] { "last" }, sheet.readRow(9));
		book.close();
	}

	@Test
	public void readsAndMeasuresSparseSheets() throws Exception {
		Workbook book = new Workbook();
		// An in-memory output and no input give a blank workbook that this test never saves.
		book.open(new ByteArrayOutputStream(), (InputStream) null);
		Sheet sheet = book.createSheet("Sparse", 0);
		// Row 2 gets a and 1 in columns 0 and 1, then writeCell puts c at row 2, column 3, leaving
		// column 2 undefined.
		sheet.writeRow(new Object[] { "a", new Integer(1) }, 2);
		sheet.writeCell("c", 2, 3);
		// undefined cells and rows read as null, and a whole undefined row as no values
		assertArrayEquals(new Object[] { "a", new Double(1), null, "c" }, sheet.readRow(2));
		assertNull(sheet.readCell(0, 0));
		assertArrayEquals(new Object[0], sheet.readRow(1));
		// rows 0 and 1 are undefined and row 2 has standard height, each 255 units
		assertEquals(51, sheet.getRowPixel(0, 3));
		// The 765 units at 15 per pixel give 51 pixels, and getRowHeight maps those 51 pixels from
		// row 0 back to 3 rows.
		assertEquals(3.0, sheet.getRowHeight(0, 51), 1e-9);
		// with no row 0 there are no counted columns, so column 0's 2048 units are reused
		assertEquals(128, sheet.getColPixel(0, 2));
		book.close();
	}

	@Test
	public void openAndCloseKeepToTheirOwnFile() throws Exception {
		// A folder is a path that exists but cannot be read as a workbook; both open forms are
		// tried with it.
		File dir = tmp.newFolder();
		try {
			new Workbook().open(dir.getPath());
			fail("a folder is no workbook");
		} catch (ExcelException expected) {
		}
		try {
			new Workbook().open(new ByteArrayOutputStream(), dir.getPath());
			fail("a folder is no workbook");
		} catch (ExcelException expected) {
		}

		Workbook book = new Workbook();
		// Opening by path and then closing gives this object a file first, to show that a later
		// stream open does not keep it.
		book.open(path);
		book.close();
		InputStream in = new FileInputStream(path);
		book.open(in);
		// The input stream is closed before the edits, so the workbook must already hold its
		// contents once open returns.
		in.close();
		book.createSheet("Other", 1);
		book.save();
		book.close();
		// the stream's workbook has no file, so the file opened earlier is not overwritten
		Workbook read = new Workbook();
		read.open(path);
		assertArrayEquals(new String[] { "Data" }, read.getSheetNames());
		read.close();
	}
}
