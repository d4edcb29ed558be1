/*
 * Deletes depth first, removing files through the view when one is given, then each emptied
 * folder; only the top folder's result is returned.
 */
package com.ixberen.client.api.util;

import com.ixberen.client.api.FileSystemView;
import com.ixberen.client.api.PFile;

import java.io.File;

/**
 * Deletes a folder with everything under it.
 */
public class DeleteDir {

	public static boolean deleteDirectory(File dir) {
		return deleteDirectory(dir, null);
	}

	/**
	 * Files under the folder are deleted through the view when one is given, so that it can
	 * forget what it keeps about them.
	 */
	public static boolean deleteDirectory(File dir, FileSystemView view) {
		// listFiles gives null for a plain file or an unreadable folder, and then only dir.delete
		// runs.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory())
					deleteDirectory(child, view);
				else if (view != null)
					view.delete(new PFile(child));
				else
					child.delete();
			}
		}
		return dir.delete();
	}
}
