/*
 * Abstracts a chooser's data source: roots, home directory, child nodes, and whether several picks
 * are allowed.
 */
package com.ixberen.mobile.android.choosers;

import com.ixberen.mobile.android.data.Node;

public interface NodeSelectorModel {
	
	Node[] getSubNodes(Node dir , boolean useFileHiding);
	Node   getHomeDirectory();
	Node[] getRoots();
	
	boolean isMultiple();


}
