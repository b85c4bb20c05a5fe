package com.peltalia.excel.template;

import com.peltalia.excel.Sheet;
import com.peltalia.excel.Workbook;
import com.peltalia.excel.jxl.WritableWorkbook;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template 
{
	private String templateName;
	/**
	 * BRACED_ELEMENT matches "${user.getName()}", BARE_ELEMENT the bare "$user.getName()";
	 * each allows an optional '!' after '$' and has one group.
	 */
	private final static String BRACED_ELEMENT_LEX = "\\$\\!??\\{[a-zA-Z][a-zA-Z0-9\\-_]*(\\.[a-zA-Z][a-zA-Z0-9_]*\\(\\))*\\}";
	private final static String BARE_ELEMENT_LEX = "\\$\\!??[a-zA-Z][a-zA-Z0-9\\-_]*(\\.[a-zA-Z][a-zA-Z0-9_]*\\(\\))*";
	private final static String VARIABLE_LEX = "\\$\\!??\\{??[a-zA-Z][a-zA-Z0-9\\-_]*\\}??";
	/**
	 * Pulls the key out of a placeholder without '$', '!' or braces, e.g. "user.getName()".
	 */
	private final static String UNIT_LEX = "[a-zA-Z][a-zA-Z0-9\\-_]*(\\.[a-zA-Z][a-zA-Z0-9_]*\\(\\))*";
	private final static String NAME_LEX = "[a-zA-Z][a-zA-Z0-9_]*";
	
	private static Pattern pBracedElement = Pattern.compile(BRACED_ELEMENT_LEX);
	private static Pattern pBareElement = Pattern.compile(BARE_ELEMENT_LEX);
	private static Pattern pVariable = Pattern.compile(VARIABLE_LEX);
	private static Pattern pUnit = Pattern.compile(UNIT_LEX);
	private static Pattern pName = Pattern.compile(NAME_LEX);
	/**
	 * constructor
	 * @param name
	 */	
	public Template(String name) 
	{
		templateName = name;
	}
	/**
	 * Fills the template's placeholders from the context and writes the result to the stream.
	 */
	public void merge(Context context, OutputStream os)
		throws Exception
	{
		Workbook book = new WritableWorkbook();
		book.open(os, templateName);
		// Placeholders are replaced before save(), and close() comes last, even when either fails.
		try
		{
			doMerge(context, book);
			book.save();
		}
		finally
		{
			book.close();
		}
	}
	/**
	 * Replaces placeholders in every sheet name and cell of the workbook.
	 */
	private boolean doMerge(Context context, Workbook book) 
		throws Exception
	{
		int count = book.getSheetCount();
		for (int i = 0; i < count; i++)
		{
			Sheet sheet = book.getSheet(i);
			String name = sheet.getName();
			Object value = this.parse(context, name);
			// Only changed names and cells are written back; other cells are left untouched.
			if (!value.equals(name))
			{
				sheet.setName(String.valueOf(value));
			}
			
			int rows = sheet.getRowCount();
			// The column count is read once per sheet and used for every row.
			int cols = sheet.getColCount();
			for (int j = 0; j < rows; j++)
			{
				for (int k = 0; k < cols; k++)
				{
					String source = String.valueOf(sheet.readCell(j, k));
					value = this.parse(context, source);
					if (!value.equals(source))
					{
						sheet.writeCell(value, j, k);
					}
				}
			}
		}
		
		return true;
	}
	
	private Object parse(Context context, String value)
	{
		Object object = value;
		
		// The bare form is tried first; the braced form only when no bare one is found. The text
		// before the match is parsed again below, so a braced one there is still resolved.
		Matcher mElement = pBareElement.matcher(value);
		if (!mElement.find(0))
		{
			mElement = pBracedElement.matcher(value);
		}
		if (mElement.find(0) && mElement.groupCount() > 0)
		{
			int start = mElement.start();
			int end = mElement.end();
			int begin = start;
			// an odd number of preceding backslashes escapes the placeholder
			while (begin > 0 && value.charAt(begin - 1) == '\\')
			{
				begin--;
			}
			String before = value.substring(0, begin);
			String backslashes = value.substring(begin, start);
			String match = value.substring(start, end);
			String after = value.substring(end);
			
			if (backslashes == null || backslashes.length() <= 0)
			{
				object = this.lookup(context, match);
			}
			else
			{
				int bl = backslashes.length();
				// Half the backslashes are kept. With three, one stays and the placeholder stays
				// literal; with two, one stays and the placeholder is resolved.
				backslashes = backslashes.substring(0, bl / 2);
				if (bl % 2 == 0)
				{
					object = this.lookup(context, match);
				}
				else
				{
					object = match;
				}
			}
			
			// A String result is spliced into the text, and the text on both sides is parsed
			// recursively for other placeholders. Any other object is returned alone, dropping
			// the surrounding text.
			if (object instanceof String)
			{
				if (after != null && after.length() > 0)
				{
					after = String.valueOf(this.parse(context, after));
				}
				if (before.length() > 0)
				{
					before = String.valueOf(this.parse(context, before));
				}
				object = new StringBuffer(before).append(backslashes).append(object).append(after).toString();
			}
			else
			{
				return object;
			}
		}
		
		return object;
	}
	
	/**
	 * A direct hit on the whole placeholder text comes first. Otherwise the first piece names a
	 * context object and each later piece is a no-arg method called in turn. An unknown name
	 * returns the placeholder text unchanged.
	 */
	private Object lookup(Context context, String key)
	{
		Object result = context.get(key);
		if (result == null)
		{
			Matcher mUnit = pUnit.matcher(key);
			if (mUnit.find())
			{
				String unit = mUnit.group();
				String[] pieces = unit.split("\\.");
				int len = pieces.length;
				String objectName = pieces[0];
				Object objectValue = context.get(objectName);
				if (objectValue == null)
				{
					result = key;
				}
				else
				{
					if (len == 1)
					{
						result = objectValue;
					}
					else
					{
						Object theObject = objectValue;
						
						for (int i = 1; i < len; i++)
						{
							Matcher mName = pName.matcher(pieces[i]);
							// A null intermediate stops the chain; a final null leaves the
							// placeholder text.
							if (mName.find() && theObject != null)
							{
								theObject = this.evaluate(theObject, mName.group());
							}
							else
							{
								break;
							}
						}
						
						if (theObject == null)
						{
							theObject = key;
						}
						else
						{
							// Caches the resolved chain under the full placeholder text, so the
							// direct get above finds it next time without reflection.
							context.put(key, theObject);
						}
						
						result = theObject;
					}
				}
			}
			else
			{
				result = key;
			}
		}
		
		if (result != null)
		{
			// Boxed numbers, Boolean and Character become their toString() text so parse splices
			// them into the text; other objects pass through unchanged.
			Class type = result.getClass();
			if (type.isPrimitive())
			{
				result = result.toString();
			}
			else if (type.equals(Boolean.class))
			{
				result = result.toString();
			}
			else if (type.equals(Character.class))
			{
				result = result.toString();
			}
			else if (type.equals(Integer.class))
			{
				result = result.toString();
			}
			else if (type.equals(Byte.class))
			{
				result = result.toString();
			}
			else if (type.equals(Long.class))
			{
				result = result.toString();
			}
			else if (type.equals(Short.class))
			{
				result = result.toString();
			}
			else if (type.equals(Double.class))
			{
				result = result.toString();
			}
			else if (type.equals(Float.class))
			{
				result = result.toString();
			}
		}
		
		return result;
	}
	
	private Object evaluate(Object object, String methodName)
	{
		if (object == null)
		{
			return null;
		}
		
		Class theClass = object.getClass();
		if (theClass == null)
		{
			return null;
		}
		
		Object result = null;
		try
		{
			// Only public no-arg methods are found; any failure prints the stack trace and yields
			// null.
			Method method = theClass.getMethod(methodName, null);
			result = method.invoke(object, null);
		}
		catch (Exception ex)
		{
			result = null;
			ex.printStackTrace();
		}
		return result;
	}
}
