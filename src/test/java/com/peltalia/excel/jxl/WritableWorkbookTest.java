/*
 * Covers the editable jxl WritableWorkbook: sheet management, typed cell values, row placement
 * rules, pixel and extent conversions, and opening from a stream. Most tests write, save, reopen
 * and compare, and some confirm the result with the read-only Workbook, which reads everything as
 * text. WritableWorkbook reads numbers back as Double, booleans as Boolean and dates as Date. The
 * extent test builds its file directly through the jxl library and gives all three readers, the
 * POI one included, the same expected values.
 */
package com.peltalia.excel.jxl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltalia.excel.Sheet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WritableWorkbookTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createsEditsSavesAndReopensAWorkbook() throws Exception {
		String path = new File(tmp.getRoot(), "book.xls").getPath();
		WritableWorkbook book = new WritableWorkbook();
		book.open(path);
		Sheet data = book.createSheet("Data", 0);
		book.createSheet("Other", 1);
		// The Integer 3 is stored as a number, so it reads back as Double 3 here and as "3"
		// through the read-only Workbook.
		data.writeRow(new Object[] { "name", new Integer(3) }, 0);
		// Sheet order after each step: Data, Other, ByIndex; then ByName, Data, Other, ByIndex;
		// moving index 3 to 1 gives ByName, ByIndex, Data, Other; removing index 0 leaves ByIndex,
		// Data, Other.
		book.copySheet(0, "ByIndex", 2);
		book.copySheet("Data", "ByName", 0);
		book.moveSheet(3, 1);
		book.removeSheet(0);
		book.getSheet("Other").setName("Renamed");
		assertArrayEquals(new String[] { "ByIndex", "Data", "Renamed" }, book.getSheetNames());
		assertEquals(1, book.getSheet("Data").getIndex());
		// Sheet 0 is now ByIndex, a copy made after the row was written, so it carries that row.
		assertArrayEquals(new Object[] { "name", new Double(3) }, book.getSheet(0).readRow(0));
		book.save();
		book.close();

		book.open(path);
		// Only Data is changed after the reopen; ByIndex still reads "name" later, so a copy keeps
		// its own cells.
		book.getSheet("Data").writeCell("changed", 0, 0);
		book.save();
		book.close();

		Workbook read = new Workbook();
		read.open(path);
		assertEquals(3, read.getSheetCount());
		assertArrayEquals(new Object[] { "changed", "3" }, read.getSheet("Data").readRow(0));
		assertArrayEquals(new Object[] { "name", "3" }, read.getSheet("ByIndex").readRow(0));
		read.close();
	}

	@Test
	public void writesTypedValuesAndReadsThemBackTyped() throws Exception {
		String path = new File(tmp.getRoot(), "typed.xls").getPath();
		// A fixed instant makes the Date comparison repeatable.
		Date date = new Date(1700000000000L);
		Map map = new LinkedHashMap();
		map.put("a", "x");
		map.put("b", Boolean.FALSE);
		WritableWorkbook book = new WritableWorkbook();
		book.open(path);
		Sheet sheet = book.createSheet("Typed", 0);
		sheet.writeCell(new Long(7), 0, 0);
		sheet.writeCell(Boolean.TRUE, 0, 1);
		sheet.writeCell(date, 0, 2);
		sheet.writeCell(new BigDecimal("2.5"), 0, 3);
		// Arrays and collections spread over consecutive columns from the given one: 1 and 2 fill
		// columns 0 and 1 of row 1, and the list then fills columns 2 and 3.
		sheet.writeCell(new int[] { 1, 2 }, 1, 0);
		sheet.writeCell(Arrays.asList(new Object[] { "l", new Float(1.5f) }), 1, 2);
		// A map writes only its values, in iteration order, which is why a LinkedHashMap is used;
		// row 2 reads back x and false, padded with null to the sheet's four columns.
		sheet.writeCell(map, 2, 0);
		book.save();
		book.close();

		book.open(path);
		sheet = book.getSheet(0);
		// The Long reads back as Double 7 and the BigDecimal as Double 2.5.
		assertArrayEquals(new Object[] { new Double(7), Boolean.TRUE, date, new Double(2.5) }, sheet.readRow(0));
		assertArrayEquals(new Object[] { new Double(1), new Double(2), "l", new Double(1.5) }, sheet.readRow(1));
		assertArrayEquals(new Object[] { "x", Boolean.FALSE, null, null }, sheet.readRow(2));
		book.close();
	}

	@Test
	public void writeRowPlacesValuesByItsColumnRules() throws Exception {
		WritableWorkbook book = new WritableWorkbook();
		book.open(new File(tmp.getRoot(), "rows.xls").getPath());
		Sheet sheet = book.createSheet("Rows", 0);
		Object[] abc = { "a", "b", "c" };
		// an end before the begin writes every value from the begin column
		sheet.writeRow(abc, 0, 1, 0);
		// a range longer than the values is cut to their count
		sheet.writeRow(abc, 1, 2, 10);
		// a shorter range writes only its columns
		sheet.writeRow(abc, 2, 0, 1);
		// a negative row appends after the last one, a negative begin is column 0
		sheet.writeRow(new Object[] { "z" }, -1, -5, -1);
		// A null array writes nothing, so row 4 stays undefined and the row count stays 4.
		sheet.writeRow(null, 4);
		assertEquals(4, sheet.getRowCount());
		// Every row reads five entries because row 1 reaches column 4, and unwritten cells read as
		// null.
		assertArrayEquals(new Object[] { null, "a", "b", "c", null }, sheet.readRow(0));
		assertArrayEquals(new Object[] { null, null, "a", "b", "c" }, sheet.readRow(1));
		assertArrayEquals(new Object[] { "a", "b", null, null, null }, sheet.readRow(2));
		assertArrayEquals(new Object[] { "z", null, null, null, null }, sheet.readRow(3));
		book.close();
	}

	@Test
	public void extentConversionsInvertEachOther() throws Exception {
		File file = new File(tmp.getRoot(), "extent.xls");
		jxl.write.WritableWorkbook made = jxl.Workbook.createWorkbook(file);
		jxl.write.WritableSheet ws = made.createSheet("S", 0);
		// Column widths 8, 16 and 4 match the 2048, 4096 and 1024 units in the comments below, and
		// row heights of 300, 600 and 900 match 150, 600 and 450 for half, whole and half rows.
		int[] widths = { 8, 16, 4, 12 };
		for (int i = 0; i < widths.length; i++) {
			ws.setColumnView(i, widths[i]);
			ws.setRowView(i, 300 * (i + 1));
			// Labels fill row 0 across and column 0 down, so every measured row and column holds a
			// cell.
			ws.addCell(new jxl.write.Label(i, 0, "x"));
			ws.addCell(new jxl.write.Label(0, i, "y"));
		}
		made.write();
		made.close();

		Workbook read = new Workbook();
		read.open(file.getPath());
		com.peltalia.excel.poi.Workbook hssf = new com.peltalia.excel.poi.Workbook();
		hssf.open(file.getPath());
		WritableWorkbook book = new WritableWorkbook();
		book.open(file.getPath());
		Sheet[] sheets = { read.getSheet(0), book.getSheet(0), hssf.getSheet(0) };
		// Columns total 1024 + 4096 + 512 = 5632 units, which is 176 pixels at 32 units each; rows
		// total 150 + 600 + 450 = 1200 units, which is 80 pixels at 15 each. The width and height
		// calls turn those pixels, counted from 0.5, back into a span of 2.0.
		for (int i = 0; i < sheets.length; i++) {
			Sheet sheet = sheets[i];
			// 0.5 of column 0 (1024 units), column 1 (4096) and 0.5 of column 2 (512)
			assertEquals(176, sheet.getColPixel(0.5, 2));
			assertEquals(2.0, sheet.getColWidth(0.5, 176), 1e-9);
			// 0.5 of row 0 (150), row 1 (600) and 0.5 of row 2 (450)
			assertEquals(80, sheet.getRowPixel(0.5, 2));
			assertEquals(2.0, sheet.getRowHeight(0.5, 80), 1e-9);
		}
		read.close();
		book.close();
		hssf.close();
	}

	@Test
	public void streamOpenWritesTheWorkbookToTheStream() throws Exception {
		String path = new File(tmp.getRoot(), "source.xls").getPath();
		WritableWorkbook book = new WritableWorkbook();
		book.open(path);
		book.createSheet("S", 0).writeCell("old", 0, 0);
		book.save();
		book.close();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The workbook starts from the saved file's contents, and save writes the edited workbook
		// to the byte stream, which is read back below.
		book.open(out, new FileInputStream(path));
		book.getSheet(0).writeCell("new", 0, 1);
		book.save();
		book.close();

		Workbook read = new Workbook();
		read.open(new ByteArrayInputStream(out.toByteArray()));
		assertArrayEquals(new Object[] { "old", "new" }, read.getSheet("S").readRow(0));
		read.close();
	}
}
