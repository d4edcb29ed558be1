/*
 * Runs TraverseDirectory over one local folder with the true flag. It then logs the dirCount,
 * fileCount and fileLengt values gathered by the traversal.
 */
package com.ixberen.client.api.test;

import com.ixberen.client.api.Peer;
import com.ixberen.client.api.TraverseDirectory;

import java.io.File;

public class TraverseTest{
	
	public static void main(String[] args) {
		TraverseDirectory t = new TraverseDirectory();
		t.traverse(new File("/Users/jdoe/teste_orfas/aula_pos"), true);
		Peer.log("dirCount: "+t.dirCount);
		Peer.log("fileCount: "+ t.fileCount);
		Peer.log("fileLengt: "+t.fileLengt);
	}

}
