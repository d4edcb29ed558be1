/*
 * Pairs a file transfer set with the node it uploads to.
 */
package com.ixberen.mobile.android.data;

import com.ixberen.client.api.FileTransferSet;
import com.ixberen.client.api.INode;

public class UploadData {
	public FileTransferSet fts;
	public INode uploadPath;
}
