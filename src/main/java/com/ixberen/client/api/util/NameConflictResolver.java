/*
 * Picks a filename that matches no entry in the destination's parent directory by adding the
 * prefix and a counter to the destination's base name. The directory is listed once, so files
 * created later go unseen, and each candidate is logged through Peer.log. The input name comes
 * back unchanged when destination is null or the parent is missing, unreadable or empty.
 */
package com.ixberen.client.api.util;

import com.ixberen.client.api.Peer;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class NameConflictResolver 
{
	public static String resolve(String filename, File destination, String prefix)
	{
	      boolean foundAName = false;

	      String extension = "";

	      File parent = destination == null ? null : destination.getParentFile();
	      File[] dir = parent == null ? null : parent.listFiles();

	      // listFiles returns null when the parent can't be listed, so this guard and the null
	      // checks above cover that case.
	      if(destination != null && dir != null && dir.length != 0)
	      {
	            int copyIncrement = 1;

	            // Each pass scans the whole listing for the current name; a match breaks out with
	            // foundAName false, so the while loop tries the next candidate, and a pass with no
	            // match leaves it true.
	            while(!foundAName)
	            {
	                  for(File f : dir)
	                  {
	                        if(f.getName().equals(filename))
	                        {
	                              foundAName = false;

	                              extension = FilenameUtils.getExtension(destination.getName());
	                              if(extension.equals(""))
	                              {
	                                    extension = "";
	                              }
	                              else
	                              {
	                                    extension = "." + extension;
	                              }
	                              // Candidates come from the destination's name, not the given
	                              // filename: with destination a.txt and prefix "copy", the first
	                              // is "a copy.txt", then "a copy 2.txt", then "a copy 3.txt".
	                              filename = FilenameUtils.getBaseName(destination.getName()) + " " + prefix +
	                                          (copyIncrement == 1 
	                                          ? "" 
	                                          : " " + copyIncrement) + extension;

	                              copyIncrement++;
	                              Peer.log("checkNamingConflict filename: " + filename);

	                              break;
	                        }

	                        foundAName = true;
	                  }
	            }
	      }
	      return filename;
	}
}
