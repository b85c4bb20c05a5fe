/*
 * Adapts a jxl writable workbook to the com.peltalia.excel Workbook interface, holding one wrapped
 * workbook at a time. An open overload must run first to set it; a missing file is created empty,
 * while an existing file or stream is read by jxl and copied into a writable workbook aimed at a
 * file or stream. Sheet methods wrap each jxl sheet in a WritableSheet paired with the workbook,
 * save writes it out, and close releases it and clears the field so open can be called again.
 */
package com.peltalia.excel.jxl;

import com.peltalia.excel.ExcelException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WritableWorkbook implements com.peltalia.excel.Workbook
{
  /**
   * The wrapped jxl workbook; null means nothing is open, and the open overloads that check it
   * refuse to replace a non-null value.
   */
  private jxl.write.WritableWorkbook wb = null;
  
  public WritableWorkbook()
  {}
  
  public void open(String fileName)throws ExcelException
  {
    if(this.wb != null)
      throw new ExcelException("An excel file is already opened!");
    
    try
    {
      File ff = new File(fileName);
      if(!ff.exists()){ 
        this.create(fileName);
      }
      else
      {
        if(!ff.canWrite())
          throw new ExcelException("The excel file can NOT be opened in read&write mode!");
        
        // read from a temporary copy so the original file can be overwritten
        File temp = File.createTempFile("tmp", "");
        BookUtils.copyFile(ff, temp);
        
        jxl.Workbook rBook = jxl.Workbook.getWorkbook(temp);
        
        // The writable workbook targets the original file but takes its contents from the temp
        // copy, so rBook is closed and temp deleted only after this copy is built.
        this.wb = jxl.Workbook.createWorkbook(ff, rBook);
        rBook.close();
        temp.delete();
      }
    }
    catch(Exception e)
    {
      throw new ExcelException(e);
    }
  }
  
  public void open(OutputStream os, String fileName) throws ExcelException
  {
    if(this.wb != null)
      throw new ExcelException("An excel file is already opened!");
    
    try
    {
      File ff = new File(fileName);
      // A missing file goes through create, so that workbook writes to the file named, not to os.
      if(!ff.exists()){ 
        this.create(fileName);
      }
      else
      {
        if(!ff.canRead())
          throw new ExcelException("The excel file can NOT be opened in read mode!");
        
        jxl.Workbook rBook = jxl.Workbook.getWorkbook(ff);
        
        // Contents come from the file but output goes to os, so the file on disk is only read
        // here.
        this.wb = jxl.Workbook.createWorkbook(os, rBook, new jxl.WorkbookSettings());
        rBook.close();
      }
    }
    catch(Exception e)
    {
      throw new ExcelException(e);
    }
  }
  
  public void open(InputStream is) throws ExcelException
  {
    if(this.wb != null)
      throw new ExcelException("An excel file is already opened!");
    
    try
    {
      File temp = File.createTempFile("tmp", "");
      OutputStream os = new FileOutputStream(temp);
      
      // Contents are read from is and the writable copy is aimed at a new temporary file.
      this.wb = jxl.Workbook.createWorkbook(os, jxl.Workbook.getWorkbook(is), new jxl.WorkbookSettings());
    }
    catch(Exception e)
    {
      throw new ExcelException(e);
    }
  }
  
  public void open(OutputStream os, InputStream is) throws ExcelException
  {
    // Unlike the other overloads, this one does not check wb, so it replaces whatever workbook is
    // already held.
    try
    {
      this.wb = jxl.Workbook.createWorkbook(os, jxl.Workbook.getWorkbook(is), new jxl.WorkbookSettings());
    }
    catch(Exception e)
    {
      throw new ExcelException(e);
    }
  }
  
  private void create(String fileName) throws ExcelException
  {
    File ff = new File(fileName);
    // A file that does not exist passes this check and is created by jxl on the next line.
    if(ff.exists() && !ff.canWrite()) 
      throw new ExcelException("The excel file can NOT be created!");
    
    try
    {
      this.wb = jxl.Workbook.createWorkbook(ff);
    }
    catch(IOException ioe)
    {
      throw new ExcelException(ioe);
    }
  }
  
  public void close()
  {
    try
    {
      // Errors from closing are swallowed, and finally clears wb in every case so the instance can
      // be opened again.
      if(this.wb != null) this.wb.close();
    }
    catch(Exception e){} 
    finally
    {
      this.wb = null;
    }
  }
  
  public void save() throws ExcelException
  {
    try
    {
      // Does nothing when no workbook is open; otherwise writes to the target chosen at open.
      if(this.wb != null) this.wb.write();
    }
    catch(IOException ioe)
    {
      throw new ExcelException(ioe);
    }
  }
  
  public com.peltalia.excel.Sheet createSheet(String name, int index) throws ExcelException
  {
    return new WritableSheet(this.wb, this.wb.createSheet(name, index));
  }
  
  public com.peltalia.excel.Sheet[] getSheets()
  {
    // Each call builds fresh WritableSheet wrappers; for example, three sheets give a
    // three-element array in workbook order.
    jxl.write.WritableSheet[] iSheets = this.wb.getSheets();
    com.peltalia.excel.Sheet[] sheets = {};
    if(sheets != null)
    {
      int count = iSheets.length;
      sheets = new com.peltalia.excel.Sheet[count];
      
      for(int i=0; i<count; i++)
      {
        sheets[i] = new WritableSheet(this.wb, iSheets[i]);
      }
      return sheets;
    }
    else
    {
      return sheets;
    }
  }
  
  public String[] getSheetNames() {
    return this.wb.getSheetNames();
  }
  
  public com.peltalia.excel.Sheet getSheet(int index)
  {
    return new WritableSheet(this.wb, this.wb.getSheet(index));
  }
  
  public com.peltalia.excel.Sheet getSheet(String name) {
    return new WritableSheet(this.wb, this.wb.getSheet(name));
  }

  public int getSheetCount()
  {
    return this.wb.getNumberOfSheets();
  }
  
  public void copySheet(int from, String newName, int to) {
    this.wb.copySheet(from, newName, to);
  }
  public void copySheet(String fromName, String newName, int to){
    this.wb.copySheet(fromName, newName, to);
  }
  public void removeSheet(int index){
    // Index and name arguments in these methods are passed straight to jxl unchanged.
    this.wb.removeSheet(index);
  }
  public void moveSheet(int from, int to) {
    this.wb.moveSheet(from, to);
  }

}
