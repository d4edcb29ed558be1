/*
 * Turns the next message on a DataInputStream into a typed Message object. buildMessage peeks at
 * the five header bytes (protocol descriptor, size, type) and rewinds with mark/reset. It picks a
 * concrete class from the type byte and, for some types, from the protocol version that
 * MessageHeader.TO_MESSAGE_VERSION derives from the descriptor, then lets that object read the
 * message itself. The stream must support mark and reset, and an unknown type byte disconnects the
 * running Peer instance and yields null. readUnknownMessage formats a header and its raw payload
 * as hex text.
 */
package com.ixberen.common.protocol;

import com.ixberen.client.api.ConnectionException;
import com.ixberen.client.api.Peer;
import com.ixberen.common.protocol.data.AccountValidationMessage;
import com.ixberen.common.protocol.data.AccountValidationReplyMessage_V5;
import com.ixberen.common.protocol.data.AliveMessage;
import com.ixberen.common.protocol.data.CacheUpdateMessage;
import com.ixberen.common.protocol.data.CancelTransferMessage;
import com.ixberen.common.protocol.data.CancelTransferReplyMessage;
import com.ixberen.common.protocol.data.CloudListRequestMessage;
import com.ixberen.common.protocol.data.CloudListRequestReplyMessage;
import com.ixberen.common.protocol.data.ConnectionContextMessage;
import com.ixberen.common.protocol.data.DisconnectMessage;
import com.ixberen.common.protocol.data.DriveOperationReplyMessage;
import com.ixberen.common.protocol.data.DriveStatusMessage;
import com.ixberen.common.protocol.data.FileDownloadRequestMessage;
import com.ixberen.common.protocol.data.FileDownloadTransferMessage;
import com.ixberen.common.protocol.data.FileExistsMessage;
import com.ixberen.common.protocol.data.FileExistsReplyMessage;
import com.ixberen.common.protocol.data.FileObserverNotificationMessage;
import com.ixberen.common.protocol.data.FileRequestMessage;
import com.ixberen.common.protocol.data.FileRequestReplyMessage;
import com.ixberen.common.protocol.data.FileSessionMessage;
import com.ixberen.common.protocol.data.FileTransferReplyMessage;
import com.ixberen.common.protocol.data.FileTransferStateMessage;
import com.ixberen.common.protocol.data.FileTransferUpdateMessage;
import com.ixberen.common.protocol.data.FileUploadRequestMessage;
import com.ixberen.common.protocol.data.FileUploadTransferMessage;
import com.ixberen.common.protocol.data.GDataReplyMessage;
import com.ixberen.common.protocol.data.HelloClientMessage;
import com.ixberen.common.protocol.data.HelloServerMessage;
import com.ixberen.common.protocol.data.InitDownloadEventMessage;
import com.ixberen.common.protocol.data.LocalListRequestMessage;
import com.ixberen.common.protocol.data.LoginErrorMessage;
import com.ixberen.common.protocol.data.LoginMessage;
import com.ixberen.common.protocol.data.LogoutMessage;
import com.ixberen.common.protocol.data.MimeReplyMessage;
import com.ixberen.common.protocol.data.NamespaceRequestMessage;
import com.ixberen.common.protocol.data.NamespaceRequestReplyMessage;
import com.ixberen.common.protocol.data.NetworkUpdateMessage_V2;
import com.ixberen.common.protocol.data.NodePreviewUIDRequestReplyMessage;
import com.ixberen.common.protocol.data.P2PDInitTestTranferMessage;
import com.ixberen.common.protocol.data.P2PDInitTestTranferMessage_V2;
import com.ixberen.common.protocol.data.P2PDTestOnlyResponseMessage;
import com.ixberen.common.protocol.data.P2PDTestTransferInitServerMessage;
import com.ixberen.common.protocol.data.P2PDTestTransferInitServerMessage_V2;
import com.ixberen.common.protocol.data.P2PDTestTransferInitServerMessage_V5;
import com.ixberen.common.protocol.data.P2PDTestTransferSetKeyMessage;
import com.ixberen.common.protocol.data.P2POperationMessage_V2;
import com.ixberen.common.protocol.data.P2POperationMessage_V5;
import com.ixberen.common.protocol.data.P2POperationReplyMessage_V2;
import com.ixberen.common.protocol.data.PeerFileTransferReplyMessage;
import com.ixberen.common.protocol.data.PeerFileTransferReplyMessage_V2;
import com.ixberen.common.protocol.data.PeerFileTransferReplyMessage_V5;
import com.ixberen.common.protocol.data.PeerListFilesMessage_V3;
import com.ixberen.common.protocol.data.PeerListFilesReplyMessage;
import com.ixberen.common.protocol.data.PeerListReplyMessage;
import com.ixberen.common.protocol.data.PeerListSharedFilesMessage_V4;
import com.ixberen.common.protocol.data.PeerNodeShareReplyMessage_V4;
import com.ixberen.common.protocol.data.PeerPrepareFileTransferMessage;
import com.ixberen.common.protocol.data.PeerPrepareFileTransferMessage_V2;
import com.ixberen.common.protocol.data.PeerPrepareFileTransferMessage_V5;
import com.ixberen.common.protocol.data.PeerReadyToTransferMessage;
import com.ixberen.common.protocol.data.PeerReadyToTransferMessage_V2;
import com.ixberen.common.protocol.data.PeerRequestStateMessage;
import com.ixberen.common.protocol.data.PeerStartProxyTransferMessage;
import com.ixberen.common.protocol.data.PeerUIDRequestMessage;
import com.ixberen.common.protocol.data.PeerUIDResponseMessage;
import com.ixberen.common.protocol.data.PersonCommandReplyMessage;
import com.ixberen.common.protocol.data.PlayMessage;
import com.ixberen.common.protocol.data.RedirectionServerMessage;
import com.ixberen.common.protocol.data.RedirectionServerReplyMessage;
import com.ixberen.common.protocol.data.SearchReplyMessage;
import com.ixberen.common.protocol.data.ServerErrorMessage;
import com.ixberen.common.protocol.data.ServerStateMessage;
import com.ixberen.common.protocol.data.SetPropertyReplyMessage_V4;
import com.ixberen.common.protocol.data.ShareCommandReplyMessage;
import com.ixberen.common.protocol.data.ShareNotificationMessage_V5;
import com.ixberen.common.protocol.data.SingleFileRequestReplyMessage;
import com.ixberen.common.protocol.data.SoftwareUpdateMessage_V3;
import com.ixberen.common.protocol.data.TRFCommandReplyMessage;
import com.ixberen.common.protocol.data.android.C2DMWakeupDeviceReplyMessage_V4;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Has no fields, so the only state it holds is the monitor that buildMessage locks.
 */
public class MessageBuilder {

	/**
	 * Returns a freshly read message whose concrete class depends on the type byte, or null when
	 * the type is unknown, so callers must check for null. Because the method is synchronized,
	 * calls on one builder instance run one at a time. IOException comes from the header or body
	 * reads, or from a stream without mark support.
	 */
	public synchronized Message buildMessage(DataInputStream dis)
			throws IOException {

		// DataInputStream reports the mark support of the stream it wraps, so callers must pass
		// one built over a stream that supports mark, such as a BufferedInputStream. Otherwise
		// nothing is read and IOException is thrown.
		if (dis.markSupported() == false) {
			throw new IOException(
					"Can't Mark and Reset to positions on this stream ");
		}
		// 2 short + 1 byte = 5
		dis.mark(6);

		// Descriptor shorts that MessageHeader does not match give -1. Every version test below
		// treats -1 like an early protocol; for example, -1 passes the <= 4 checks and selects the
		// _V2 classes.
		int protocolDescriptor = MessageHeader.TO_MESSAGE_VERSION(dis
				.readShort());
		// The size is not used for dispatch; reading it only advances the stream to the type byte.
		dis.readShort(); // message size
		byte messageType = dis.readByte();

		// Rewinds to the first header byte, so the chosen message's read() starts there rather
		// than after the type byte. If the switch finds no match, the stream is also left at this
		// point.
		dis.reset();

		// Each case creates a new message object and returns it after read(); nothing is kept
		// between calls.
		switch (messageType) {

		case MessageTypes.PEER_LIST_REPLY:
			PeerListReplyMessage peerListReply = new PeerListReplyMessage();
			peerListReply.read(dis);
			return peerListReply;

		case MessageTypes.PEERUID_REQUEST:
			PeerUIDRequestMessage peerUIDRequest = new PeerUIDRequestMessage();
			peerUIDRequest.read(dis);
			return peerUIDRequest;

		case MessageTypes.PEERUID_RESPONSE:
			PeerUIDResponseMessage peerUIDResponse = new PeerUIDResponseMessage();
			peerUIDResponse.read(dis);
			return peerUIDResponse;

		case MessageTypes.PEER_PREPARE_FILE_TRANSFER:
			Message peerPreparePF;
			// Version 1 gets the base class, versions 2 to 4 and the unmatched value -1 get _V2,
			// and anything else (in practice version 5) gets _V5. For example, a PROTOCOL3
			// descriptor gives 3, which takes the _V2 branch.
			if (protocolDescriptor == 1) {
				peerPreparePF = new PeerPrepareFileTransferMessage();
			} else if (protocolDescriptor <= 4) {
				peerPreparePF = new PeerPrepareFileTransferMessage_V2();
			} else {
				peerPreparePF = new PeerPrepareFileTransferMessage_V5();
			}
			peerPreparePF.read(dis);
			return peerPreparePF;

		case MessageTypes.PEER_READY_TO_TRANSFER:
			Message peerReadyToTransfer;
			// Only version 1 gets the base class; every other value, 5 and -1 included, reads as
			// _V2.
			if (protocolDescriptor == 1) {
				peerReadyToTransfer = new PeerReadyToTransferMessage();
			} else {
				peerReadyToTransfer = new PeerReadyToTransferMessage_V2();
			}
			peerReadyToTransfer.read(dis);
			return peerReadyToTransfer;

		case MessageTypes.PEER_FILE_TRANSFER_REPLY:
			Message peerFileTransferReply;
			// Logs the derived version number, not the raw descriptor short, each time this type
			// arrives.
			Peer.log("PeerFileTransferReplyMessage been received " + protocolDescriptor);
			// Same three-way split as the prepare-transfer case: 1 selects the base class, up to 4
			// (and -1) selects _V2, and otherwise _V5.
			if (protocolDescriptor == 1) {
				peerFileTransferReply = new PeerFileTransferReplyMessage();
			} else if (protocolDescriptor <= 4) {
				peerFileTransferReply = new PeerFileTransferReplyMessage_V2();
			} else {
				peerFileTransferReply = new PeerFileTransferReplyMessage_V5();
			}
			peerFileTransferReply.read(dis);
			return peerFileTransferReply;
		case MessageTypes.LOGIN:
			LoginMessage loginMessage = new LoginMessage();
			loginMessage.read(dis);
			return loginMessage;

		case MessageTypes.ALIVE:
			AliveMessage aliveMessage = new AliveMessage();
			aliveMessage.read(dis);
			return aliveMessage;

		case MessageTypes.PEER_LIST_SHARED_FILES:
			// Always builds the _V4 class, whatever protocol version the header carries.
			PeerListSharedFilesMessage_V4 peerlistsharedfilesmessage = new PeerListSharedFilesMessage_V4();
			peerlistsharedfilesmessage.read(dis);
			return peerlistsharedfilesmessage;

		case MessageTypes.PEER_LIST_FILES:
			// Always builds the _V3 class; the descriptor is not consulted for this type.
			PeerListFilesMessage_V3 peerlistfilesmessage = new PeerListFilesMessage_V3();
			peerlistfilesmessage.read(dis);
			return peerlistfilesmessage;

		case MessageTypes.PEER_LIST_FILES_REPLY:
			PeerListFilesReplyMessage peerListFilesReplyMessage = new PeerListFilesReplyMessage();
			peerListFilesReplyMessage.read(dis);
			return peerListFilesReplyMessage;

		case MessageTypes.HELLO_CLIENT:
			HelloClientMessage helloClientMessage = new HelloClientMessage();
			helloClientMessage.read(dis);
			return helloClientMessage;

		case MessageTypes.HELLO_SERVER:
			HelloServerMessage helloServerMessage = new HelloServerMessage();
			helloServerMessage.read(dis);
			return helloServerMessage;

		case MessageTypes.LOGOUT:
			LogoutMessage logoutMessage = new LogoutMessage();
			logoutMessage.read(dis);
			return logoutMessage;

		case MessageTypes.DISCONNECT_CLIENT:
			DisconnectMessage disconnectMessage = new DisconnectMessage();
			disconnectMessage.read(dis);
			return disconnectMessage;

		case MessageTypes.LOGIN_ERROR:
			LoginErrorMessage loginErrorMessage = new LoginErrorMessage();
			loginErrorMessage.read(dis);
			return loginErrorMessage;

		case MessageTypes.CONNECTION_CONTEXT:
			ConnectionContextMessage connectionContextMessage = new ConnectionContextMessage();
			connectionContextMessage.read(dis);
			return connectionContextMessage;

		case MessageTypes.PEER_NODE_SHARE_REPLY:
			// Always the _V4 class, regardless of the derived version.
			PeerNodeShareReplyMessage_V4 nodeShareReplyMessage = new PeerNodeShareReplyMessage_V4();
			nodeShareReplyMessage.read(dis);
			return nodeShareReplyMessage;

		case MessageTypes.TRF_COMMAND_RESPONSE:
			TRFCommandReplyMessage trfCommandReply = new TRFCommandReplyMessage();
			trfCommandReply.read(dis);
			return trfCommandReply;

		case MessageTypes.SHARE_COMMAND_RESPONSE:
			ShareCommandReplyMessage shareCommandReply = new ShareCommandReplyMessage();
			shareCommandReply.read(dis);
			return shareCommandReply;

		case MessageTypes.MIME_RESPONSE:
			MimeReplyMessage mimeReply = new MimeReplyMessage();
			mimeReply.read(dis);
			return mimeReply;

		case MessageTypes.PERSON_COMMAND_RESPONSE:
			PersonCommandReplyMessage personCommandReply = new PersonCommandReplyMessage();
			personCommandReply.read(dis);
			return personCommandReply;

		case MessageTypes.SEARCH_RESPONSE:
			SearchReplyMessage searchReplyMessage = new SearchReplyMessage();
			searchReplyMessage.read(dis);
			return searchReplyMessage;

		case MessageTypes.SERVER_ERROR:
			ServerErrorMessage serverErrorMessage = new ServerErrorMessage();
			serverErrorMessage.read(dis);
			return serverErrorMessage;

		case MessageTypes.NAMESPACE_REQUEST:
			NamespaceRequestMessage namespaceRequestMessage = new NamespaceRequestMessage();
			namespaceRequestMessage.read(dis);
			return namespaceRequestMessage;

		case MessageTypes.NAMESPACE_REQUEST_REPLY:
			NamespaceRequestReplyMessage namespaceRequestReplyMessage = new NamespaceRequestReplyMessage();
			namespaceRequestReplyMessage.read(dis);
			return namespaceRequestReplyMessage;

		case MessageTypes.P2P_OPERATION:
			Message p2pOperationMessage;
			// Only an exact version 5 selects _V5; versions 1 to 3 and -1 all read as _V2. This
			// differs from the transfer cases, where version 1 has its own class.
			if (protocolDescriptor == 5) {
				p2pOperationMessage = new P2POperationMessage_V5();
			} else {
				p2pOperationMessage = new P2POperationMessage_V2();
			}
			p2pOperationMessage.read(dis);
			return p2pOperationMessage;

		case MessageTypes.P2P_OPERATION_REPLY:
			// Always the _V2 reply class, even when the request above was read as _V5.
			P2POperationReplyMessage_V2 p2pOperationReplyMessage = new P2POperationReplyMessage_V2();
			p2pOperationReplyMessage.read(dis);
			return p2pOperationReplyMessage;

		case MessageTypes.CACHE_UPDATE_MESSAGE:
			CacheUpdateMessage cacheMessage = new CacheUpdateMessage();
			cacheMessage.read(dis);
			return cacheMessage;

		case MessageTypes.SET_PROPERTY_REPLY:
			// Always the _V4 class, regardless of the derived version.
			SetPropertyReplyMessage_V4 setPropertyReply = new SetPropertyReplyMessage_V4();
			setPropertyReply.read(dis);
			return setPropertyReply;

		case MessageTypes.NETWORK_UPDATE:
			// Always the _V2 class, regardless of the derived version.
			NetworkUpdateMessage_V2 networkUpdateMessage = new NetworkUpdateMessage_V2();
			networkUpdateMessage.read(dis);
			return networkUpdateMessage;

		case MessageTypes.PLAY:
			PlayMessage playMessage = new PlayMessage();
			playMessage.read(dis);
			return playMessage;

		case MessageTypes.SHARE_NOTIFICATION:
			// Always the _V5 class, even for version 1 headers.
			ShareNotificationMessage_V5 shareNotificationMessage = new ShareNotificationMessage_V5();
			shareNotificationMessage.read(dis);
			return shareNotificationMessage;

		case MessageTypes.SERVER_STATE:
			ServerStateMessage serverStateMessage = new ServerStateMessage();
			serverStateMessage.read(dis);
			return serverStateMessage;

		case MessageTypes.FILE_OBSERVER_NOTIFICATION:
			FileObserverNotificationMessage fileObserverNotificationMessage = new FileObserverNotificationMessage();
			fileObserverNotificationMessage.read(dis);
			return fileObserverNotificationMessage;

		case MessageTypes.FILE_TRANSFER_STATE:
			FileTransferStateMessage fileTransferStateMessage = new FileTransferStateMessage();
			fileTransferStateMessage.read(dis);
			return fileTransferStateMessage;

		case MessageTypes.SOFTWARE_UPDATE:
			// Always the _V3 class, regardless of the derived version.
			SoftwareUpdateMessage_V3 softwareMessage = new SoftwareUpdateMessage_V3();
			softwareMessage.read(dis);
			return softwareMessage;

		case MessageTypes.C2DM_DEVICE_WEAKUP_REPLY:
			// Always the _V4 class, regardless of the derived version.
			C2DMWakeupDeviceReplyMessage_V4 wakeupDeviceReplyMessage = new C2DMWakeupDeviceReplyMessage_V4();
			wakeupDeviceReplyMessage.read(dis);
			return wakeupDeviceReplyMessage;

		case MessageTypes.PEER_START_PROXY_TRANSFER:
			PeerStartProxyTransferMessage peerStartProxyTransferMessage = new PeerStartProxyTransferMessage();
			peerStartProxyTransferMessage.read(dis);
			return peerStartProxyTransferMessage;
			

		case MessageTypes.P2P_DIRECT_INIT_SERVER_CONNECTION_TEST:
			Message p2pdTransferInit;
			// Three-way split on the derived version: 1 selects the base class, 2 to 4 and -1
			// select _V2, and the rest select _V5.
			if (protocolDescriptor == 1)
			{
				p2pdTransferInit = new P2PDTestTransferInitServerMessage();
			}
			else if (protocolDescriptor <= 4)
			{
				p2pdTransferInit = new P2PDTestTransferInitServerMessage_V2();
			}
			else
			{
				p2pdTransferInit = new P2PDTestTransferInitServerMessage_V5();
			}
			p2pdTransferInit.read(dis);
			return p2pdTransferInit;

		case MessageTypes.P2P_DIRECT_INIT_TEST_TRANSFER:
			Message p2pInitTestTranferMessage;
			// Two-way split: version 1 reads the base class, and all other values read _V2.
			if (protocolDescriptor == 1) {
				p2pInitTestTranferMessage = new P2PDInitTestTranferMessage();
			} else {
				p2pInitTestTranferMessage = new P2PDInitTestTranferMessage_V2();
			}
			p2pInitTestTranferMessage.read(dis);
			return p2pInitTestTranferMessage;

		case MessageTypes.P2P_DIRECT_TEST_SET_KEY:
			P2PDTestTransferSetKeyMessage p2pSetKeyMessage = new P2PDTestTransferSetKeyMessage();
			p2pSetKeyMessage.read(dis);
			return p2pSetKeyMessage;

		case MessageTypes.P2P_DIRECT_TEST_ONLY_RESPONSE:
			P2PDTestOnlyResponseMessage p2pTestResponseMessage = new P2PDTestOnlyResponseMessage();
			p2pTestResponseMessage.read(dis);
			return p2pTestResponseMessage;

		case MessageTypes.REDIRECTION_SERVER:
			RedirectionServerMessage redirectionServerMessage = new RedirectionServerMessage();
			redirectionServerMessage.read(dis);
			return redirectionServerMessage;

		case MessageTypes.REDIRECTION_SERVER_REPLY:
			RedirectionServerReplyMessage redirectionServerReplyMessage = new RedirectionServerReplyMessage();
			redirectionServerReplyMessage.read(dis);
			return redirectionServerReplyMessage;

		case MessageTypes.GDATA_REQUEST_RESPONSE:
			GDataReplyMessage gDataReplyMessage = new GDataReplyMessage();
			gDataReplyMessage.read(dis);
			return gDataReplyMessage;

		case MessageTypes.NODE_PREVIEW_UID_RESPONSE:
			NodePreviewUIDRequestReplyMessage nodePreviewUIDRequestReplyMessage = new NodePreviewUIDRequestReplyMessage();
			nodePreviewUIDRequestReplyMessage.read(dis);
			return nodePreviewUIDRequestReplyMessage;

		case MessageTypes.ACCOUNT_VALIDATION:
			AccountValidationMessage accountvalidationmessage = new AccountValidationMessage();
			accountvalidationmessage.read(dis);
			return accountvalidationmessage;

		case MessageTypes.ACCOUNT_VALIDATION_REPLY:
			// Always the _V5 reply class, while the request case above has only one class.
			AccountValidationReplyMessage_V5 accountvalidationreplymessage = new AccountValidationReplyMessage_V5();
			accountvalidationreplymessage.read(dis);
			return accountvalidationreplymessage;

		case MessageTypes.PEER_REQUEST_STATE:
			PeerRequestStateMessage prsm = new PeerRequestStateMessage();
			prsm.read(dis);
			return prsm;

		case MessageTypes.FILE_DOWNLOAD_REQUEST:
			FileDownloadRequestMessage fileDownloadRequestMessage = new FileDownloadRequestMessage();
			fileDownloadRequestMessage.read(dis);
			return fileDownloadRequestMessage;

		case MessageTypes.CLOUD_LIST_REQUEST:
			CloudListRequestMessage cloudListRequestMessage = new CloudListRequestMessage();
			cloudListRequestMessage.read(dis);
			return cloudListRequestMessage;

		case MessageTypes.CLOUD_LIST_REQUEST_REPLY:
			CloudListRequestReplyMessage cloudListRequestReplyMessage = new CloudListRequestReplyMessage();
			cloudListRequestReplyMessage.read(dis);
			return cloudListRequestReplyMessage;

		case MessageTypes.SINGLE_FILE_REQUEST_REPLY:
			SingleFileRequestReplyMessage singleFileRequestReplyMessage = new SingleFileRequestReplyMessage();
			singleFileRequestReplyMessage.read(dis);
			return singleFileRequestReplyMessage;

		case MessageTypes.FILE_UPLOAD_REQUEST:
			FileUploadRequestMessage fileUploadRequestMessage = new FileUploadRequestMessage();
			fileUploadRequestMessage.read(dis);
			return fileUploadRequestMessage;

		case MessageTypes.FILE_TRANSFER_REPLY:
			FileTransferReplyMessage fileTransferReplyMessage = new FileTransferReplyMessage();
			fileTransferReplyMessage.read(dis);
			return fileTransferReplyMessage;

		case MessageTypes.FILE_SESSION:
			FileSessionMessage fileSessionMessage = new FileSessionMessage();
			fileSessionMessage.read(dis);
			return fileSessionMessage;

		case MessageTypes.FILE_REQUEST:
			FileRequestMessage fileRequestMessage = new FileRequestMessage();
			fileRequestMessage.read(dis);
			return fileRequestMessage;

		case MessageTypes.FILE_REQUEST_REPLY:
			FileRequestReplyMessage fileRequestReplyMessage = new FileRequestReplyMessage();
			fileRequestReplyMessage.read(dis);
			return fileRequestReplyMessage;

		case MessageTypes.FILE_UPLOAD_TRANSFER:
			FileUploadTransferMessage fileuploadtransfermessage = new FileUploadTransferMessage();
			fileuploadtransfermessage.read(dis);
			return fileuploadtransfermessage;
		case MessageTypes.CANCEL_TRANSFERENCE:
			CancelTransferMessage canceltransfermessage = new CancelTransferMessage();
			canceltransfermessage.read(dis);
			return canceltransfermessage;
		case MessageTypes.FILE_EXISTS:
			FileExistsMessage fileexistreqmess = new FileExistsMessage();
			fileexistreqmess.read(dis);
			return fileexistreqmess;
		case MessageTypes.FILE_EXISTS_REPLY:
			FileExistsReplyMessage fileexistreplymessage = new FileExistsReplyMessage();
			fileexistreplymessage.read(dis);
			return fileexistreplymessage;
		case MessageTypes.DRIVE_OPERATION_REPLY:
			DriveOperationReplyMessage driveOperationReplyMessage = new DriveOperationReplyMessage();
			driveOperationReplyMessage.read(dis);
			return driveOperationReplyMessage;
		case MessageTypes.CANCEL_TRANSFERENCE_REPLY:
			CancelTransferReplyMessage cancelTransferReplyMessage = new CancelTransferReplyMessage();
			cancelTransferReplyMessage.read(dis);
			return cancelTransferReplyMessage;
		case MessageTypes.FILE_TRANSFER_UPDATE:
			FileTransferUpdateMessage fileTranferUpdateReplyMessage = new FileTransferUpdateMessage();
			fileTranferUpdateReplyMessage.read(dis);
			return fileTranferUpdateReplyMessage;
		case MessageTypes.DRIVE_STATUS:
			DriveStatusMessage driveStatusReplyMessage = new DriveStatusMessage();
			driveStatusReplyMessage.read(dis);
			return driveStatusReplyMessage;
		case MessageTypes.FILE_DOWNLOAD_TRANSFER:
			FileDownloadTransferMessage fileDownloadTransferRequestMessage = new FileDownloadTransferMessage();
			fileDownloadTransferRequestMessage.read(dis);
			return fileDownloadTransferRequestMessage;
		case MessageTypes.INIT_DOWNLOAD_EVENT:
			InitDownloadEventMessage initDownloadEventMessage = new InitDownloadEventMessage();
			initDownloadEventMessage.read(dis);
			return initDownloadEventMessage;
		case MessageTypes.LOCAL_LIST_REQUEST:
			LocalListRequestMessage localListRequestMessage = new LocalListRequestMessage();
			localListRequestMessage.read(dis);
			return localListRequestMessage;

		// The type byte matched no case. Because reset() already ran, none of this message's bytes
		// have been consumed, and the next read of dis starts again at its header.
		default:
			Peer.log("MessageBuilder: DISCONNECTING DUE TO UNKNOW MESSAGE");
				try {
					// Disconnects the Peer returned by the static getRunningInstance(), not an
					// object tied to dis. A ConnectionException is only printed, so control still
					// falls through to the null return.
					Peer.getRunningInstance().disconnect();
				} catch (ConnectionException e) {
					e.printStackTrace();
				}
		}

		// Reached only from the default branch, since every matched case returns inside the
		// switch.
		return null;

	}

	// Dumps a raw message header and payload as hex text.
	private static String readUnknownMessage(DataInputStream dis)
			throws IOException {
		// Reads the stream from its current position, so the caller must position it at a header
		// start for the labels to line up.
		StringBuffer result = new StringBuffer("\nStartSignal =>");

		// readShort sign-extends, so a value with its top bit set prints as eight hex digits
		// starting with ffff.
		result.append(Integer.toHexString(dis.readShort()));
		result.append("\n");

		// Read as a signed short, so wire values above 32767 come back negative.
		short size = dis.readShort();
		result.append("MessageSize => ");
		result.append(size);
		result.append("\n");

		result.append("MessageType => ");
		result.append(Integer.toHexString(dis.readByte()));
		result.append("\n");

		// The buffer holds size minus 3 bytes; for example, a size of 13 gives a 10-byte buffer. A
		// size below 3 makes this allocation throw NegativeArraySizeException.
		byte[] buffer = new byte[size - 3];
		// A single read() may return fewer bytes than the buffer holds, or -1 at end of stream.
		// The text reports both counts, and the loop prints only readBytes entries, so -1 prints
		// no data.
		int readBytes = dis.read(buffer);
		result.append("readbytes (");
		result.append(readBytes);
		result.append(") expected buffer length (");
		result.append(buffer.length);
		result.append(")\n");
		result.append("[Data]");
		result.append("\n");
		for (int i = 0; i < readBytes; i++) {
			// Each byte is sign-extended to int first, so 0x80 appears as ffffff80 while 0x7f
			// appears as 7f, and values below 0x10 print as a single digit.
			result.append(Integer.toHexString(buffer[i]));
			result.append(" ");

			// Breaks follow indexes 10, 20, 30 and so on, so the first row holds 11 bytes and
			// later rows hold 10.
			if (i % 10 == 0 && i != 0) {
				result.append("\n");
			}
		}

		return result.toString();
	}

}
