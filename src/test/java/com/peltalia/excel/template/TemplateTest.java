/*
 * Runs the template Engine end to end. A one-sheet workbook whose name and cells hold placeholders
 * is written to a temporary folder, merged with a Context into a second file, and read back.
 * Placeholders take the $name and ${name} forms, with method calls. A backslash escapes one, and
 * placeholders that cannot be resolved stay as written.
 */
package com.peltalia.excel.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.peltalia.excel.ExcelateException;
import com.peltalia.excel.Sheet;
import com.peltalia.excel.jxl.WritableWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TemplateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A bean put into the context; getBoss returns null so that a chained call through a null can
	 * be tested.
	 */
	public static class User {
		private final String name;

		public User(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public User getBoss() {
			return null;
		}
	}

	/**
	 * Each call uses a new folder, which serves as the engine's loader path and also receives
	 * out.xls.
	 */
	private Sheet merge(String sheetName, Object[] cells, Context context) throws Exception {
		File dir = tmp.newFolder();
		WritableWorkbook book = new WritableWorkbook();
		book.open(new File(dir, "t.xls").getPath());
		book.createSheet(sheetName, 0).writeRow(cells, 0);
		book.save();
		book.close();

		Properties properties = new Properties();
		properties.setProperty(Engine.FILE_RESOURCE_LOADER_PATH, dir.getPath());
		Engine engine = new Engine();
		engine.init(properties);
		File out = new File(dir, "out.xls");
		FileOutputStream os = new FileOutputStream(out);
		engine.getTemplate("t.xls").merge(context, os);
		os.close();

		// The merged file is read through the writable workbook so that numeric cells come back as
		// Double rather than text.
		WritableWorkbook result = new WritableWorkbook();
		result.open(out.getPath());
		return result.getSheet(0);
	}

	@Test
	public void mergesContextIntoSheetNamesAndCells() throws Exception {
		Context context = new Context();
		context.put("title", "Q4");
		context.put("user", new User("Ann"));
		context.put("count", new Integer(12));
		Sheet sheet = merge("Report ${title}", new Object[] { "Hello $user.getName()!", "${count}",
				"${title} by $user.getName()" }, context);
		assertEquals("Report Q4", sheet.getName());
		// Placeholders inside text are replaced in place, and ${count} alone yields the text "12".
		assertArrayEquals(new Object[] { "Hello Ann!", "12", "Q4 by Ann" }, sheet.readRow(0));
	}

	@Test
	public void placeholderRules() throws Exception {
		// A fixed instant keeps the expected serial day below exact.
		Date date = new Date(1700000000000L);
		Context context = new Context();
		context.put("user", new User("Ann"));
		context.put("when", date);
		Sheet sheet = merge("S", new Object[] { "$missing here", "\\$user.getName()",
				"$user.getBoss().getName()", "on ${when}" }, context);
		Object[] row = sheet.readRow(0);
		// An unknown name, an escaped $ and a call chain through a null all leave the text as
		// written, except that the backslash is dropped.
		assertArrayEquals(new Object[] { "$missing here", "$user.getName()", "$user.getBoss().getName()" },
				Arrays.copyOf(row, 3));
		// the date replaces the whole cell and keeps the text cell's format, so it reads as its serial day
		assertEquals(date.getTime() / 86400000.0 + 25569, ((Double) row[3]).doubleValue(), 1e-9);
	}

	@Test
	public void getTemplateNeedsTheLoaderPath() throws Exception {
		Engine engine = new Engine();
		engine.init(new Properties());
		try {
			// init succeeds without FILE_RESOURCE_LOADER_PATH, but getTemplate then raises
			// ExcelateException.
			engine.getTemplate("t.xls");
			fail("no loader path");
		} catch (ExcelateException expected) {
		}
	}
}
