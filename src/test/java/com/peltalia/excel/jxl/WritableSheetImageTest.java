/*
 * Exercises image writing on jxl sheets: PNG files are written as anchored images and read back as
 * java.awt Images, whose pixel sizes are compared both in the open workbook and after a save and
 * reopen. Images are generated into the temporary folder with ImageIO. A merged range made
 * directly through the jxl library checks anchoring, and a GIF checks that a non-PNG file is
 * rejected.
 */
package com.peltalia.excel.jxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.peltalia.excel.ExcelException;
import com.peltalia.excel.Sheet;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WritableSheetImageTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a blank RGB image of the given pixel size as a PNG, so tests can compare sizes
	 * without stored image files.
	 */
	private File png(String name, int width, int height) throws Exception {
		File file = new File(tmp.getRoot(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static void assertSize(int width, int height, Image image) {
		assertEquals(width, image.getWidth(null));
		assertEquals(height, image.getHeight(null));
	}

	@Test
	public void writesImagesAndReadsThemBack() throws Exception {
		String path = new File(tmp.getRoot(), "images.xls").getPath();
		WritableWorkbook book = new WritableWorkbook();
		book.open(path);
		Sheet sheet = book.createSheet("Pictures", 0);
		sheet.writeImage(png("wide.png", 40, 20), 0, 0);
		// The two extra arguments are checked only in that the image still reads back at its own
		// 10 by 30 pixels.
		sheet.writeImage(png("tall.png", 10, 30), 3, 3, 2, 2);
		// Passing a File to writeCell also adds an image, which comes third in readImages.
		sheet.writeCell(png("red.png", 5, 6), 8, 1);
		Image[] images = sheet.readImages();
		assertEquals(3, images.length);
		assertSize(40, 20, images[0]);
		assertSize(10, 30, images[1]);
		assertSize(5, 6, images[2]);
		// readImage takes a position in the same order that readImages returns.
		assertSize(10, 30, sheet.readImage(1));
		book.save();
		book.close();

		// The same WritableWorkbook object is reopened on the saved path, to show that all three
		// images survive the save.
		book.open(path);
		images = book.getSheet(0).readImages();
		assertEquals(3, images.length);
		assertSize(5, 6, images[2]);
		book.close();
	}

	@Test
	public void fileCellInMergedRangeIsAnchoredAtItsTopLeft() throws Exception {
		File file = new File(tmp.getRoot(), "merged.xls");
		jxl.write.WritableWorkbook made = jxl.Workbook.createWorkbook(file);
		// mergeCells(1, 2, 3, 4) spans columns 1 to 3 and rows 2 to 4, so the image written below
		// at row 3, column 2 falls inside the range.
		made.createSheet("M", 0).mergeCells(1, 2, 3, 4);
		made.write();
		made.close();

		WritableWorkbook book = new WritableWorkbook();
		book.open(file.getPath());
		book.getSheet(0).writeCell(png("in.png", 8, 8), 3, 2);
		book.save();
		book.close();

		jxl.Workbook read = jxl.Workbook.getWorkbook(file);
		jxl.Image image = read.getSheet(0).getDrawing(0);
		// Drawing positions are doubles, hence the tolerance; the image sits at column 1, row 2,
		// the top-left corner of the merged range.
		assertEquals(1, image.getColumn(), 1e-9);
		assertEquals(2, image.getRow(), 1e-9);
		read.close();
	}

	@Test
	public void failsOnANonPngFileWithNoPngBesideIt() throws Exception {
		File gif = new File(tmp.getRoot(), "picture.gif");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", gif);
		WritableWorkbook book = new WritableWorkbook();
		book.open(new File(tmp.getRoot(), "gif.xls").getPath());
		Sheet sheet = book.createSheet("S", 0);
		try {
			sheet.writeImage(gif, 0, 0);
			fail("a gif with no png beside it");
		} catch (ExcelException expected) {
		}
		// The failed write leaves no image behind on the sheet.
		assertEquals(0, sheet.readImages().length);
		book.close();
	}
}
