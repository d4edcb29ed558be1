/*
 * Supplies one chooser tree that mixes several sources. Its roots come from NodeBuilder.getRoots
 * or from an array given at construction. getSubNodes branches on the node type to list namespace
 * roots, a namespace, a directory, mobile or computer peers, or a network directory. Any exception
 * while listing is logged and, like an unhandled type, ends in an empty array.
 */
package com.ixberen.mobile.android.choosers;

import com.ixberen.client.api.Device;
import com.ixberen.client.api.IFile;
import com.ixberen.client.api.Namespace;
import com.ixberen.client.api.PFile;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.log.TLog;

import java.util.Vector;

public class RootsFileSelectorModel implements NodeSelectorModel {
	
	private final String TAG = "RootsFileSelectorModel";
	/**
	 * The no-argument constructor leaves this true, so getRoots rebuilds the roots on every call.
	 * The array constructor clears it so the given roots are kept.
	 */
	private boolean refreshRoots = true;

	public RootsFileSelectorModel() {
	}
	public RootsFileSelectorModel(Node[] roots) {
		refreshRoots = false;
		this.roots = roots;
	}
	
	private Node[] roots;
	
	@Override
	public Node[] getSubNodes(Node dir , boolean useFileHiding) {
		
		try
		{
			if( dir.type == Node.IXBEREN ){
				
				return NodeBuilder.loadNodeDataArray(Namespace.listRoots());
			}
			else if( dir.type == Node.NAMESPACE ){
				
				Namespace d = (Namespace)dir.node;
				return NodeBuilder.loadNodeDataArray(d.list(), false, false);
			}
			else if( dir.type == Node.DIRECTORY ){
				
				TLog.error(TAG, "Notifications disabled");
				IFile file = (IFile)dir.node;
				// The first list argument is the inverse of useFileHiding.
				return NodeBuilder.loadNodeDataArray(file.list(!useFileHiding, false), false, false);
			}
			else if ( dir.type == Node.MOBILE_PEER ){
				
				if( !dir.isAvailable ){
					
					return new Node[0];
				}
				
				Device peer = (Device)dir.node;
				
				// skip roots whose names start with a dot
				PFile[] roots = peer.listRoots();
				Vector<PFile> sdcardRoots = new Vector<PFile>();
				for( PFile root: roots ){
					
					// For example, a root named ".android" is left out while "sdcard" is kept.
					// Computer peers below get no such filter.
					if( !root.getName().startsWith(".")){
						sdcardRoots.add(root);
					}
				}
				
				return NodeBuilder.loadNodeDataArray(sdcardRoots.toArray(new PFile[sdcardRoots.size()]));
			}
			else if ( dir.type == Node.COMPUTER_PEER ){
				
				if( !dir.isAvailable ){
					
					return new Node[0];
				}
				
				Device peer = (Device)dir.node;				
				return NodeBuilder.loadNodeDataArray(peer.listRoots());
			}
			else if( dir.type == Node.NETWORK_DIRECTORY ){
				
				PFile psel = (PFile)dir.node;
				return NodeBuilder.loadNodeDataArray( psel.list(!useFileHiding, false) );
			}
		
		} catch (Exception e) {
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
		
		TLog.error(TAG, "--> getRoots() called");
		// With roots passed in, refreshRoots is false, so the given array is returned unless it
		// was null.
		if( roots == null || refreshRoots ){
			roots = NodeBuilder.getRoots(true, true, true, true, true);
		}
		
		return roots;
	}

	
	@Override
	public boolean isMultiple() {
		return false;
	}
	

	
	
}
