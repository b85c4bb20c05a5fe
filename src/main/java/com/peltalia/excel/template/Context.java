/*
 * Stores template values by name in a HashMap; put returns the value it replaces, or null.
 */
package com.peltalia.excel.template;

import java.util.HashMap;

public class Context 
{
	private HashMap stack;

	public Context() 
	{
		this.stack = new HashMap();
	}
	
	public Object put(String name, Object value)
	{
		return this.stack.put(name, value);
	}
	
	public Object get(String name)
	{
		return this.stack.get(name);
	}
}
