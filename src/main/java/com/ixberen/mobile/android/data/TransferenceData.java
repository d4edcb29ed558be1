/*
 * Pairs a source node and a destination node with an int transfer type.
 */
package com.ixberen.mobile.android.data;

import com.ixberen.client.api.INode;

public class TransferenceData {
	public INode source;
	public INode destination;
	public int type;
}
