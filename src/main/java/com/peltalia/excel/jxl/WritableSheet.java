/*
 * Adapts a JXL writable sheet to the project's Sheet interface, so that callers read and write
 * cells, whole rows and images by row and column. Reads look at each cell's JXL CellType and turn
 * it into a plain Java value. Writes choose a JXL cell from the value's runtime class. Arrays,
 * collections and maps are spread across the cells to the right, and File values are placed as
 * images. Image placement converts between screen pixels and fractional column or row positions
 * using each column's and row's CellView size. Every operation works on the workbook and sheet
 * given to the constructor.
 */
package com.peltalia.excel.jxl;

import com.peltalia.excel.ExcelException;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import jxl.BooleanCell;
import jxl.BooleanFormulaCell;
import jxl.Cell;
import jxl.CellType;
import jxl.CellView;
import jxl.DateCell;
import jxl.DateFormulaCell;
import jxl.ErrorCell;
import jxl.ErrorFormulaCell;
import jxl.LabelCell;
import jxl.NumberCell;
import jxl.NumberFormulaCell;
import jxl.Range;
import jxl.StringFormulaCell;
import jxl.format.CellFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableImage;

/**
 * Holds no state of its own beyond the two JXL handles, so several wrappers over the same sheet
 * see the same content.
 */
public class WritableSheet implements com.peltalia.excel.Sheet {
	// 列宽单位与像素的换算比例
	private final static int PIXELS_PER_XLSWIDTH = 32;
	// 行高单位与像素的换算比例
	private final static int PIXELS_PER_XLSHEIGHT = 15;
	
	/**
	 * The underlying JXL sheet that all reads, writes and image placement go through.
	 */
	private jxl.write.WritableSheet sheet;
	/**
	 * Owning workbook, used only to find this sheet's position among the workbook's sheet names.
	 */
	private jxl.write.WritableWorkbook wb;
	
	public WritableSheet(jxl.write.WritableWorkbook wb, jxl.write.WritableSheet sheet){
		this.sheet = sheet;
		this.wb = wb;
	}
	
	/**
	 * Finds the position by name rather than by reference: the first workbook sheet name that
	 * matches ignoring case wins, and -1 comes back when none matches.
	 */
	public int getIndex(){
		String[] names = wb.getSheetNames();
		return WritableSheet.indexOf(names, sheet.getName());
	}
	public String getName(){
		return sheet.getName();
	}
	public void setName(String name){
		sheet.setName(name);
	}
	/*
	 * 读取单元格数据
	 */
	public Object readCell(int row, int col) throws ExcelException {
		// A negative row or column selects the last one in use; on a sheet with no rows getRows()
		// is 0, so the row becomes -1.
		if (row < 0) {
			row = sheet.getRows() - 1;
		}
		if (col < 0) {
			col = sheet.getColumns() - 1;
		}
		
		// JXL takes the column first and the row second, the reverse of this method's parameters.
		Cell rCell = sheet.getCell(col, row);
		CellType cType = rCell.getType();
		
		// Each branch casts to the JXL interface for its CellType; number results come back as
		// Double, error cells as their display text, and any type not listed returns null.
		if (CellType.BOOLEAN.equals(cType)) {// boolean类型
			BooleanCell bCell = (BooleanCell) rCell;
			return new Boolean(bCell.getValue());
		}
		if (CellType.BOOLEAN_FORMULA.equals(cType)) {
			BooleanFormulaCell bfCell = (BooleanFormulaCell) rCell;
			return new Boolean(bfCell.getValue());
		}
		if (CellType.DATE.equals(cType)) {// 日期类型
			DateCell dCell = (DateCell) rCell;
			return dCell.getDate();
		}
		if (CellType.DATE_FORMULA.equals(cType)) {
			DateFormulaCell dfCell = (DateFormulaCell) rCell;
			return dfCell.getDate();
		}
		if (CellType.EMPTY.equals(cType)) {// 空单元格
			return null;
		}
		if (CellType.ERROR.equals(cType)) {
			ErrorCell eCell = (ErrorCell) rCell;
			return eCell.getContents();
		}
		if (CellType.FORMULA_ERROR.equals(cType)) {
			ErrorFormulaCell efCell = (ErrorFormulaCell) rCell;
			return efCell.getContents();
		}
		if (CellType.LABEL.equals(cType)) {// 字符串类别
			LabelCell lCell = (LabelCell) rCell;
			return lCell.getString();
		}
		if (CellType.NUMBER.equals(cType)) {
			NumberCell nCell = (NumberCell) rCell;
			return new Double(nCell.getValue());
		}
		if (CellType.NUMBER_FORMULA.equals(cType)) {
			NumberFormulaCell nfCell = (NumberFormulaCell) rCell;
			return new Double(nfCell.getValue());
		}
		if (CellType.STRING_FORMULA.equals(cType)) {
			StringFormulaCell sfCell = (StringFormulaCell) rCell;
			return sfCell.getString();
		}
		return null;
	}
	// 读取一行数据
	public Object[] readRow(int row) throws ExcelException {
		return this.readRow(row, -1, -1);
	}

	public Object[] readRow(int row, int beginCol, int endCol)
			throws ExcelException {

		// Swapping first lets callers give the bounds in either order, e.g. (5, 1) reads columns 1
		// to 5; the no-range overload passes (-1, -1), which the next checks widen to the whole
		// row.
		if(beginCol>endCol){
			int temp = beginCol;
			beginCol = endCol;
			endCol = temp;
		}
		if (beginCol < 0 || beginCol >= this.getColCount()) {
			beginCol = 0;
		}
		if (endCol < 0 || endCol >= this.getColCount()) {
			endCol = this.getColCount() - 1;
		}
		//行不存在，则读取最后一行，无最后一行则无任何数据
		if (row >= this.getRowCount() || row < 0) {
			row = this.getRowCount() - 1;
		}

		// Index 0 of the result is always beginCol, so values[i - beginCol] holds column i.
		Object[] values = new Object[endCol - beginCol + 1];

		for (int i = beginCol; i <= endCol; i++) {
			values[i - beginCol] = this.readCell(row, i);
		}
		return values;
	}

	// 返回总行数
	public int getRowCount() {
		return sheet.getRows();
	}

	// 返回列总数
	public int getColCount() {
		return sheet.getColumns();
	}

	// 读取一个工作表中的图片
	public Image[] readImages() throws ExcelException {
		// An image that fails to decode leaves a null slot here, while readImage wraps the same
		// failure in an ExcelException.
		int count = sheet.getNumberOfImages();
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			try {
				images[i] = ImageIO.read(sheet.getImage(i).getImageFile());
			} catch (IOException ioe) {
				images[i] = null;
			}
		}
		return images;
	}

	// 读取一个工作表中指定序号的图片
	public Image readImage(int index) throws ExcelException {
		WritableImage wImage = sheet.getImage(index);
		BufferedImage bi = null;
		try {
			bi=ImageIO.read(wImage.getImageFile());
		} catch (IOException ioe) {
			throw new ExcelException(ioe);
		}
		return bi;
	}

	// 写入单元格
	public void writeCell(Object value, int row, int col)
			throws ExcelException {
		// The format of whatever cell sits there now is copied onto the new cell, so overwriting
		// keeps the existing style.
		WritableCell newCell = null;
		Cell rCell = sheet.getCell(col, row);
		CellFormat cFormat = null;
		if(rCell!=null){
			cFormat = rCell.getCellFormat();
		}
		// Dispatch is on the runtime class, so the boxed-type tests decide each case; numeric
		// wrappers go through their text form, e.g. Long 12 becomes "12" and then 12.0.
		Class clazz = value.getClass();
		if (int.class.isAssignableFrom(clazz)
				|| Integer.class.isAssignableFrom(clazz)) {
			newCell = new jxl.write.Number(col, row, Double
					.parseDouble(String.valueOf(value)));
		} else if (boolean.class.isAssignableFrom(clazz)
				|| Boolean.class.isAssignableFrom(clazz)) {
			newCell = new jxl.write.Boolean(col, row, Boolean
					.valueOf(String.valueOf(value)).booleanValue());
		} else if (float.class.isAssignableFrom(clazz)
				|| Float.class.isAssignableFrom(clazz)) {
			newCell = new jxl.write.Number(col, row, Double
					.parseDouble(String.valueOf(value)));
		} else if (double.class.isAssignableFrom(clazz)
				|| Double.class.isAssignableFrom(clazz)) {
			newCell = new jxl.write.Number(col, row, Double
					.parseDouble(String.valueOf(value)));
		} else if (long.class.isAssignableFrom(clazz)
				|| Long.class.isAssignableFrom(clazz)) {
			newCell = new jxl.write.Number(col, row, Double
					.parseDouble(String.valueOf(value)));
		} else if (char.class.isAssignableFrom(clazz)
				|| Character.class.isAssignableFrom(clazz)) {
			newCell = new Label(col, row, String.valueOf(value));
		} else if (byte.class.isAssignableFrom(clazz)
				|| Byte.class.isAssignableFrom(clazz)) {
			newCell = new jxl.write.Number(col, row, Double
					.parseDouble(String.valueOf(value)));
		} else if (short.class.isAssignableFrom(clazz)
				|| Short.class.isAssignableFrom(clazz)) {
			newCell = new jxl.write.Number(col, row, Double
					.parseDouble(String.valueOf(value)));
		} else if (clazz.isArray()) {
			Class subClazz = clazz.getComponentType();
			if (int.class.isAssignableFrom(subClazz)) {
				int[] values = (int[]) value;
				for (int i = 0; i < values.length; i++) {
					this.writeCell(new Integer(values[i]), row, col + i);
				}
			} else if (boolean.class.isAssignableFrom(subClazz)) {
				boolean[] values = (boolean[]) value;
				for (int i = 0; i < values.length; i++) {
					this.writeCell(new Boolean(values[i]), row, col + i);
				}
			} else if (float.class.isAssignableFrom(subClazz)) {
				float[] values = (float[]) value;
				for (int i = 0; i < values.length; i++) {
					this.writeCell(new Float(values[i]), row, col + i);
				}
			} else if (double.class.isAssignableFrom(subClazz)) {
				double[] values = (double[]) value;
				for (int i = 0; i < values.length; i++) {
					this.writeCell(new Double(values[i]), row, col + i);
				}
			} else if (long.class.isAssignableFrom(subClazz)) {
				long[] values = (long[]) value;
				for (int i = 0; i < values.length; i++) {
					this.writeCell(new Long(values[i]), row, col + i);
				}
			} else if (char.class.isAssignableFrom(subClazz)) {
				char[] values = (char[]) value;
				for (int i = 0; i < values.length; i++) {
					this.writeCell(new Character(values[i]), row, col + i);
				}
			} else if (byte.class.isAssignableFrom(subClazz)) {
				byte[] values = (byte[]) value;
				for (int i = 0; i < values.length; i++) {
					this.writeCell(new Byte(values[i]), row, col + i);
				}
			} else if (short.class.isAssignableFrom(subClazz)) {
				short[] values = (short[]) value;
				for (int i = 0; i < values.length; i++) {
					this.writeCell(new Short(values[i]), row, col + i);
				}
			} else {
				Object[] values = (Object[]) value;
				this.writeRow(values, row, col, -1);
			}
		} else if (Collection.class.isAssignableFrom(clazz)) {
			Collection collection = (Collection) value;
			Iterator it = collection.iterator();
			int i = 0;
			while (it.hasNext()) {
				this.writeCell(it.next(), row, col + i);
				i++;
			}
		} else if (Map.class.isAssignableFrom(clazz)) {
			Map map = (Map) value;
			Iterator it = map.keySet().iterator();
			int i = 0;
			while (it.hasNext()) {
				this.writeCell(map.get(it.next()), row, col + i);
				i++;
			}
		} else if (Calendar.class.isAssignableFrom(clazz)) {
			Calendar calendar = (Calendar) value;
			newCell = new DateTime(col, row, calendar.getTime());
		} else if (Date.class.isAssignableFrom(clazz)) {
			newCell = new DateTime(col, row, (Date) value);
		} else if (BigDecimal.class.isAssignableFrom(clazz)) {
			BigDecimal bd = (BigDecimal) value;
			newCell = new jxl.write.Number(col, row, bd.doubleValue());
		} else if (BigInteger.class.isAssignableFrom(clazz)) {
			BigInteger bi = (BigInteger) value;
			newCell = new jxl.write.Number(col, row, bi.doubleValue());
		} else if (File.class.isAssignableFrom(clazz)) {
			this.writeImage((File) value, row, col);
		} else {
			newCell = new Label(col, row, String.valueOf(value));
		}
		// Container and image branches leave newCell null, so only single values add a cell here;
		// JXL errors are rethrown as ExcelException.
		try {
			if(newCell!=null){
				if(cFormat!=null){
					newCell.setCellFormat(cFormat);
				}
				sheet.addCell(newCell);
			}
		} catch (Exception e) {
			throw new ExcelException(e);
		}
	}

	public void writeRow(Object[] values, int row)
			throws ExcelException {
		this.writeRow(values, row, 0, -1);
	}

	public void writeRow(Object[] values, int row, int beginCol,
			int endCol) throws ExcelException {
		// A null array counts as empty, and a negative row means the first row after the last one
		// in use, so the values are appended.
		int count = values == null ? 0 : values.length;
		if (row < 0) {
			row = this.getRowCount();
		}
		if (beginCol < 0) {
			beginCol = 0;
		}
		// endCol is capped to the array size, e.g. 3 values with beginCol 2 and endCol -1 or 10
		// give columns 2 to 4; with no values the loop does not run.
		if (endCol < beginCol) {
			endCol = beginCol + count - 1;
		}
		if (endCol - beginCol + 1 > count) {
			endCol = beginCol + count - 1;
		}
		for (int i = beginCol; i <= endCol; i++) {
			this.writeCell(values[i - beginCol], row, i);
		}
	}

	/**
	 * 向表格(Sheet)中写入一张图片。写入的坐标是图片左上角的横纵坐标。
	 * 
	 * @param image
	 *            图片文件
	 * @param x
	 *            写入的横坐标
	 * @param y
	 *            写入的纵坐标
	 * @throws ExcelException
	 */
	public void writeImage(File image, double x, double y) throws ExcelException{
		// Width and height of -1 make both sides use the image's own pixel size.
		this.writeImage(image, x, y, -1, -1);
	}
	/**
	 * 向表格(Sheet)中写入一张图片。写入的坐标是图片左上角的坐标，即(x,y)，负值按0处理。<br>
	 * 如果width和height均大于0，则将图片等比例缩放以适应该显示范围；否则不大于0的一边按图片实际尺寸显示
	 * 
	 * @param image
	 *            图片文件
	 * @param x
	 *            写入的横坐标
	 * @param y
	 *            写入的纵坐标
	 * @param width
	 *            写入的宽度
	 * @param height
	 *            写入的高度
	 * @throws ExcelException
	 */
	public void writeImage(File image, double x, double y, double width,
			double height) throws ExcelException {
		WritableImage wImage = null;
		try{
			// x and y are column and row positions in cell units and may have fractions; values at
			// or below zero are clamped to the sheet's top-left corner.
			if(x<=0){
				x = 0;
			}
			if(y<=0){
				y = 0;
			}
			if(!com.peltalia.excel.Workbook.BookUtils.isPNG(image)){
				image = com.peltalia.excel.Workbook.BookUtils.convert(image, "png");
			}
			// The file is read again after any conversion so that the pixel size comes from the
			// file actually placed.
			BufferedImage bi = ImageIO.read(image);
			int owidth = bi.getWidth();
			int oheight = bi.getHeight();
			// If either bound is not positive, only that side falls back to the image's own size;
			// the other side is kept as given.
			if(width<=0 || height<=0){
				if(width<=0){
			  	  width = this.getColWidth(x, owidth);
				}
				if(height<=0){
			  	  height = this.getRowHeight(y, oheight);
				}
			}else{
			  // Otherwise the target box is measured in pixels and the smaller ratio keeps the
			  // aspect, e.g. a 200x100 box and a 400x100 image give ratio 0.5, so 200x50 pixels,
			  // converted back to columns and rows.
			  int w = this.getColPixel(x, width);
			  int h = this.getRowPixel(y, height);
			  double wratio = w*1.0/owidth;
			  double hratio = h*1.0/oheight;
			  double ratio = wratio<hratio?wratio:hratio;
			  width = this.getColWidth(x,(int)(owidth*ratio));
			  height = this.getRowHeight(y,(int)(oheight*ratio));
			}
			// WritableImage takes the anchor and the size in column and row units, which is why
			// both sides are converted before this call.
			wImage = new WritableImage(x, y, width, height, image);
			sheet.addImage(wImage);
		}catch(IOException ioe){
			throw new ExcelException(ioe);
		}
	}
	/**
	 * 从起始列(x)开始，计算x~x+显示宽度的像素数
	 * 
	 * @param x
	 *            起始列(包括不足一列的部分)
	 * @param width
	 *            图片的显示宽度
	 * @return 返回这些列和宽度的显示范围的总像素
	 */
	public int getColPixel(double x, double width){
		// The first column counts only its part to the right of x, e.g. x = 2.25 counts 0.75 of
		// column 2.
		CellView cView = sheet.getColumnView((int)x);
		double dw = 1+(int)x-x;
		double w = cView.getSize()*dw;
		int c = (int)x+1;
		double d = dw;
		// Whole columns are added while the covered span is at most width, and the overshoot of
		// the last column is then taken off; beyond the last used column the last view's size is
		// reused.
		while(d<=width){
			if(c<sheet.getColumns()){
				cView = sheet.getColumnView(c);
			}
			w += cView.getSize();
			++d;
			++c;
		}
		dw = d-width;
		w = w-cView.getSize()*dw;
		// The cast binds to w before the division; with 2048-unit columns, x = 0 and width 1.5
		// give 3072 / 32 = 96 pixels.
		return (int)w/PIXELS_PER_XLSWIDTH;
	}
	/**
	 * 从起始列(x)开始，计算从该起始点pixel个像素所占列数
	 * 
	 * @param x
	 *            起始列
	 * @param pixel
	 *            像素数
	 * @return 返回这些像素数宽度所占列数
	 */
	public double getColWidth(double x, int pixel){
		// Inverse of getColPixel: it walks columns until the pixel target, times 32, is passed,
		// then takes back the unused fraction of the last column.
		CellView cView = sheet.getColumnView((int)x);
		double dw = 1+(int)x-x;
		double d = cView.getSize()*dw;
		int c = (int)x+1;
		double w = dw;
		// With 2048-unit columns, x = 0 and 96 pixels give d = 4096 and w = 2, then (4096 - 3072)
		// / 2048 = 0.5 is removed, giving 1.5 columns.
		while(d<=pixel*PIXELS_PER_XLSWIDTH){
			if(c<sheet.getColumns()){
				cView = sheet.getColumnView(c);
			}
			d += cView.getSize();
			++c;
			++w;
		}
		dw = (d-pixel*PIXELS_PER_XLSWIDTH)/cView.getSize();
		w -= dw;
		return w;
	}
	/**
	 * 从起始行(y)开始，计算y~y+显示高度的像素数
	 * 
	 * @param y
	 *            起始行(包括不足一行的部分)
	 * @param height
	 *            图片的显示高度
	 * @return 返回这些行和高度的显示范围的总像素
	 */
	public int getRowPixel(double y, double height){
		// Same walk as getColPixel over row views, with 15 row-size units per pixel.
		CellView cView = sheet.getRowView((int)y);
		double dh = 1+(int)y-y;
		double h = cView.getSize()*dh;
		int r = (int)y+1;
		double d = dh;
		while(d<=height){
			if(r<sheet.getRows()){
				cView = sheet.getRowView(r);
			}
			h += cView.getSize();
			++d;
			++r;
		}
		dh = d-height;
		h = h-cView.getSize()*dh;
		return (int)h/PIXELS_PER_XLSHEIGHT;
	}
	/**
	 * 从起始行(y)开始，计算从该起始点pixel个像素所占行数
	 * 
	 * @param y
	 *            起始行
	 * @param pixel
	 *            像素数
	 * @return 返回这些像素数高度所占行数
	 */
	public double getRowHeight(double y, int pixel){
		// Same walk as getColWidth over row views, so it returns a fractional row count for the
		// given pixel height.
		CellView cView = sheet.getRowView((int)y);
		double dh = 1+(int)y-y;
		double d = cView.getSize()*dh;
		int r = (int)y+1;
		double h = dh;
		while(d<=pixel*PIXELS_PER_XLSHEIGHT){
			if(r<sheet.getRows()){
				cView = sheet.getRowView(r);
			}
			d += cView.getSize();
			++r;
			++h;
		}
		dh = (d-pixel*PIXELS_PER_XLSHEIGHT)/cView.getSize();
		h -= dh;
		return h;
	}
	/**
	 * 向表格(Sheet)中写入一张图片。若(row,col)位于合并单元格内，则写入合并单元格的左上角，<br>
	 * 并将图片等比例缩放以适应合并单元格的范围；否则按图片的实际尺寸显示
	 * 
	 * @param image
	 *            图片文件
	 * @param row
	 *            写入的行
	 * @param col
	 *            写入的列
	 * @throws ExcelException
	 */
	private void writeImage(File image, int row, int col) throws ExcelException{
		// Negative positions are clamped to the first row or column before merged regions are
		// searched.
		if(row<0){
			row = 0;
		}
		if(col<0){
			col = 0;
		}
		// Only the first merged region containing the cell is used; its top-left becomes the
		// anchor and its span becomes the box, and with no match the box stays 0x0, so the image
		// keeps its own size.
		Range[] merges = sheet.getMergedCells();
		int width = 0;
		int height = 0;
		if(merges!=null){
			for(int i=0;i<merges.length;i++){
				Cell tl_cell = merges[i].getTopLeft();
				Cell br_cell = merges[i].getBottomRight();
				int top = tl_cell.getRow();
				int left = tl_cell.getColumn();
				int bottom = br_cell.getRow();
				int right = br_cell.getColumn();
				if(row>=top && row<=bottom && col>=left && col<=right){
					row = top;
					col = left;
					width = right-left+1;
					height = bottom-top+1;
					break;
				}
			}
		}
		// The column is passed as x and the row as y, matching the double overload's order.
		writeImage(image, col, row, width, height);
	}
    /**
     * Both this lookup and getIndex pass ignoreCase as true.
     */
    private static int indexOf(String[] ss, String s){
		return indexOf(ss,s,true);
	}
	private static int indexOf(String[] ss, String s, boolean ignoreCase){
		int i = -1;
		if(ss!=null && s!=null){
			for(i=0;i<ss.length;i++){
				// The match test only runs when ignoreCase is true; when the loop ends without a
				// match, i equals the array length.
				if(ignoreCase && (s.equalsIgnoreCase(ss[i]) || s.equals(ss[i]))){
					break;
				}
			}
		}
		// A search that runs past the end is turned into -1, the "not found" result.
		if(i==ss.length){
			i = -1;
		}
		return i;
    }
}
