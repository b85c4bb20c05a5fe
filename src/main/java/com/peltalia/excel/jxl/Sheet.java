package com.peltalia.excel.jxl;

import com.peltalia.excel.ExcelException;

import java.awt.Image;
import java.io.File;

import jxl.Cell;
import jxl.CellView;
import jxl.Range;

/**
 * Read-only adapter over a jxl sheet. Reads work, every write and image method throws
 * ExcelException, and setName only prints a warning.
 */
public class Sheet implements com.peltalia.excel.Sheet {
	
	/**
	 * Divisors that turn jxl column-view sizes and row-view sizes into pixels.
	 */
	private static final int PIXELS_PER_XLSWIDTH = 32;
	private static final int PIXELS_PER_XLSHEIGHT = 15;

	private jxl.Sheet sheet;
	private jxl.Workbook wb;
	
	/**
	 * Constructor jxl sheet.
	 *
	 * @param wb owning workbook
	 * @param sheet specify worksheet
	 */
	public Sheet( jxl.Workbook wb, jxl.Sheet sheet ){
		this.sheet = sheet;
		this.wb = wb;
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#getIndex()
	 */
	public int getIndex() {
		// Position of this sheet's name among the workbook's names, matched without regard to
		// case, or -1 if it is absent.
		String[] names = wb.getSheetNames();
		return indexOf(names, sheet.getName());
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#getName()
	 */
	public String getName() {
		return sheet.getName();
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#setName(java.lang.String)
	 */
	public void setName(String name) {
		System.err.println("The excel file opened read only, rename sheet NOT allowed!");
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#readCell(int, int)
	 */
	public Object readCell(int row, int column) throws ExcelException {

		// A negative row or column is replaced by the last used one.
		if (row < 0) row = sheet.getRows() - 1;
		if (column < 0) column = sheet.getColumns() - 1;
		
		// jxl takes the column first, then the row.
		Cell rCell = sheet.getCell(column, row);
		
		// Returns the cell's displayed text as a String, not a typed value.
		return rCell.getContents();
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#readRow(int)
	 */
	public Object[] readRow(int row) throws ExcelException {
		// The pair -1, -1 selects every column of the row.
		return readRow(row, -1, -1);
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#readRow(int, int, int)
	 */
	public Object[] readRow(int row, int beginCol, int endCol)
			throws ExcelException {
		// first make sure we have sensible before/after values
		if (beginCol > endCol) {
			int temp = beginCol;
			beginCol = endCol;
			endCol = temp;
		}

		// Clamping happens after the swap. With 5 columns, (-1, 9) becomes 0..4 and (3, 7) becomes
		// 3..4.
		if (beginCol < 0 || beginCol >= this.getColCount()) {
			beginCol = 0;
		}

		if (endCol < 0 || endCol >= this.getColCount()) {
			endCol = this.getColCount() - 1;
		}
		// out-of-range rows fall back to the last row
		if (row >= this.getRowCount() || row < 0){
			row = this.getRowCount() - 1;
		}
		// On a sheet with no columns endCol is -1, so the result is an empty array and no cell is
		// read.
		Object[] values = new Object[endCol - beginCol + 1];
		for (int i = beginCol; i <= endCol; i++) {
			values[i - beginCol] = readCell(row, i);
		}
		
		return values;
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#getRowCount()
	 */
	public int getRowCount() {
		return sheet.getRows();
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#getColCount()
	 */
	public int getColCount() {
		return sheet.getColumns();
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#readImages()
	 */
	public Image[] readImages() throws ExcelException {
		throw new ExcelException("The excel file opened read only, get sheet's images NOT supported!");
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#readImage(int)
	 */
	public Image readImage(int index) throws ExcelException {
		throw new ExcelException("The excel file opened read only, get sheet's image NOT supported!");
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#writeCell(java.lang.Object, int, int)
	 */
	public void writeCell(Object value, int row, int column) throws ExcelException {
		throw new ExcelException("The excel file opened read only, add cell to sheet NOT allowed!");
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#writeRow(java.lang.Object[], int)
	 */
	public void writeRow(Object[] rows, int row) throws ExcelException {
		writeRow(rows, row, 0, -1);
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#writeRow(java.lang.Object[], int, int, int)
	 */
	public void writeRow(Object[] rows, int row, int beginCol, int endCol)
			throws ExcelException {
		throw new ExcelException("The excel file opened read only, add a row to sheet NOT allowed!");
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#writeImage(java.io.File, double, double)
	 */
	public void writeImage(File image, double x, double y)
			throws ExcelException {
		writeImage(image, x, y, -1, -1);
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#writeImage(java.io.File, double, double, double, double)
	 */
	public void writeImage(File image, double x, double y, double width,
			double height) throws ExcelException {
		throw new ExcelException("The excel file opened read only, add image to sheet NOT allowed!");
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#getColPixel(double, double)
	 */
	public int getColPixel(double x, double width) {
		// Starts with the rest of column (int) x; for example, x = 2.25 counts 0.75 of column 2.
		// Whole columns are then added until width is covered, and the overshoot of the last
		// column is subtracted.
		CellView cView = sheet.getColumnView((int) x);
		double dw = 1 + (int) x - x;
		double w = cView.getSize() * dw;
		int c = (int) x + 1;
		double d = dw;
		while (d <= width) {
			// Past the last used column, the previous column's size is repeated.
			if (c < sheet.getColumns())
				cView = sheet.getColumnView(c);
			w += cView.getSize();
			c++;
			d++;
		}
		dw = d - width;
		w -= cView.getSize() * dw;

		// The cast applies to w before the division, so this is integer division.
		return (int) w / PIXELS_PER_XLSWIDTH;
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#getColWidth(double, int)
	 */
	public double getColWidth(double x, int pixel) {
		// Walks columns from x until pixel * 32 size units are covered, then subtracts the unused
		// fraction of the last column. With every column sized 3200, x = 0 and pixel = 150, the
		// target is 4800, the walk reaches 6400, and the result is 2 - 0.5 = 1.5.
		CellView cView = sheet.getColumnView((int) x);
		double dw = 1 + (int) x - x;
		double d = cView.getSize() * dw;
		int c = (int) x + 1;
		double w = dw;
		while (d <= pixel * PIXELS_PER_XLSWIDTH) {
			if (c < sheet.getColumns())
				cView = sheet.getColumnView(c);
			d += cView.getSize();
			c++;
			w++;
		}
		dw = (d - pixel * PIXELS_PER_XLSWIDTH) / cView.getSize();
		w -= dw;

		return w;
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#getRowPixel(double, double)
	 */
	public int getRowPixel(double y, double height) {
		// Same walk as getColPixel but over row heights. Rows past the last used one repeat the
		// previous row's size.
		CellView cView = sheet.getRowView((int) y);
		double dh = 1 + (int) y - y;
		double h = cView.getSize() * dh;
		int r = (int) y + 1;
		double d = dh;
		while (d <= height) {
			if (r < sheet.getRows())
				cView = sheet.getRowView(r);
			h += cView.getSize();
			r++;
			d++;
		}
		dh = d - height;
		h -= cView.getSize() * dh;

		return (int) h / PIXELS_PER_XLSHEIGHT;
	}

	/* (non-Javadoc)
	 * @see com.peltalia.excel.Sheet#getRowHeight(double, int)
	 */
	public double getRowHeight(double y, int pixel) {
		// Same walk as getColWidth but in rows, with pixel * 15 as the target.
		CellView cView = sheet.getRowView((int) y);
		double dh = 1 + (int) y - y;
		double d = cView.getSize() * dh;
		int r = (int) y + 1;
		double h = dh;
		while (d <= pixel * PIXELS_PER_XLSHEIGHT) {
			if (r < sheet.getRows())
				cView = sheet.getRowView(r);
			d += cView.getSize();
			r++;
			h++;
		}
		dh = (d - pixel * PIXELS_PER_XLSHEIGHT) / cView.getSize();
		h -= dh;

		return h;
	}
	
	/**
	 * Writes the image at the given cell; if the cell belongs to a merged
	 * region, the image covers the whole region.
	 * 
	 * @param image
	 *            the image file.
	 * @param row
	 *            the row of the cell.
	 * @param column
	 *            the column of the cell.
	 * @throws ExcelException
	 */
	private void writeImage(File image, int row, int column) throws ExcelException {
		// Negative coordinates are moved to the first row or column.
		if (row < 0) {
			row = 0;
		}
		if (column < 0) {
			column = 0;
		}

		// If the cell lies in a merged range, the image moves to the range's top-left cell and is
		// sized to span the range, and the first matching range wins. Otherwise width and height
		// stay 0.
		Range[] merges = sheet.getMergedCells();
		int width = 0;
		int height = 0;
		if (merges != null) {
			for (int i = 0; i < merges.length; i++) {
				Cell tl_cell = merges[i].getTopLeft();
				Cell br_cell = merges[i].getBottomRight();
				int top = tl_cell.getRow();
				int left = tl_cell.getColumn();
				int bottom = br_cell.getRow();
				int right = br_cell.getColumn();
				if (row >= top && row <= bottom && column >= left
						&& column <= right) {
					row = top;
					column = left;
					width = right - left + 1;
					height = bottom - top + 1;
					break;
				}
			}
		}

		// The position arguments are x then y, so the column is passed before the row.
		writeImage(image, column, row, width, height);
	}
	

	/**
	 * Lookup that ignores case.
	 */
	private static int indexOf(String[] ss, String str) {
		return indexOf(ss, str, true);
	}
	
	/**
	 * Returns the index of the first match, or -1. ss must not be null, because the length check
	 * below reads it.
	 */
	private static int indexOf(String[] ss, String str, boolean ignoreCase) {
		int i = -1;
		if (ss != null && str != null) {
			for (i = 0; i < ss.length; i++) {
				if (ignoreCase && (str.equalsIgnoreCase(ss[i])
						|| str.equals(ss[i]))) {
					break;
				}
			}
		}
		if (i == ss.length)
			i = -1;
		return i;
	}
}
