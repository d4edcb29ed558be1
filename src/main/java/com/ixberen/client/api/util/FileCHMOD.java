/*
 * Grants read, write or execute permission on a file by finding the File method of that name
 * through reflection and calling it with true; any failure is silently ignored.
 */
package com.ixberen.client.api.util;

import java.io.File;
import java.lang.reflect.Method;

public class FileCHMOD 
{
	public static void setExecutable(File file)
	{
		callMethod(file, "setExecutable");
	}
	
	public static void setWritable(File file)
	{
		callMethod(file, "setWritable");
	}
	
	public static void setReadable(File file)
	{
		callMethod(file, "setReadable");
	}
	
	private static void callMethod(File file, String methodName)
	{
		try
		{
			Class[] paramTypes = new Class[1];
			Object[] paramValues = new Object[1];
			
			paramTypes[0] = Boolean.TYPE;
			paramValues[0] = true;
			
			// getMethod matches the exact parameter list, so the primitive boolean type is given;
			// a NoSuchMethodException lands in the empty catch.
			Method method = file.getClass().getMethod(methodName, paramTypes);
			method.invoke(file, paramValues);
		}
		catch (Throwable t)
		{
		}
	}
}
