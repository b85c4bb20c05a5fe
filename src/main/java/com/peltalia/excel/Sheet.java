package com.peltalia.excel;

import java.awt.Image;
import java.io.File;

/**
 * One worksheet of a workbook. Rows, columns and sheet indexes are zero-based, and cell methods
 * take the row before the column. In the position methods, x and y are fractional column and row
 * positions: the integer part selects the column or row, and the fraction is an offset into it, so
 * 2.25 means a quarter of the way into column 2. The width and height arguments are measured in
 * columns and rows. getColPixel and getColWidth convert in opposite directions, and so do
 * getRowPixel and getRowHeight. A read-only implementation may throw ExcelException from every
 * write or image method.
 */
public interface Sheet {

	/**
	 * 获取此sheet在工作簿中的序号(0, 1, 2, ...) 
	 * @return 如果sheet是有效有序的则返回序号值,否则返回-1
	 */
	public int getIndex();
	
	/**
	 * 获取工作簿的sheet名称 <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @return 表单名称字符串
	 */
	public String getName();

	/**
	 * 重命名工作簿sheet名称
	 * @param name 新名称
	 */
	public void setName(String name);
	
	/**
	 * 获取sheet表单中行row与列column表格对应的值 <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @return 表格对应的值
	 * @throws ExcelException xls文件操作异常
	 */
	public Object readCell(int row, int column) throws ExcelException;
	
	/**
	 * 读取sheet表单中row行所有列的表格值 <br> 
	 * @return 表格中的有效数据 
	 * @throws ExcelException xls文件操作异常
	 */
	public Object[] readRow(int row) throws ExcelException;
	
	/**
	 * 获取sheet表单中行row中beginCol列到endCol列的表格值构成的数组数据 <br> 
	 * 如果beginCol > endCol则交换两者, 如果beginCol < 0 或beginCol >= sheet中最大列数则令beginCol=0, 如果endCol
	 * < 0 或者endCol >= sheet中最大列数,则endCol=sheet中最大列数-1 <br> 
	 * <br> 
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @return 如果在row行包含有效数据则返回数据的值数组, 否则返回一个空的数组(长度为零)
	 * @throws ExcelException xls文件操作异常
	 */
	public Object[] readRow(int row, int beginCol, int endCol) throws ExcelException;
	
	/**
	 * 获取sheet表单的有效行数量 <br> <b>Excelate ends at the last cell on worksheet
	 * contains data</b>
	 * @return 有效行数量
	 */
	public int getRowCount();
	
	/**
	 * 获取sheet表单的有效列数量 <br> <b>Excelate ends at the last cell on worksheet
	 * contains data</b>
	 * @return 有效列数量
	 */
	public int getColCount();
	
	/**
	 * 获取Sheet表单中的所有图片 <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @return 对应当前表单中所有图片的对象列表, 如果sheet中不存在图片则返回一个空的size=0的数组
	 * @throws ExcelException xls文件操作异常
	 */
	public Image[] readImages() throws ExcelException;

	/**
	 * 获取当前表单中对应index序号的图片 <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @param index 该sheet中的图片索引序号
	 * @return 对应index序号的图片对象
	 * @throws ExcelException 如果sheet中无对应index序号的图片, 或xls文件操作异常
	 */
	public Image readImage(int index) throws ExcelException;

	/**
	 * 在sheet表单中的row行和column列写入值value <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @throws ExcelException xls文件操作异常
	 */	
	public void writeCell(Object value, int row, int column) throws ExcelException;
	
	/**
	 * 在sheet表单中的row行写入值数组 <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @throws ExcelException xls文件操作异常
	 */	
	public void writeRow(Object[] rows, int row) throws ExcelException;
	
	/**
	 * 在sheet表单中的row行, beginCol列到endCol列写入值数组rows. <br> 
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @throws ExcelException xls文件操作异常
	 */	
	public void writeRow(Object[] rows, int row, int beginCol, int endCol) throws ExcelException;

	/**
	 * 在sheet表单中的x, y位置写入图片image. <br> <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @param image 图片对应的文件对象
	 * @throws ExcelException xls文件操作异常
	 */	
	public void writeImage(File image, double x, double y) throws ExcelException;
	
	/**
	 * 在sheet表单中的x, y位置以宽度width, 高度height写入图片image. <br> <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @param image 图片对应的文件对象
	 * @throws ExcelException xls文件操作异常
	 */	
	public void writeImage(File image, double x, double y, double width, double height) throws ExcelException;
	
	/**
	 * 获取x位置,宽度width对应的像素大小
	 */
	public int getColPixel(double x, double width);
	
	/**
	 * 获取x位置,从x开始宽度pixel所占整宽度列数
	 */
	public double getColWidth(double x, int pixel);
	
	/**
	 * 获取y位置,高度height对应的像素大小
	 */
	public int getRowPixel(double y, double height);
	
	/**
	 * 获取y位置,从y开始高度pixel所占整高度行数
	 */
	public double getRowHeight(double y, int pixel);
	
}
