/*
 * Lists shares for the chooser. getRoots returns the shares of the node given at construction.
 * getSubNodes asks ShareManager for the shares of a device or of any other node and wraps them
 * with NodeBuilder. Connection errors are logged and give an empty array. This model allows
 * multiple selection.
 */
package com.ixberen.mobile.android.choosers;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.INode;
import com.ixberen.client.api.ShareData;
import com.ixberen.client.api.ShareManager;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.log.TLog;

public class SharesSelectorModel implements NodeSelectorModel {
	
	private final String TAG = "SharesSelectorModel";
	private Node fileSharedNode;
    
	public SharesSelectorModel(Node fileSharedNode) {

		this.fileSharedNode = fileSharedNode;
	}

	@Override
	public Node[] getSubNodes(Node dir , boolean useFileHiding) {
		
		try {
			
			ShareData[] shares = null;
			if(dir.node instanceof Device ) {
				
				shares = ShareManager.getSharesForDevice((Device)dir.node);
			}
			else {
				// Any node that is not a Device is cast to INode, so dir.node must be one of the
				// two or the cast throws.
				shares = ShareManager.getShares((INode)dir.node);
			}
			
			TLog.error(TAG, "length: " + shares.length);
			return NodeBuilder.loadNodeDataArray(shares);
			
		} catch (ConnectionException e) {

			TLog.error(TAG, TLog.getStackTraceString(e));
		}
		return new Node[0];
	}

	@Override
	public Node getHomeDirectory() {
		return null;
	}

	@Override
	public Node[] getRoots() {
		return getSubNodes(fileSharedNode, false);
	}

	@Override
	public boolean isMultiple() {
		return true;
	}

}
