/*
 * Copies one regular file, byte by byte, to a new path or into an existing directory, and never
 * overwrites. The File overload runs a fixed series of checks before any stream opens, and each
 * failed check raises an IOException through throwException; the String overload only wraps both
 * paths in File objects.
 */
package com.ixberen.client.api.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopy 
{
	public static void copy(String source, String dest) throws IOException
	{
		File sourceFile = new File(source);
		File destFile   = new File(dest);
		copy(sourceFile, destFile);
	}

	@SuppressWarnings({"unused", "resource"})
	public static void copy(File sourceFile, File destFile) throws IOException
	{
		if (!sourceFile.exists())
			throwException("No such source file: " + sourceFile.getAbsolutePath());

		if (!sourceFile.isFile()) 
			throwException("Can't copy directory: " + sourceFile.getAbsolutePath());
		
		if (!sourceFile.canRead()) 
			throwException("Source file is unreadable: " + sourceFile.getAbsolutePath());

		// A directory destination keeps the source's name inside it: copying a.txt to /tmp targets
		// /tmp/a.txt, and the existence check below applies to that path.
		if (destFile.isDirectory())
			destFile = new File(destFile, sourceFile.getName());

		if (destFile.exists()) 
		{
			throwException("Already exists: " + destFile.getAbsolutePath());
		} 
		else 
		{
			String parent = destFile.getParent();
			// A bare relative name such as "out.txt" has no parent, so the working directory is
			// checked in its place.
			if (parent == null)
				parent = System.getProperty("user.dir");
			File dir = new File(parent);
			if (!dir.exists()) 
				throwException("Destination directory doesn't exist: " + parent);
			if (dir.isFile()) throwException("Destination is not a directory: " + parent);
			if (!dir.canWrite())
				throwException("Destination directory is unwriteable: " + parent);
		}

		FileInputStream from = null;
		FileOutputStream to = null;
		try
		{
			from = new FileInputStream(sourceFile);
			to = new FileOutputStream(destFile);
			byte[] buffer = new byte[4096];
			int bytes_read;

			// read returns -1 at end of stream; writing only bytes_read bytes keeps a short final
			// buffer from adding stale bytes.
			while ((bytes_read = from.read(buffer)) != -1)
				to.write(buffer, 0, bytes_read);

		}
		finally
		{
			// Each stream is closed in its own try, so an error closing the input still lets the
			// output close; close errors are discarded.
			if (from != null)
				try
				{
					from.close();
				}
				catch (IOException e)
				{
				}
			if (to != null)
				try
				{
					to.close();
				}
				catch (IOException e)
				{
				}
		}
	}

	private static void throwException(String msg) throws IOException
	{
		throw new IOException(msg);
	}
}
