/*
 * Navigation stack of nodes that also keeps a snapshot of its contents for display, refreshed on
 * each push and emptied by clear.
 */
package com.ixberen.mobile.android.util;

import com.ixberen.mobile.android.data.Node;

import java.util.Stack;
import java.util.Vector;

public class History extends Stack<Node> {
	
	private static final long serialVersionUID = -2850248101196283265L;
	
	/**
	 * Pops made by pointTo leave this copy unchanged, so getHistory still lists nodes popped since
	 * the last push.
	 */
	private Vector<Node> allHist = new Vector<Node>();

	public synchronized Node push(Node object) {
		super.push(object);
		allHist.clear();
		allHist.addAll(this);
		return object;
	}
	
	public void clear() {
		super.clear();
		allHist.clear();
	}
	
	public Node[] getHistory() {
		return allHist.toArray(new Node[allHist.size()]);
	}
	
	public void pointTo(Node node) {
		
		// Nothing is popped when the stack is empty or the node's uid is above the top's.
		if(isEmpty() || node.uid > peek().uid) {
			return;
		}
		
		Node _node = null;
		// Pops until a popped node equals the target, so the target itself is removed too; if no
		// match is found, the stack is left empty.
		do {
			if(!isEmpty())
				_node = pop();
			else
				return;
		} while( !_node.equals(node) );
		
	}
	
}
