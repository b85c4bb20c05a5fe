/*
 * Resolves template file names under the file.resource.loader.path property and wraps them in
 * Template objects; init must run before getTemplate.
 */
package com.peltalia.excel.template;

import com.peltalia.excel.ExcelateException;

import java.util.Properties;

public class Engine 
{
	/**
	 * Static, so init on any Engine replaces the properties for every instance.
	 */
	private static Properties properties;
	public static final String FILE_RESOURCE_LOADER_PATH = "file.resource.loader.path";

	public Engine() 
	{
	}
	
	public void init(Properties properties)
	{
		this.properties = properties;
	}
	
	public Template getTemplate(String fileName)
		throws Exception
	{
		if (this.properties == null)
		{
			throw new NullPointerException("ExcelateEngine properties is null!");
		}
		
		String fileResourceLoaderPath = this.properties.getProperty(FILE_RESOURCE_LOADER_PATH);
		if (fileResourceLoaderPath == null)
		{
			throw new ExcelateException("Template resource loader path is not defined!");
		}

		// For example, path "tpl" and name "a.xls" give "tpl/a.xls".
		fileName = new StringBuffer(fileResourceLoaderPath).append('/').append(fileName).toString();
		return new Template(fileName);
	}
}
