/*
 * Handles both sides of the preview-cookie exchange for ImageLoader. requestNodePreviewUID sends
 * the file's version UID and the thumbnail flag under a transaction ID. postResult, when given the
 * matching reply, stores its cookie in the operations table under that ID, where ImageLoader's
 * blocked request picks it up.
 */
package com.ixberen.client.api;

import com.ixberen.common.protocol.Message;
import com.ixberen.common.protocol.data.NodePreviewUIDRequestMessage;
import com.ixberen.common.protocol.data.NodePreviewUIDRequestReplyMessage;

import java.util.Hashtable;

public class ImageLoaderOperatios {
	boolean postResult(Message incoming, Hashtable operations,
			ImageLoader imageLoader) {
		// The return value tells the caller whether this handler took the message; any other
		// message type is left alone and gives false.
		if (incoming instanceof NodePreviewUIDRequestReplyMessage) {
			NodePreviewUIDRequestReplyMessage m = (NodePreviewUIDRequestReplyMessage) incoming;
			Peer.log("ImageLoaderOperatios:postResult "
					+ m.getTransactionID());
			operations.put(m.getTransactionID(), m.getCookieUID());
			return true;
		} else {
			return false;
		}
	}

	void requestNodePreviewUID(String transactionID, IFile version,
			boolean isThumb) throws ConnectionException {
		Peer.log("requestNodePreviewUID ");
		Peer peer = Peer.getRunningInstance();
		NodePreviewUIDRequestMessage npur = new NodePreviewUIDRequestMessage();
		npur.setTransactionID(transactionID);
		npur.setVersionUID(version.getVersionUID());
		npur.setThumb(isThumb);

		peer.sendMessage(npur);
	}
}
