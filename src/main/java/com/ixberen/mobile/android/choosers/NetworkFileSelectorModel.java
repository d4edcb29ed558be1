/*
 * Supplies chooser nodes for devices on the network. The roots are the devices from
 * Device.getNetwork, a device lists its roots, and a network directory lists its contents. Network
 * files are leaves and return null. A ConnectionException is logged and also gives null. There is
 * no home directory, and selection is single.
 */
package com.ixberen.mobile.android.choosers;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Device;
import com.ixberen.client.api.PFile;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.data.NodeBuilder;
import com.ixberen.mobile.android.log.TLog;

public class NetworkFileSelectorModel implements NodeSelectorModel {
	
	private final String TAG = "NetworkFileSelectorModel";
	
	@Override
	public Node[] getSubNodes(Node dir , boolean useFileHiding) {
		
		try {
			if( dir.type == Node.NETWORK_FILE ){
				return null;
			}

			PFile[] list = null;
			
			// device nodes: list the device roots
			if( dir.type == Node.MOBILE_PEER  || dir.type == Node.COMPUTER_PEER ) {
				
				// An unavailable peer yields an empty array rather than null. It then shows as an
				// empty folder, and listRoots is never called on it.
				if( !dir.isAvailable ){
					
					return new Node[0];
				}
				
				Device peer = (Device)dir.node;
				
				list = peer.listRoots();
			}
			// directory nodes: list the directory contents
			else if( dir.type == Node.NETWORK_DIRECTORY ){
				
				PFile psel = (PFile)dir.node;
				list = psel.list();
			}
			
			// Node types other than those checked reach here with list still null.
			return NodeBuilder.loadNodeDataArray(list);
			
		} catch (ConnectionException e) {
			TLog.error(TAG, TLog.getStackTraceString(e));
		}
		return null;
	}

	@Override
	public Node getHomeDirectory() {
		return null;
	}

	@Override
	public Node[] getRoots() {
		Device[] list;
		try {
			list = Device.getNetwork();
			return NodeBuilder.loadNodeDataArray(list);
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
