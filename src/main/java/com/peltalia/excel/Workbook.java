package com.peltalia.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Workbook opened for reading, or for writing through the OutputStream overloads. Call close()
 * when done. save() only matters after changes.
 */
public interface Workbook {

	/**
	 * 读模式打开一个excel文件. <br>
	 * 如果文件不可读或者其它任何操作异常,则抛出ExcelException异常
	 */
	public void open(String fileName) throws ExcelException;
	
	/**
	 * 写模式打开一个excel文件. <br>
	 * 如果文件不可读或者其它任何操作异常,则抛出ExcelException异常
	 */
	public void open(OutputStream os, String fileName) throws ExcelException;

	/**
	 * 读模式打开一个excel输入流. <br>
	 * 任何操作异常则抛出ExcelException异常
	 */
	public void open(InputStream is) throws ExcelException;

	/**
	 * 写模式打开一个excel输入流. <br>
	 * 任何操作异常则抛出ExcelException异常
	 */
	public void open(OutputStream os, InputStream is) throws ExcelException;
	
	/**
	 * 结束操作并关闭此xls或xlsx工作簿文件.
	 */
	public void close();
	
	/**
	 * 保存修改内容.如果文件没有修改,此动作将无意义 <br>
	 */
	public void save() throws ExcelException;
	
	/**
	 * 在工作簿中新建一个sheet.
	 * @param name 新增sheet名称
	 * @param index 新增sheet的序号
	 * @throws ExcelException 操作失败时抛出
	 */
	public Sheet createSheet(String name, int index) throws ExcelException;
	
	/**
	 * 获取xls/xlsx工作簿中所有的Sheet. <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @return 对应当前工作簿中所有表单的对象列表
	 */
	public Sheet[] getSheets();
	
	/**
	 * 获取xls/xlsx工作簿的所有Sheet名称 <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @return 表单名称数组
	 */
	public String[] getSheetNames();
	
	/**
	 * 获取索引值为index的sheet对象 <br> <br> <b>Excelate ends at the last cell on
	 * worksheet contains data</b>
	 * @return 指定序号的sheet对象
	 */
	public Sheet getSheet(int index);
	
	/**
	 * 获取工作簿中名称为sheetName的sheet对象 <br> <br> <b>Excelate
	 * ends at the last cell on worksheet contains data</b>
	 * @return 指定名称的sheet对象
	 */
	public Sheet getSheet(String name);
	
	/**
	 * 获取xls/xlsx工作簿中总共拥有的sheet数量 <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 * @return sheet数量
	 */
	public int getSheetCount();
	
	/**
	 * 将一个sheet拷贝到一个新的索引号index处 <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 */
	public void copySheet(int src, String dest, int index);
	
	/**
	 * 将一个名称为src的sheet拷贝到一个新的索引号index处 <br>
	 * <b>Excelate ends at the last cell on worksheet contains data</b>
	 */
	public void copySheet(String src, String dest, int index);


	/**
	 * 删除工作簿中指定序号的sheet <br> <b>Excelate ends at the last cell on worksheet 
	 * contains data</b>
	 */
	public void removeSheet(int index);

	/**
	 * 移动sheet序号
	 */
	public void moveSheet(int src, int index);

	/**
	 * Internal use utils
	 */
	static class BookUtils {
		/**
		 * Copy chunk size of 64 KiB, or 65536 bytes.
		 */
		private static final int READ_BUFFER_SIZE = 64*1024;

		/**
		 * Copies src over dest byte for byte and returns the number of bytes copied. Both streams
		 * are closed even when a read or write fails.
		 */
		public static int copyFile(File src, File dest) throws IOException {
			  int count = 0;
			  InputStream	in = new FileInputStream(src);
			  OutputStream out = null;
			try {
		        out = new FileOutputStream(dest);
		        byte[] buffer = new byte[READ_BUFFER_SIZE];
		        int bytesRead;
		        while ((bytesRead = in.read(buffer)) > 0){
		            out.write(buffer, 0, bytesRead);
		            count += bytesRead;
	        	}
		    } finally {
		        if(in != null) {
		            in.close();
		        }
		        if(out != null) {
		            out.close();
		        }
		}
			return count;
		}
		  
		/**
		 * 检查指定文件是不是PNG类型 <br> <br> <b>Examples:</b> <br> Usage example: 
		 * <pre> isAllSquare = isPNG(new File("c:/000.png"))
 */
		public static boolean isPNG(File file)
		{
			// A null or unreadable file is reported as not PNG. Only the extension is checked,
			// without regard to case, and the file content is never read.
			if (file == null || !file.canRead()) {
				return false;
			}
			boolean retVal = false;
			String fileName = file.getName();
			int lastPeriodPos = fileName.lastIndexOf('.');
			// A name with no dot, or whose only dot is the first character such as ".png", yields
			// an empty extension.
			String extension = lastPeriodPos > 0 ? fileName.substring(lastPeriodPos + 1) : "";
			extension = extension.toLowerCase();

			if (extension.compareTo("png") == 0)
				retVal = true;

			return retVal;
		}

		/**
		 * 检查指定文件名是不是PNG类型 <br> <br> <b>Examples:</b> <br> Usage example: 
		 * <pre> isAllSquare = isPNG("c:/000.png")
 */
		public static boolean isPNG(String fileName)
		{
			File file = new File(fileName);
			return BookUtils.isPNG(file);
		}
		

		/**
		 * 获取源文件file转为指定格式format后对应的目的文件 <br> <br>
		 * <b>Examples:</b> <br> Usage example: 
		 * <pre> File dest = convert(new File("c:/000.gif"),"jpg")
		 * File dest = convert(new File("foo.gif"), "png")
 */
		public static File convert(File file, String format)
		{
			// format must not be null.
			format = format.toLowerCase();
			File converted = null;
			
			if (file != null && file.canRead()) {
				String fileConverted = file.getPath();
				int lastPeriodPos = fileConverted.lastIndexOf('.');
				// Replaces the last extension in the whole path, so "c:/000.gif" with "png"
				// becomes "c:/000.png". The path must contain a dot; otherwise lastIndexOf returns
				// -1 and substring throws.
				fileConverted = fileConverted.substring(0,lastPeriodPos) + "." + format;
				converted = new File(fileConverted);
				boolean needConvert = true;
				
				if (converted.exists()){
					// convert again unless the target is newer than the source
					needConvert = converted.lastModified() > file.lastModified()? false:true;
				}
				
				if (needConvert){
					try {
						// no conversion is performed, only a notice is printed
						System.out.println( "only png file supported!" );
					}
					catch (Exception ex) {
						converted = null;
					}
				}
			}
			// Null for a null or unreadable source. Otherwise this is the target File, whether or
			// not it exists.
			return converted;
		}

	}
}
