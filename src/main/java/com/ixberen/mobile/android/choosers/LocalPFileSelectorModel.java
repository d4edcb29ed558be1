/*
 * Supplies file-chooser nodes from the device's own storage. It asks an AndroidFileSystemView for
 * a directory's files, the home directory or the roots, and wraps each result with NodeBuilder.
 * Only single selection is offered.
 */
package com.ixberen.mobile.android.choosers;

import android.content.Context;

import com.ixberen.client.api.AndroidFileSystemView;
import com.ixberen.client.api.PFile;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;

import java.io.File;

public class LocalPFileSelectorModel implements NodeSelectorModel {
	
	private Context context;
	private AndroidFileSystemView filesystem;
	
	public LocalPFileSelectorModel(Context context) {
		this.context = context;
		this.filesystem = new AndroidFileSystemView(context);
	}
	
	public Node[] getSubNodes(Node dir , boolean useFileHiding) {
		String path = dir.path;
		// Only dir.path is read from the node, so any Node whose path names a local directory can
		// be listed this way.
		PFile[] list = filesystem.getFilteredFiles( new File(path) , false , -1, -1);
	
		return NodeBuilder.loadNodeDataArray(list);
	}

	public Node getHomeDirectory() {
		PFile ret = filesystem.getHomeDirectory();
		return NodeBuilder.loadNodeData(ret);
	}

	public Node[] getRoots() {
		PFile[] list = filesystem.getRoots();
		return NodeBuilder.loadNodeDataArray(list);
	}

	public boolean isMultiple() {
		return false;
	}

}
