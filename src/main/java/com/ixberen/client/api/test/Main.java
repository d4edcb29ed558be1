/*
 * Lists each file-system root with the JDK File API and Swing FileSystemView. For each root it
 * logs the paths, the drive and floppy flags and the display names. It then logs the paths of
 * every direct child of each root that is a directory.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Peer;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

public class Main {
	
	public static void main(String[] args) {
		File[] roots = File.listRoots();
		// FileSystemView gives platform-specific answers, and its boolean and string results go
		// straight to Peer.log.
		FileSystemView fs = FileSystemView.getFileSystemView();
		
		for (int i = 0; i < roots.length; i++) {
			Peer.log("-----------------------------------");
			Peer.log("AbsolutePath: "+ roots[i].getAbsolutePath());
			Peer.log("Name: "+ roots[i].getName());
			Peer.log("Path: "+ roots[i].getPath());
			
			Peer.log(fs.isComputerNode(roots[i]));
			Peer.log(fs.isDrive(roots[i]));
			Peer.log(fs.getSystemTypeDescription(roots[i]));
			Peer.log(fs.getSystemDisplayName(roots[i]));
			Peer.log(fs.isFloppyDrive(roots[i]));
			
			if(roots[i].isDirectory()){
				// Only one level below each root is listed; child directories are not descended
				// into.
				File[] subs = roots[i].listFiles();
				for (int x = 0; x < subs.length; x++) {
					Peer.log("-----------------------------------");
					Peer.log("AbsolutePath: "+ subs[x].getAbsolutePath());
					Peer.log("Name: "+ subs[x].getName());
					Peer.log("Path: "+ subs[x].getPath());
				}
				
			}
		}
	}

}
