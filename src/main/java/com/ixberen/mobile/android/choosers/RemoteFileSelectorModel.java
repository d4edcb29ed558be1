/*
 * Supplies chooser nodes from remote namespaces. Roots come from Namespace.listRoots, and any
 * directory is listed through its INode. Listing errors are reported and return null. The home
 * directory is null and selection is single.
 */
package com.ixberen.mobile.android.choosers;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.IFileException;
import com.ixberen.client.api.INode;
import com.ixberen.client.api.Namespace;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.log.TLog;

public class RemoteFileSelectorModel implements NodeSelectorModel {
	
	private final String TAG = "RemoteFileSelectorModel";

	@Override
	public Node[] getSubNodes(Node dir , boolean useFileHiding) {
		
		INode d = (INode)dir.node;
		try {
			// This needs dir.node to be an INode whose list returns an IFile array. Otherwise the
			// casts throw a ClassCastException, which neither catch handles.
			return NodeBuilder.loadNodeDataArray((IFile[])d.list(), false, false);
		} catch (ConnectionException e) {
			TLog.error(TAG, TLog.getStackTraceString(e));
		} catch (IFileException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public Node getHomeDirectory() {
		return null;
	}

	@Override
	public Node[] getRoots() {
		Namespace[] ret;
		try {
			ret = Namespace.listRoots();
			return NodeBuilder.loadNodeDataArray(ret);
		} catch (ConnectionException e) {
			TLog.error(TAG, TLog.getStackTraceString(e));
		}
		
		return null;
	}

	@Override
	public boolean isMultiple() {
		return false;
	}

}
