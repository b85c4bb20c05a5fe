/*
 * Adapts one sheet of an Apache POI HSSF workbook to the project's Sheet interface. It holds both
 * the workbook and the sheet, because the sheet's name and position are found by scanning the
 * workbook's sheets. Reads turn each POI cell into a plain Java object by cell type, and readRow
 * gathers a column range of one row through readCell. Writes go through writeCell, which creates
 * missing rows and cells, picks the cell type from the value's class, and spreads arrays,
 * collections and maps across consecutive columns of the same row; writeRow feeds it one array
 * element per column. The remaining methods convert between fractional column or row positions and
 * pixel sizes, and the image calls only print a notice.
 */
package com.peltalia.excel.poi;

import com.peltalia.excel.ExcelException;

import java.awt.Image;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * <p>
 * Use the POI interface
 * </p>
 */
public class Sheet implements com.peltalia.excel.Sheet {

    /**
     * Column width units per pixel: getColPixel divides a summed width by it and getColWidth
     * multiplies a pixel count by it, so the two stay inverse.
     */
    private static final int PIXELS_PER_XLSWIDTH = 32;

    /**
     * Row height units per pixel, used the same way by getRowPixel and getRowHeight.
     */
    private static final int PIXELS_PER_XLSHEIGHT = 15;

    private HSSFSheet hSheet;

    /**
     * The owning workbook; the sheet's index and name are known only through its list of sheets,
     * so getIndex, getName and setName scan it.
     */
    private HSSFWorkbook hBook;

    /**
     * Both references are kept as given; if hSheet is not in hBook, getIndex gives -1 and getName
     * an empty string.
     */
    public Sheet(HSSFWorkbook hBook, HSSFSheet hSheet) {
        this.hSheet = hSheet;
        this.hBook = hBook;
    }

    /**
     * Get sheet index
     * @return int
     */
    public int getIndex() {
        // Each position is compared with equals in turn, and -1 means no position holds the
        // wrapped sheet.
        int sheetCount = hBook.getNumberOfSheets();
        for(int i = 0; i < sheetCount; i++) {
            HSSFSheet sheet = hBook.getSheetAt(i);
            if(sheet.equals(hSheet)) {
                return i;
            }
        }
        return -1;
    }

    public String getName() {
        int sheetCount = hBook.getNumberOfSheets();
        for(int i = 0; i < sheetCount; i++) {
            HSSFSheet sheet = hBook.getSheetAt(i);
            if(sheet.equals(hSheet)) {
                return hBook.getSheetName(i);
            }
        }
        // An empty name is returned when no position holds the sheet.
        return "";
    }

    public void setName(String name) {
        int sheetCount = hBook.getNumberOfSheets();
        for(int i = 0; i < sheetCount; i++) {
            HSSFSheet sheet = hBook.getSheetAt(i);
            if(sheet.equals(hSheet)) {
                // There is no break, so each matching position is renamed; when none matches, the
                // call does nothing.
                hBook.setSheetName(i, name);
            }
        }
    }

    /**
     * @param row int
     * @param col int
     * @return Object
     */
    public Object readCell(int row, int col) throws ExcelException {
        // POI returns null for an undefined row or cell, which reads as null.
        HSSFRow hRow = hSheet.getRow(row);
        HSSFCell hCell = hRow == null ? null : hRow.getCell((short) col);
        Object value = null;
        if(hCell == null) {
            return value;
        }
        // Each POI cell type maps to one Java type: numbers to Double, text to String, a formula
        // to its formula text rather than its result, blank to null, boolean to Boolean and an
        // error to its error code as a Byte.
        switch(hCell.getCellType()) {
        case HSSFCell.CELL_TYPE_NUMERIC:
            value = new Double(hCell.getNumericCellValue());
            break;
        case HSSFCell.CELL_TYPE_STRING:
            value = hCell.getStringCellValue();
            break;
        case HSSFCell.CELL_TYPE_FORMULA:
            value = hCell.getCellFormula();
            break;
        case HSSFCell.CELL_TYPE_BLANK:
            value = null;
            break;
        case HSSFCell.CELL_TYPE_BOOLEAN:
            value = new Boolean(hCell.getBooleanCellValue());
            break;
        case HSSFCell.CELL_TYPE_ERROR:
            value = new Byte(hCell.getErrorCellValue());
            break;
        default:
            // Any other cell type falls through to POI's date reading.
            value = hCell.getDateCellValue();
        }
        return value;
    }

    /**
     * @param row int
     * @return Object[]
     */
    public Object[] readRow(int row) throws ExcelException {
        return readRow(row, -1, -1);
    }

    /**
     * @param row int
     * @param beginCol int
     * @param endCol int
     * @return Object[]
     */
    public Object[] readRow(int row, int beginCol, int endCol)
                        throws ExcelException {
        // A negative row or one past the last row reads the last row instead, so readRow(-1)
        // returns the last row.
        if(row > hSheet.getLastRowNum() || row < 0) {
            row = hSheet.getLastRowNum();
        }
        HSSFRow hRow = hSheet.getRow(row);
        // The swap runs before the negative checks, so readRow(r, 3, -1) becomes columns -1..3 and
        // then 0..3, not 3 to the end.
        if(beginCol > endCol) {
            int temp = beginCol;
            beginCol = endCol;
            endCol = temp;
        }
        if(beginCol < 0) {
            beginCol = 0;
        }
        // A negative end reads to getLastCellNum() - 1, the last cell, so readRow(row) reads from
        // column 0 to the last cell inclusive. A row that is undefined or has no cells gives no values.
        if(endCol < 0) {
            endCol = hRow == null ? -1 : Math.max(hRow.getLastCellNum(), 0) - 1;
        }
        // Columns past the row's last cell still get slots, which readCell fills with null.
        // Example: beginCol 2 and endCol 5 give four values, for columns 2, 3, 4 and 5.
        Object[] values = new Object[endCol - beginCol + 1];
        for(int i = beginCol; i <= endCol; i++) {
            values[i - beginCol] = readCell(row, i);
        }
        return values;
    }

    /**
     * POI's zero-based last row number; readRow clamps to it, getRowPixel reads rows up to it
     * inclusive and writeRow uses it for a negative row.
     */
    public int getRowCount() {
        return hSheet.getLastRowNum();
    }

    public int getColCount() {
        // Columns are counted from row 0 only; without it there are none.
        HSSFRow hRow = hSheet.getRow(0);
        return hRow == null ? 0 : hRow.getLastCellNum();
    }

    public Image[] readImages() throws ExcelException {
        // Images are not read through POI here; the call only prints a notice and returns an empty
        // array, and readImage returns null.
        System.out.println("POI does NOT support image!");
        return new Image[0];
    }

    public Image readImage(int index) throws ExcelException {
        System.out.println("POI does NOT support image!");
        return null;
    }

    /**
     * @param value Object
     * @param row int
     * @param col int
     * @throws ExcelException
     */
    public void writeCell(Object value, int row, int col)
                           throws ExcelException {
        // Missing rows and cells are created, so every branch below has a cell to set.
        HSSFRow hRow = hSheet.getRow(row);
        if(hRow == null) {
            hRow = hSheet.createRow(row);
        }
        HSSFCell hCell = hRow.getCell((short) col);
        if(hCell == null) {
            hCell = hRow.createCell((short) col);
        }
        // The style held before the write is set back on the cell after whichever branch runs.
        HSSFCellStyle hStyle = hCell.getCellStyle();
        // The branch is chosen from the runtime class of value, so a null value throws
        // NullPointerException here.
        Class clazz = value.getClass();
        // The encoding is set before any branch, so every string value is written as UTF-16.
        hCell.setEncoding(HSSFCell.ENCODING_UTF_16);
        if (int.class.isAssignableFrom(clazz)) {
            Integer integerValue = (Integer) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(integerValue.doubleValue());
        } else if (Integer.class.isAssignableFrom(clazz)) {
            Integer integerValue = (Integer) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(integerValue.doubleValue());
        } else if (boolean.class.isAssignableFrom(clazz)) {
            Boolean booleanValue = (Boolean) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
            hCell.setCellValue(booleanValue.booleanValue());
        } else if (Boolean.class.isAssignableFrom(clazz)) {
            Boolean booleanValue = (Boolean) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
            hCell.setCellValue(booleanValue.booleanValue());
        } else if (float.class.isAssignableFrom(clazz)) {
            Float floatValue = (Float) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(floatValue.doubleValue());
        } else if (Float.class.isAssignableFrom(clazz)) {
            Float floatValue = (Float) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(floatValue.doubleValue());
        } else if (double.class.isAssignableFrom(clazz)) {
            Double doubleValue = (Double) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(doubleValue.doubleValue());
        } else if (Double.class.isAssignableFrom(clazz)) {
            Double doubleValue = (Double) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(doubleValue.doubleValue());
        } else if (long.class.isAssignableFrom(clazz)) {
            Long longValue = (Long) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(longValue.doubleValue());
        } else if (Long.class.isAssignableFrom(clazz)) {
            Long longValue = (Long) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(longValue.doubleValue());
        } else if (char.class.isAssignableFrom(clazz)) {
            Character charValue = (Character) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_STRING);
            hCell.setCellValue(String.valueOf(charValue));
        } else if (Character.class.isAssignableFrom(clazz)) {
            Character charValue = (Character) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_STRING);
            hCell.setCellValue(String.valueOf(charValue));
        } else if (byte.class.isAssignableFrom(clazz)) {
            Byte byteValue = (Byte) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(byteValue.doubleValue());
        } else if (Byte.class.isAssignableFrom(clazz)) {
            Byte byteValue = (Byte) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(byteValue.doubleValue());
        } else if (short.class.isAssignableFrom(clazz)) {
            Short shortValue = (Short) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(shortValue.doubleValue());
        } else if (Short.class.isAssignableFrom(clazz)) {
            Short shortValue = (Short) value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(shortValue.doubleValue());
        } else if(clazz.isArray()) {
            Class subClazz = clazz.getComponentType();
            if(int.class.isAssignableFrom(subClazz)) {
                int[] values = (int[])value;
                for(int i = 0; i < values.length; i++) {
                writeCell(new Integer(values[i]), row, col+i);
                }
            } else if (boolean.class.isAssignableFrom(subClazz)) {
                boolean[] values = (boolean[])value;
                for(int i = 0; i < values.length; i++) {
                writeCell(new Boolean(values[i]), row, col+i);
                }
            } else if (float.class.isAssignableFrom(subClazz)) {
                float[] values = (float[])value;
                for(int i = 0; i < values.length; i++) {
                writeCell(new Float(values[i]), row, col+i);
                }
            } else if (double.class.isAssignableFrom(subClazz)) {
                double[] values = (double[])value;
                for(int i = 0; i < values.length; i++) {
                writeCell(new Double(values[i]), row, col+i);
                }
            } else if (long.class.isAssignableFrom(subClazz)) {
                long[] values = (long[])value;
                for(int i = 0; i < values.length; i++) {
                writeCell(new Long(values[i]), row, col+i);
                }
            } else if (char.class.isAssignableFrom(subClazz)) {
                char[] values = (char[])value;
                for(int i = 0; i < values.length; i++) {
                writeCell(new Character(values[i]), row, col+i);
                }
            } else if (byte.class.isAssignableFrom(subClazz)) {
                byte[] values = (byte[])value;
                for(int i = 0; i < values.length; i++) {
                writeCell(new Byte(values[i]), row, col+i);
                }
            } else if (short.class.isAssignableFrom(subClazz)) {
                short[] values = (short[])value;
                for(int i = 0; i < values.length; i++) {
                writeCell(new Short(values[i]), row, col+i);
                }
            } else {
            Object[] values = (Object[])value;
            writeRow(values, row, col, -1);
            }
        } else if (Collection.class.isAssignableFrom(clazz)) {
            // Elements go to consecutive columns from col in iterator order, each back through
            // writeCell.
            Collection collection = (Collection)value;
            int index = 0;
            for(Iterator it = collection.iterator(); it.hasNext(); index++) {
            writeCell(it.next(), row, col+index);
            }
        } else if (Map.class.isAssignableFrom(clazz)) {
            // Only the values are written, in the order of the key set's iterator; keys are not
            // written.
            Map map = (Map)value;
            int index = 0;
            for(Iterator it = map.keySet().iterator(); it.hasNext(); index++) {
            writeCell(map.get(it.next()), row, col+index);
            }
        } else if (Calendar.class.isAssignableFrom(clazz)) {
            // Calendar and Date go straight to POI's date setters without a cell type being set
            // first.
            hCell.setCellValue((Calendar)value);
        } else if (Date.class.isAssignableFrom(clazz)) {
            hCell.setCellValue((Date)value);
        } else if (BigDecimal.class.isAssignableFrom(clazz)) {
            // BigDecimal and BigInteger are stored as double, so digits beyond double precision
            // are rounded.
            BigDecimal bd = (BigDecimal)value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(bd.doubleValue());
        } else if (BigInteger.class.isAssignableFrom(clazz)) {
            BigInteger bi = (BigInteger)value;
            hCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            hCell.setCellValue(bi.doubleValue());
        } else if (File.class.isAssignableFrom(clazz)) {
                                // A File is passed to writeImage with row and col as its position,
                                // which only prints a notice.
                                writeImage((File)value, row, col);
        } else {
            // Any other class is written as text from String.valueOf, that is, its toString.
            hCell.setCellType(HSSFCell.CELL_TYPE_STRING);
            hCell.setCellValue(String.valueOf(value));
        }
                if(hStyle != null) {
                        hCell.setCellStyle(hStyle);
                }
    }

    /**
     * @param values Object[]
     * @param row int
     * @throws ExcelException
     */
    public void writeRow(Object[] values, int row) throws ExcelException {
        // Starts at column 0 with an open end, so the whole array is written.
        writeRow(values, row, 0, -1);
    }

    /**
     * @param values Object[]
     * @param row int
     * @param beginCol int
     * @param endCol int
     * @throws ExcelException
     */
    public void writeRow(Object[] values, int row, int beginCol, int endCol)
                         throws ExcelException {
        // A null array counts as empty: endCol becomes beginCol - 1 and nothing is written.
        int count = values == null ? 0 : values.length;
        if(row < 0) {
            // A negative row targets getRowCount(), the last row number, so the values go into the
            // current last row.
            row = getRowCount();
        }
        if(beginCol < 0) {
            beginCol = 0;
        }
        // An end before the start means as many columns as there are values. Example: three values
        // from beginCol 2 with endCol -1 give endCol 4, so columns 2 to 4.
        if(endCol < beginCol) {
            endCol = beginCol + count - 1;
        }
        // A range longer than the array is cut to fit: three values from column 2 with endCol 10
        // still end at 4, while endCol 3 writes only the first two values.
        if(endCol - beginCol + 1 > count) {
            endCol = beginCol + count - 1;
        }
        for(int i = beginCol; i <= endCol; i++) {
            writeCell(values[i - beginCol], row, i);
        }
    }

    /**
     * @param image File
     * @param x double
     * @param y double
     * @throws ExcelException
     */
    public void writeImage(File image, double x, double y)
                           throws ExcelException {
        // Passes -1 for width and height to the five-argument form, which only prints a notice.
        writeImage(image, x, y, -1, -1);
    }

    /**
     * @param image File
     * @param x double
     * @param y double
     * @param width double
     * @param height double
     * @throws ExcelException
     */
    public void writeImage(File image, double x, double y, double width,
                           double height) throws ExcelException {
        System.out.println("POI does NOT support image!");
    }

    /**
     * Get column pixel value according width character value.
     * @param x double
     * @param width double
     * @return int
     */
    public int getColPixel(double x, double width) {
        // x is a fractional column position and width a span in columns; widths come from POI in
        // its column width units.
        short cw = hSheet.getColumnWidth((short)x);
        // dw is the part of column x still to cover: 0.75 for x = 2.25, and 1 for a whole x.
        double dw = 1 + (int)x - x; // remnant columns
        double w = cw * dw;
        int c = (int)x + 1;
        double d = dw;
        // Whole columns are added until the counted span passes width; beyond getColCount() the
        // last column width read is reused.
        while(d <= width) {
            if(c < getColCount()) {
                cw = hSheet.getColumnWidth((short)c);
            }
            w += cw;
            c++;
            d++;
        }
        // The overshoot d - width is taken back at the width of the last column added. Example: x
        // = 2.25, width 1.5, all columns 2048 wide: w = 1536, then 3584 with d = 1.75; minus 0.25
        // * 2048 gives 3072, and 3072 / 32 = 96 pixels.
        dw = d - width;
        w -= cw * dw;
        // w is cut to an int before the integer division, so any remainder below one pixel is
        // dropped.
        return (int)w / PIXELS_PER_XLSWIDTH;
    }

    /**
     * Get column width character value according pixel value.
     * @param x double
     * @param pixel int
     * @return double
     */
    public double getColWidth(double x, int pixel) {
        short cw = hSheet.getColumnWidth((short)x);
        double dw = 1 + (int)x - x; // remnant columns
        double d = cw * dw;
        int c = (int)x + 1;
        double w = dw;
        // The reverse of getColPixel: width units d are summed until they pass the pixel target,
        // while w counts the columns covered.
        while(d <= pixel * PIXELS_PER_XLSWIDTH) {
            if(c < getColCount()) {
                cw = hSheet.getColumnWidth((short)c);
            }
            d += cw;
            c++;
            w++;
        }
        // The overshoot is turned back into a fraction of the last column's width. Example: x =
        // 2.25, 96 pixels, columns 2048 wide: the target is 3072, d reaches 3584 at w = 1.75, and
        // 512 / 2048 = 0.25 leaves 1.5 columns.
        dw = (d - pixel * PIXELS_PER_XLSWIDTH) / cw;
        w -= dw;
        return w;
    }

    /**
     * Get row pixel value according height row value.
     * @param y double
     * @param height double
     * @return int
     */
    public int getRowPixel(double y, double height) {
        // This is the row counterpart of getColPixel, using row heights and PIXELS_PER_XLSHEIGHT.
        // An undefined row, or one flagged as standard height, has the sheet's default height.
        HSSFRow hRow = hSheet.getRow((int)y);
        // dh is the part of row y still to cover, as dw is for columns.
        double dh = 1 + (int)y - y; // remnant rows
        double h = heightOf(hRow) * dh;
        int r = (int)y + 1;
        double d = dh;
        while(d <= height) {
                        // Past getRowCount(), the last row number, the previous row's height is reused.
                        if(r <= getRowCount()) {
                            hRow = hSheet.getRow(r);
                        }
            h += heightOf(hRow);
            r++;
            d++;
        }
        // Example: y = 0.5, height 2, rows 300 high: h = 150, then 450 and 750 with d = 2.5;
        // taking back 0.5 * 300 leaves 600, and 600 / 15 = 40 pixels.
        dh = d - height;
        h -= heightOf(hRow) * dh;
        return (int)h / PIXELS_PER_XLSHEIGHT;
    }

    /**
     * Get row height value according pixel value.
     * @param y double
     * @param pixel int
     * @return double
     */
    public double getRowHeight(double y, int pixel) {
        HSSFRow hRow = hSheet.getRow((int)y);
        double dh = 1 + (int)y - y; // remnant rows
        double d = heightOf(hRow) * dh;
        int r = (int)y + 1;
        double h = dh;
        // The target is in row height units, and h counts the rows covered, reusing the last row's
        // height past getRowCount() as getRowPixel does.
        while(d <= pixel * PIXELS_PER_XLSHEIGHT) {
                        if(r <= getRowCount()) {
                            hRow = hSheet.getRow(r);
                        }
            d += heightOf(hRow);
            r++;
            h++;
        }
        // Example: y = 0.5, 40 pixels, rows 300 high: the target is 600, d reaches 750 at h = 2.5,
        // and 150 / 300 = 0.5 leaves 2 rows.
        dh = (d - pixel * PIXELS_PER_XLSHEIGHT) / heightOf(hRow);
        h -= dh;
        return h;
    }

    /**
     * Shared by getRowPixel and getRowHeight, so both measure undefined and standard-height rows
     * the same way.
     */
    private short heightOf(HSSFRow hRow) {
        // POI 3.1 gives the raw height, whose bit 15 marks a row of standard height.
        return hRow == null || hRow.getHeight() < 0 ? hSheet.getDefaultRowHeight() : hRow.getHeight();
    }

}
