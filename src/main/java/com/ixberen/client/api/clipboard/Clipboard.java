/*
 * Holds one process-wide clipboard entry through the lazily created singleton returned by
 * getInstance. The entry is a Node plus an operation code such as CLIPBOARD_COPY or
 * CLIPBOARD_MOVE. setTransferData stores both together, cleanClipboard resets them to null and 0,
 * and hasContent reports whether a node is present. The nested ClipboardMode turns a source and
 * destination node type pair into a transfer mode code.
 */
package com.ixberen.client.api.clipboard;

import com.ixberen.client.api.BaseNode;
import com.ixberen.client.api.INode;
import com.ixberen.mobile.android.data.Node;
import com.ixberen.mobile.android.log.TLog;

public class Clipboard {

	public boolean hasContent(){
		return td!=null;
	}

	public static class ClipboardMode {

		public final static int MODE_IFILE_IFILE = 1;
		public final static int MODE_IFILE_PFILE = 2;
		public final static int MODE_PFILE_IFILE = 3;
		public final static int MODE_PFILE_PFILE = 4;
		public final static int MODE_IFILE_NAM = 5;
		public final static int MODE_PFILE_NAM = 6;
		
		public final static int MODE_NOT_ALLOWED = 7;

		/**
		 * Tests the pairs in order, accepting only an IFILE or PFILE source with an IFILE, PFILE
		 * or NAMESPACE destination. For example, a PFILE source onto a NAMESPACE destination gives
		 * MODE_PFILE_NAM (6), while any other source type gives MODE_NOT_ALLOWED (7). Both nodes
		 * must be non-null, since dest is read for the log line first.
		 */
		public static int getTransferMode(INode source, INode dest) {
			TLog.error("Clipboard", "" + dest.getAbsolutePath());
			return source.getNodeType().equals(BaseNode.NodeType.TYPE_IFILE)
					&& dest.getNodeType().equals(BaseNode.NodeType.TYPE_IFILE) ? MODE_IFILE_IFILE : source.getNodeType()
					.equals(BaseNode.NodeType.TYPE_IFILE)
					&& dest.getNodeType().equals(BaseNode.NodeType.TYPE_PFILE) ? MODE_IFILE_PFILE : source.getNodeType().equals(BaseNode.NodeType.TYPE_PFILE)
					&& dest.getNodeType().equals(BaseNode.NodeType.TYPE_IFILE) ? MODE_PFILE_IFILE : source.getNodeType().equals(BaseNode.NodeType.TYPE_PFILE)
					&& dest.getNodeType().equals(BaseNode.NodeType.TYPE_PFILE) ? MODE_PFILE_PFILE : source.getNodeType()
					.equals(BaseNode.NodeType.TYPE_IFILE)
					&& dest.getNodeType().equals(BaseNode.NodeType.TYPE_NAMESPACE) ? MODE_IFILE_NAM : source.getNodeType().equals(BaseNode.NodeType.TYPE_PFILE)
					&& dest.getNodeType().equals(BaseNode.NodeType.TYPE_NAMESPACE) ? MODE_PFILE_NAM : MODE_NOT_ALLOWED;
		}
	}

	public final static int CLIPBOARD_COPY = 1;

	public final static int CLIPBOARD_MOVE = 2;

	private static Clipboard instance;

	private Node td;

	private int clipboardType;

	public static Clipboard getInstance() {
		// The first call creates the instance; every later call returns that same object.
		if (instance == null) {
			instance = new Clipboard();
		}
		return instance;
	}

	public void cleanClipboard(){
		this.td = null;
		this.clipboardType = 0;
	}
	
	public Node getTransferData() {
		return td;
	}

	public void setTransferData(Node td, int type) {
		this.clipboardType = type;
		this.td = td;
	}

	public int getClipboardOperation() {
		return clipboardType;
	}
}
