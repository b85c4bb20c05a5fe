package com.peltalia.excel.poi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.peltalia.excel.Sheet;
import com.peltalia.excel.jxl.WritableWorkbook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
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
		book.copySheet(1, "ByIndex", 2);
		book.copySheet("Data", "ByName", 0);
		book.moveSheet(3, 1);
		book.getSheet("New").setName("Renamed");
		assertArrayEquals(new String[] { "ByName", "ByIndex", "Renamed", "Data" }, book.getSheetNames());
		Sheet sheet = book.getSheet(2);
		assertEquals(2, sheet.getIndex());
		sheet.writeRow(new Object[] { "t", new Integer(2), Boolean.FALSE, new BigDecimal("0.25") }, 0);
		sheet.writeCell(Arrays.asList(new Object[] { new Long(4), new int[] { 5, 6 } }), 1, 1);
		book.save();
		book.close();

		com.peltalia.excel.jxl.Workbook read = new com.peltalia.excel.jxl.Workbook();
		read.open(path);
		assertArrayEquals(new String[] { "ByName", "ByIndex", "Renamed", "Data" }, read.getSheetNames());
		assertArrayEquals(new Object[] { "t", "2", "false", "0.25" }, read.getSheet("Renamed").readRow(0));
		assertArrayEquals(new Object[] { "", "4", "5", "6" }, read.getSheet("Renamed").readRow(1));
		assertArrayEquals(new Object[] { "a", "1.5" }, read.getSheet("ByIndex").readRow(0, 0, 1));
		read.close();
	}

	@Test
	public void writesANewWorkbookToAStream() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Workbook book = new Workbook();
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
}
